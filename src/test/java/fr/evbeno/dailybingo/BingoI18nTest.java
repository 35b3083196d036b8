/*
 * Pins down BingoI18n lookups: language codes and their fallback, unknown keys, bad format
 * arguments and which codes count as supported.
 */
package fr.evbeno.dailybingo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BingoI18nTest {

    @Test
    void languageAndKeyFallbacks() {
        // Codes match regardless of case, so "EN" gives English, while an unsupported "de" or a
        // null code falls back to the French text.
        assertEquals("Level 4", BingoI18n.get("EN", "screen.dailybingo.level", 4));
        assertEquals("Niveau 4", BingoI18n.get("de", "screen.dailybingo.level", 4));
        assertEquals("Niveau 4", BingoI18n.get(null, "screen.dailybingo.level", 4));
        assertEquals("no.such.key", BingoI18n.get("en", "no.such.key"));
        assertEquals("3 / 9 cells", BingoI18n.component("en", "screen.dailybingo.progress", 3, 9).getString());
        assertTrue(BingoI18n.isSupported("FR"));
        assertFalse(BingoI18n.isSupported(null));
    }

    @Test
    void badFormatArgumentsGiveThePattern() {
        // The title pattern takes two arguments and gets one, and the level pattern gets none;
        // both come back as the raw pattern rather than failing.
        assertEquals("Bingo %1$s/%2$s", BingoI18n.get("en", "hud.dailybingo.title", 1));
        assertEquals("Level %s", BingoI18n.get("en", "screen.dailybingo.level"));
    }
}
