/*
 * Tests BingoGrid's list of winning lines and its line-state checks, and how NBT load and buffer
 * decode reconcile a stated size with the cells actually present.
 */
package fr.evbeno.dailybingo.core;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class BingoGridTest {

    /**
     * Builds size*size cells, cycling through the ids, with a fixed seed of 42.
     */
    static BingoGrid grid(int size, String... ids) {
        BingoGrid g = new BingoGrid(size, 42L);
        List<BingoCell> cells = new ArrayList<>();
        for (int i = 0; i < size * size; i++) {
            cells.add(new BingoCell(ResourceLocation.parse(ids[i % ids.length]), 1, Difficulty.EASY));
        }
        g.setCells(cells);
        return g;
    }

    @Test
    void linesOfThreeAndFiveIncludeBothDiagonals() {
        // A 3x3 grid has 3 rows, 3 columns and 2 diagonals, giving 8 lines. Entries 1, 4, 6 and 7
        // are the second row, the second column, the main diagonal and the anti-diagonal.
        List<int[]> l3 = grid(3, "minecraft:stick").lines();
        assertEquals(8, l3.size());
        assertArrayEquals(new int[]{3, 4, 5}, l3.get(1));
        assertArrayEquals(new int[]{1, 4, 7}, l3.get(4));
        assertArrayEquals(new int[]{0, 4, 8}, l3.get(6));
        assertArrayEquals(new int[]{2, 4, 6}, l3.get(7));

        // A 5x5 grid has 5+5+2 = 12 lines. The last is the anti-diagonal, stepping by n-1 = 4 from
        // index 4.
        List<int[]> l5 = grid(5, "minecraft:stick").lines();
        assertEquals(12, l5.size());
        assertArrayEquals(new int[]{4, 8, 12, 16, 20}, l5.get(11));
    }

    @Test
    void completeAndOneAwayLines() {
        BingoGrid g = grid(3, "minecraft:stick");
        int[] d1 = {0, 4, 8};
        g.get(0).setCompleted(true);
        // One-away means exactly one cell is missing. One of three done is not one-away, and a
        // complete line stops counting as one.
        assertFalse(g.isLineOneAway(d1));
        g.get(4).setCompleted(true);
        assertTrue(g.isLineOneAway(d1));
        assertFalse(g.isLineComplete(d1));
        g.get(8).setCompleted(true);
        assertTrue(g.isLineComplete(d1));
        assertFalse(g.isLineOneAway(d1));
        assertEquals(1, g.completedLines());
        assertFalse(g.isFull());
    }

    @Test
    void loadReconcilesSizeWithTheCellCount() {
        CompoundTag t = grid(3, "minecraft:stick").save();
        // A stated size of 4 with 9 cells is corrected to 3.
        t.putInt("size", 4);
        BingoGrid squared = BingoGrid.load(t);
        assertEquals(3, squared.getSize());
        assertEquals(9, squared.getCells().size());
        assertTrue(squared.isInitialized());

        ListTag cells = t.getList("cells", 10);
        // Ten cells do not form a square, so load drops them all and reports the grid as
        // uninitialized.
        cells.add(cells.getCompound(0).copy());
        BingoGrid broken = BingoGrid.load(t);
        assertEquals(0, broken.getCells().size());
        assertFalse(broken.isInitialized());
    }

    @Test
    void decodeReconcilesSizeAndConsumesEveryByte() {
        BingoGrid g = grid(2, "minecraft:stick", "minecraft:dirt");
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The stated size is 5 but four cells follow. Decode reads the size, seed, count and
        // cells, settles on size 2 and leaves no bytes behind.
        buf.writeVarInt(5);
        buf.writeLong(g.getSeed());
        buf.writeVarInt(4);
        for (BingoCell c : g.getCells()) c.encode(buf);
        BingoGrid d = BingoGrid.decode(buf);
        assertEquals(2, d.getSize());
        assertEquals(0, buf.readableBytes());
        assertEquals(ResourceLocation.parse("minecraft:dirt"), d.get(1).getItemId());
    }
}
