/*
 * Checks that a cell built from an item id missing from the registry falls back to an empty air
 * cell, and pins how Difficulty maps a depth against a maximum depth and how byOrdinal treats
 * indexes outside the constant range.
 */
package fr.evbeno.dailybingo.core;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CellAndDifficultyTest {

    @Test
    void unknownItemIdMakesAnEmptyCell() {
        // The unknown id resolves to air, so the cell reports empty, and the requested count of 0
        // is read back as 1.
        BingoCell unknown = new BingoCell(ResourceLocation.parse("minecraft:no_such_item"), 0, Difficulty.EASY);
        assertTrue(unknown.isEmpty());
        assertSame(Items.AIR, unknown.getItem());
        assertEquals(1, unknown.getRequiredCount());
        assertTrue(new BingoCell().isEmpty());
        assertFalse(new BingoCell(ResourceLocation.parse("minecraft:chest"), 1, Difficulty.EASY).isEmpty());
        assertTrue(BingoCell.load(new CompoundTag()).isEmpty());
    }

    @Test
    void difficultyFromDepthSteps() {
        // With a maximum of 1, a depth of 3 still gives EASY, so depths above the maximum are
        // accepted; with a maximum of 10 the asserted steps fall at depths 1, 4, 5, 7 and 9.
        assertEquals(Difficulty.TRIVIAL, Difficulty.fromDepth(0, 1));
        assertEquals(Difficulty.EASY, Difficulty.fromDepth(3, 1));
        assertEquals(Difficulty.TRIVIAL, Difficulty.fromDepth(0, 10));
        assertEquals(Difficulty.EASY, Difficulty.fromDepth(1, 10));
        assertEquals(Difficulty.MEDIUM, Difficulty.fromDepth(4, 10));
        assertEquals(Difficulty.HARD, Difficulty.fromDepth(5, 10));
        assertEquals(Difficulty.VERY_HARD, Difficulty.fromDepth(7, 10));
        assertEquals(Difficulty.INSANE, Difficulty.fromDepth(9, 10));
    }

    @Test
    void byOrdinalWrapsAround() {
        // The index wraps in both directions: -1 lands on INSANE, the last constant, and 6 comes
        // back round to TRIVIAL.
        assertEquals(Difficulty.MEDIUM, Difficulty.byOrdinal(2));
        assertEquals(Difficulty.INSANE, Difficulty.byOrdinal(-1));
        assertEquals(Difficulty.TRIVIAL, Difficulty.byOrdinal(6));
    }
}
