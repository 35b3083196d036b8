/*
 * Checks how ItemSource turns config text into a source and which item namespaces each source
 * admits.
 */
package fr.evbeno.dailybingo;

import static org.junit.jupiter.api.Assertions.*;

import fr.evbeno.dailybingo.BingoConfig.ItemSource;

import org.junit.jupiter.api.Test;

class ItemSourceTest {

    @Test
    void parseFallsBackToAll() {
        // Parsing trims and ignores case, unknown text and null both fall back to ALL, and each
        // source's own id parses back to that source.
        assertEquals(ItemSource.VANILLA, ItemSource.parse(" Vanilla "));
        assertEquals(ItemSource.MODDED, ItemSource.parse("modded"));
        assertEquals(ItemSource.ALL, ItemSource.parse("everything"));
        assertEquals(ItemSource.ALL, ItemSource.parse(null));
        assertFalse(ItemSource.isValid(""));
        assertEquals(ItemSource.MODDED, ItemSource.parse(ItemSource.MODDED.id()));
    }

    @Test
    void acceptsByNamespace() {
        // VANILLA admits only "minecraft", MODDED every other namespace, and ALL anything; a null
        // namespace is refused by VANILLA.
        assertTrue(ItemSource.VANILLA.accepts("minecraft"));
        assertFalse(ItemSource.VANILLA.accepts("create"));
        assertFalse(ItemSource.VANILLA.accepts(null));
        assertTrue(ItemSource.MODDED.accepts("create"));
        assertFalse(ItemSource.MODDED.accepts("minecraft"));
        assertTrue(ItemSource.ALL.accepts("anything"));
    }
}
