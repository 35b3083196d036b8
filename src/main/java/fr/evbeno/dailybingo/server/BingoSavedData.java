/*
 * Keeps one shared record of the daily bingo state for the whole server, reached through get so
 * that every caller sees the same instance from the overworld's storage. ensureDay wipes the
 * first-finisher record whenever a new day string arrives, and claimFirst runs it before granting
 * the claim. updateEntry stores per-player snapshots that top sorts for display, while setBoard
 * and clearBoard track the event board. Every mutator calls setDirty so the game writes the state
 * through save, and load rebuilds it from that tag when storage first reads the file.
 */
package fr.evbeno.dailybingo.server;

import fr.evbeno.dailybingo.core.BingoPlayerData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Server-level SavedData, stored in the overworld's data storage.
 *
 * Stores:
 *  - the current day id
 *  - first finisher of that day (display name + uuid)
 *  - last-known level / cells / xp / best streak per player (for the leaderboard)
 *  - the active event board position (dim + coords)
 */
public class BingoSavedData extends SavedData {

    /**
     * Key under which the data storage files this object, so get and the saved file must agree on
     * it.
     */
    private static final String NAME = "dailybingo";

    // ─── daily state ───
    private String currentDay = "";
    /**
     * Null means nobody has finished on currentDay yet; save writes the "first" keys only when
     * this is set.
     */
    @Nullable private UUID firstFinisher = null;
    private String firstFinisherName = "";

    // ─── leaderboard (uuid → snapshot) ───
    private final Map<UUID, Entry> leaderboard = new HashMap<>();

    // ─── event board location ───
    private boolean boardActive = false;
    private String boardDim = "minecraft:overworld";
    private double boardX, boardY, boardZ;

    /**
     * Mutable snapshot held by reference in the leaderboard map, so top hands out these same
     * objects.
     */
    public static final class Entry {
        public String name = "";
        public int level = 1;
        public long totalCells = 0;
        public long lifetimeXp = 0;
        public int bestStreak = 0;
    }

    // ================= factory =================

    private static final SavedData.Factory<BingoSavedData> FACTORY =
        new SavedData.Factory<>(BingoSavedData::new, BingoSavedData::load, null);

    /**
     * computeIfAbsent loads the saved tag through load if one exists, or builds a fresh instance,
     * and caches it for later calls.
     */
    public static BingoSavedData get(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        return storage.computeIfAbsent(FACTORY, NAME);
    }

    // ================= daily =================

    /** Roll the day if needed; reset first-finisher when day changes. */
    public void ensureDay(String today) {
        // Any different string counts as a new day, not only a later one; the initial empty day
        // means the first real call always resets and marks dirty.
        if (!today.equals(currentDay)) {
            currentDay = today;
            firstFinisher = null;
            firstFinisherName = "";
            setDirty();
        }
    }

    /** Returns true if this player was the FIRST to complete today. */
    public boolean claimFirst(String today, ServerPlayer player) {
        // Rolling the day first stops yesterday's finisher from blocking today's claim.
        ensureDay(today);
        if (firstFinisher == null) {
            firstFinisher = player.getUUID();
            firstFinisherName = player.getGameProfile().getName();
            setDirty();
            return true;
        }
        // A second call, even from the player who already claimed, returns false.
        return false;
    }

    public boolean hasFirstFinisher() { return firstFinisher != null; }
    public String  getFirstFinisherName() { return firstFinisherName; }

    /**
     * Replaces the player's whole entry, so the stored name follows the current profile name.
     */
    public void updateEntry(ServerPlayer player, BingoPlayerData data) {
        Entry e = new Entry();
        e.name = player.getGameProfile().getName();
        e.level = data.getLevel();
        e.totalCells = data.getTotalCellsCompleted();
        e.lifetimeXp = data.getLifetimeXp();
        e.bestStreak = data.getBestStreak();
        leaderboard.put(player.getUUID(), e);
        setDirty();
    }

    // ================= event board =================

    public boolean isBoardActive() { return boardActive; }
    public String  getBoardDim() { return boardDim; }
    public double  getBoardX() { return boardX; }
    public double  getBoardY() { return boardY; }
    public double  getBoardZ() { return boardZ; }

    public void setBoard(String dim, double x, double y, double z) {
        this.boardActive = true;
        this.boardDim = dim;
        this.boardX = x; this.boardY = y; this.boardZ = z;
        setDirty();
    }

    /**
     * Only the flag is cleared; dimension and coordinates stay as they were and are still saved.
     */
    public void clearBoard() {
        this.boardActive = false;
        setDirty();
    }

    // ================= list helpers =================

    /** Returns leaderboard sorted by level desc, then total cells desc. Limit n. */
    public List<Entry> top(int n) {
        List<Entry> all = new ArrayList<>(leaderboard.values());
        // reversed applies to the whole chain, so both keys sort descending: levels 5 and 3 put 5
        // first, and two level-5 entries with 20 and 10 cells put 20 first.
        all.sort(Comparator
            .comparingInt((Entry e) -> e.level).thenComparingLong(e -> e.totalCells).reversed());
        // The sublist is copied so the result is not a view of the sort buffer; n must not be
        // negative or subList throws.
        return all.size() > n ? new ArrayList<>(all.subList(0, n)) : all;
    }

    // ================= persistence =================

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putString("day", currentDay);
        // Omitting these keys when unset lets load tell an empty claim apart through hasUUID.
        if (firstFinisher != null) {
            tag.putUUID("first", firstFinisher);
            tag.putString("firstName", firstFinisherName);
        }

        ListTag list = new ListTag();
        for (Map.Entry<UUID, Entry> en : leaderboard.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("id", en.getKey());
            c.putString("name", en.getValue().name);
            c.putInt("level", en.getValue().level);
            c.putLong("cells", en.getValue().totalCells);
            c.putLong("xp", en.getValue().lifetimeXp);
            c.putInt("streak", en.getValue().bestStreak);
            list.add(c);
        }
        tag.put("leaderboard", list);

        tag.putBoolean("boardActive", boardActive);
        tag.putString("boardDim", boardDim);
        tag.putDouble("boardX", boardX);
        tag.putDouble("boardY", boardY);
        tag.putDouble("boardZ", boardZ);
        return tag;
    }

    public static BingoSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        BingoSavedData d = new BingoSavedData();
        d.currentDay = tag.getString("day");
        if (tag.hasUUID("first")) {
            d.firstFinisher = tag.getUUID("first");
            d.firstFinisherName = tag.getString("firstName");
        }
        // A missing or differently typed list comes back empty, so the leaderboard simply starts
        // blank.
        ListTag list = tag.getList("leaderboard", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            Entry e = new Entry();
            e.name = c.getString("name");
            // Missing numeric keys read as 0, so an entry without "level" loads at 0 rather than
            // the Entry default of 1.
            e.level = c.getInt("level");
            e.totalCells = c.getLong("cells");
            e.lifetimeXp = c.getLong("xp");
            e.bestStreak = c.getInt("streak");
            d.leaderboard.put(c.getUUID("id"), e);
        }
        d.boardActive = tag.getBoolean("boardActive");
        // Older tags without a dimension fall back to the overworld; missing coordinates read as
        // 0.
        d.boardDim = tag.contains("boardDim") ? tag.getString("boardDim") : "minecraft:overworld";
        d.boardX = tag.getDouble("boardX");
        d.boardY = tag.getDouble("boardY");
        d.boardZ = tag.getDouble("boardZ");
        return d;
    }
}
