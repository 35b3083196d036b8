package fr.evbeno.dailybingo.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Grille générique NxN du Daily Bingo.
 * Lignes de bingo : rangées, colonnes et diagonales (optionnel).
 */
public class BingoGrid {

    // Variante : si true, les 2 diagonales comptent comme des lignes de bingo.
    private static final boolean INCLUDE_DIAGONALS = true;

    private int size;
    private long seed;
    private final List<BingoCell> cells = new ArrayList<>();

    public BingoGrid() { this.size = 3; this.seed = 0L; }

    public BingoGrid(int size, long seed) {
        // Size is at least 2, so total() is at least 4.
        this.size = Math.max(2, size);
        this.seed = seed;
    }

    public int getSize() { return size; }
    public long getSeed() { return seed; }
    public void setSeed(long seed) { this.seed = seed; }
    /**
     * Returns the live list. Callers' changes alter the grid directly.
     */
    public List<BingoCell> getCells() { return cells; }

    public int total() { return size * size; }
    public BingoCell get(int index) { return cells.get(index); }
    /**
     * Row-major index. In a 3x3 grid, (row 1, col 2) is index 5.
     */
    public BingoCell get(int row, int col) { return cells.get(row * size + col); }

    public void setCells(List<BingoCell> newCells) {
        cells.clear();
        cells.addAll(newCells);
    }

    /** Grille considérée initialisée si le nombre de cases correspond à la taille et qu'aucune case n'est vide. */
    public boolean isInitialized() {
        // Needs exactly size² cells, each resolving to a real item.
        return cells.size() == total() && cells.stream().noneMatch(BingoCell::isEmpty);
    }

    // --- Avancement ---

    public int completedCount() {
        int n = 0;
        for (BingoCell c : cells) if (c.isCompleted()) n++;
        return n;
    }

    public boolean isFull() { return total() > 0 && completedCount() == total(); }

    public float progress() { return total() == 0 ? 0f : completedCount() / (float) total(); }

    // --- Lignes (complétion) ---

    /** Indices de chaque ligne possible (rangées, colonnes, + 2 diagonales si activées). */
    public List<int[]> lines() {
        // Order is size rows, then size columns, then two diagonals: 2*size+2 lines, so 8 for 3x3.
        // There, d1 is 0,4,8 and d2 is 2,4,6.
        List<int[]> lines = new ArrayList<>();
        for (int r = 0; r < size; r++) {                       // rangées
            int[] line = new int[size];
            for (int c = 0; c < size; c++) line[c] = r * size + c;
            lines.add(line);
        }
        for (int c = 0; c < size; c++) {                       // colonnes
            int[] line = new int[size];
            for (int r = 0; r < size; r++) line[r] = r * size + c;
            lines.add(line);
        }
        if (INCLUDE_DIAGONALS) {
            int[] d1 = new int[size];
            int[] d2 = new int[size];
            for (int i = 0; i < size; i++) {
                d1[i] = i * size + i;
                d2[i] = i * size + (size - 1 - i);
            }
            lines.add(d1);
            lines.add(d2);
        }
        return lines;
    }

    /**
     * Precondition: cells holds at least total() entries, otherwise get() throws.
     */
    public boolean isLineComplete(int[] line) {
        for (int idx : line) if (!cells.get(idx).isCompleted()) return false;
        return true;
    }

    /**
     * True only with exactly one unfinished cell. A complete line returns false.
     */
    public boolean isLineOneAway(int[] line) {
        int missing = 0;
        for (int idx : line) if (!cells.get(idx).isCompleted()) missing++;
        return missing == 1;
    }

    /** Nombre de lignes déjà complètes. */
    public int completedLines() {
        // Rebuilds the full line list on every call.
        int n = 0;
        for (int[] line : lines()) if (isLineComplete(line)) n++;
        return n;
    }

    // --- Persistance ---
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putInt("size", size);
        t.putLong("seed", seed);
        ListTag list = new ListTag();
        for (BingoCell c : cells) list.add(c.save());
        t.put("cells", list);
        return t;
    }

    public static BingoGrid load(CompoundTag t) {
        // The constructor clamps size. Cells are appended directly and reconcile() then fixes any
        // count mismatch.
        BingoGrid g = new BingoGrid(t.getInt("size"), t.getLong("seed"));
        ListTag list = t.getList("cells", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) g.cells.add(BingoCell.load(list.getCompound(i)));
        g.reconcile();
        return g;
    }

    /**
     * Recale size/cells de façon cohérente : si le nombre de cases ne correspond pas à la taille,
     * on repart du nombre réel de cases s'il forme un carré, sinon la grille est vidée.
     */
    private void reconcile() {
        // Example: a stored size of 4 with 9 cells gives size 3. With 10 cells the grid is
        // cleared.
        if (cells.size() == total()) return;
        int n = cells.size();
        // Rounding absorbs floating-point error in sqrt for perfect squares.
        int s = (int) Math.round(Math.sqrt(n));
        if (n > 0 && s * s == n) size = Math.max(2, s); // les cases font foi
        else cells.clear();                              // grille inexploitable
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(size);
        buf.writeLong(seed);
        // The cell count is sent separately from size so decode() can reconcile a mismatch.
        buf.writeVarInt(cells.size());
        for (BingoCell c : cells) c.encode(buf);
    }

    public static BingoGrid decode(FriendlyByteBuf buf) {
        BingoGrid g = new BingoGrid(buf.readVarInt(), buf.readLong());
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) g.cells.add(BingoCell.decode(buf));
        g.reconcile();
        return g;
    }
}
