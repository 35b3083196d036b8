/*
 * Pins the priority SeasonResolver.parse uses to pick a season from free text: a line naming the
 * season beats a key = value line, which beats a bare token. Comment lines are skipped, and quotes
 * and case are normalised, so "S12" gives s12.
 */
package fr.evbeno.dailybingo.market;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SeasonResolverTest {

    @Test
    void seasonNamedLineWinsOverKeyedAndBare() {
        assertEquals("s12", SeasonResolver.parse("s3\nport = s7\n# season = s1\nSAISON: \"S12\",\n"));
    }

    @Test
    void keyedBeatsBareAndCommentsAreSkipped() {
        assertEquals("s7", SeasonResolver.parse("s3\r\n; s4\r\nport = s7\r\n"));
        assertEquals("s3", SeasonResolver.parse("// s9\n's3'\nname = x\n"));
        assertNull(SeasonResolver.parse("season = s1234\n# s9\n"));
    }
}
