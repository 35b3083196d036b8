/*
 * Holds a player's persistent bingo profile: level and XP, streaks, lifetime counters, claimed
 * milestones, daily and weekly grids, paid periods, daily reset state, overlay language and the
 * set of items already obtained. save/load give the full NBT form used through INBTSerializable.
 * encodeSync/decodeSync send a display subset to the client and add the derived XP threshold and
 * the transient solo flag. copyFrom deep-copies both grids through a save/load round trip, so the
 * target keeps its own identity and shares no grid with the source. addXp and onNewDay each update
 * several linked fields at once.
 */
package fr.evbeno.dailybingo.core;

import fr.evbeno.dailybingo.BingoI18n;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Profil persistant du joueur (Daily Bingo).
 * Stocke niveau/XP/streak/historique + la grille du jour.
 */
public class BingoPlayerData implements INBTSerializable<CompoundTag> {

    // --- Progression (niveau illimité) ---
    private int level = 1;
    /**
     * Progress within the current level; setLevel resets it and each level-up in addXp subtracts
     * that level's threshold, while lifetimeXp only accumulates.
     */
    private int xp = 0;
    private long lifetimeXp = 0;
    private int streak = 0;
    /**
     * Raised by setStreak and onNewDay whenever the current streak passes it; load and copyFrom
     * overwrite it directly.
     */
    private int bestStreak = 0;
    private long totalCellsCompleted = 0;
    private long totalBingosCompleted = 0;
    private long firstFinishCount = 0;
    /**
     * Keyed by day count as passed to claimMilestone; being a set, claiming the same value twice
     * keeps one entry.
     */
    private final Set<Integer> claimedMilestones = new HashSet<>();

    // --- Bingo hebdomadaire (séparé du daily) ---
    private BingoGrid weeklyGrid = new BingoGrid();
    private String weeklyId = "";
    private boolean weeklyCompleted = false;
    /**
     * Copied by copyFrom and carried in the sync, but save does not write it and load does not
     * read it, so a loaded instance keeps whatever value it already held.
     */
    private boolean weeklyActive = false;

    // --- Paiement : période où le Daily / le Weekly ont été payés ---
    private String paidDailyPeriod = "";
    /**
     * An empty string means no paid period; the getters also turn null into an empty string.
     */
    private String paidWeeklyPeriod = "";

    // --- Réinitialisation + état du jour ---
    private String lastResetDay = "";   // date de la dernière réinit appliquée
    /**
     * onNewDay reads this flag to decide whether the streak grows or resets.
     */
    private boolean completedToday = false;
    private int rerollsUsedToday = 0;
    private int bonusRerolls = 0;
    private int questTier = 0;
    /**
     * The getter falls back to "fr" when this is null or empty.
     */
    private String language = "fr";      // langue de l'overlay (défaut français)

    // --- Grille du jour ---
    private BingoGrid grid = new BingoGrid();

    // --- Historique d'obtentions (ids d'items déjà obtenus) ---
    private final Set<String> obtainedHistory = new HashSet<>();

    // --- Cache client uniquement (jamais persisté) : XP requis pour le niveau
    // suivant, reçu en sync pour l'affichage. Ne pas utiliser comme source de vérité logique.
    private transient int xpToNextForDisplay = LevelCurve.xpToNext(1);

    // --- Mode solo : jamais persisté, transmis en sync. ---
    private transient boolean soloMode = false;

    // -------- accesseurs --------
    public int getLevel() { return level; }
    /**
     * Changing the level also discards progress toward the next one, e.g. setLevel(0) yields level
     * 1 with xp 0.
     */
    public void setLevel(int level) { this.level = Math.max(1, level); this.xp = 0; }
    public int getXp() { return xp; }
    public long getLifetimeXp() { return lifetimeXp; }
    public int getStreak() { return streak; }
    /**
     * Negative values become 0, and bestStreak rises with the new value if it is higher.
     */
    public void setStreak(int s) { this.streak = Math.max(0, s); this.bestStreak = Math.max(this.bestStreak, this.streak); }
    public int getBestStreak() { return bestStreak; }
    public long getTotalCellsCompleted() { return totalCellsCompleted; }
    public long getTotalBingosCompleted() { return totalBingosCompleted; }
    public long getFirstFinishCount() { return firstFinishCount; }
    public void incrementFirstFinishCount() { firstFinishCount++; }
    public Set<Integer> getClaimedMilestones() { return claimedMilestones; }
    public boolean isMilestoneClaimed(int days) { return claimedMilestones.contains(days); }
    public void claimMilestone(int days) { claimedMilestones.add(days); }
    public BingoGrid getWeeklyGrid() { return weeklyGrid; }
    public void setWeeklyGrid(BingoGrid g) { this.weeklyGrid = g; }
    public String getWeeklyId() { return weeklyId; }
    public void setWeeklyId(String id) { this.weeklyId = id; }
    public boolean isWeeklyCompleted() { return weeklyCompleted; }
    public void setWeeklyCompleted(boolean v) { this.weeklyCompleted = v; }
    public boolean isWeeklyActive() { return weeklyActive; }
    public void setWeeklyActive(boolean v) { this.weeklyActive = v; }
    public String getLastResetDay() { return lastResetDay; }
    public void setLastResetDay(String day) { this.lastResetDay = day; }
    public boolean isCompletedToday() { return completedToday; }
    public void setCompletedToday(boolean v) { this.completedToday = v; }
    public int getRerollsUsedToday() { return rerollsUsedToday; }
    public void setRerollsUsedToday(int v) { this.rerollsUsedToday = Math.max(0, v); }
    public int getBonusRerolls() { return bonusRerolls; }
    /**
     * The sum is floored at zero, e.g. 2 bonus rerolls plus -5 gives 0 rather than -3.
     */
    public void addBonusRerolls(int n) { this.bonusRerolls = Math.max(0, this.bonusRerolls + n); }
    public void setBonusRerolls(int n) { this.bonusRerolls = Math.max(0, n); }
    public int getQuestTier() { return questTier; }
    public void setQuestTier(int t) { this.questTier = Math.max(0, t); }
    public String getLanguage() { return (language == null || language.isEmpty()) ? "fr" : language; }
    /**
     * Values that BingoI18n.isSupported rejects leave the current language unchanged; accepted
     * ones are stored lower-cased.
     */
    public void setLanguage(String lang) { if (BingoI18n.isSupported(lang)) this.language = lang.toLowerCase(); }
    public void incrementRerolls() { rerollsUsedToday++; }
    public BingoGrid getGrid() { return grid; }
    public void setGrid(BingoGrid grid) { this.grid = grid; }
    public Set<String> getObtainedHistory() { return obtainedHistory; }
    public String getPaidDailyPeriod() { return paidDailyPeriod == null ? "" : paidDailyPeriod; }
    public void setPaidDailyPeriod(String p) { this.paidDailyPeriod = p == null ? "" : p; }
    public String getPaidWeeklyPeriod() { return paidWeeklyPeriod == null ? "" : paidWeeklyPeriod; }
    public void setPaidWeeklyPeriod(String p) { this.paidWeeklyPeriod = p == null ? "" : p; }
    /** Cache client (non persisté) : XP requis pour le niveau suivant. */
    public int getXpToNext() { return xpToNextForDisplay; }
    public boolean isSoloMode() { return soloMode; }
    public void setSoloMode(boolean solo) { this.soloMode = solo; }
    /**
     * Recomputed from the level on every call, never stored.
     */
    public BingoRank getRank() { return BingoRank.forLevel(level); }

    /**
     * Ajoute de l'XP et gère le level-up (courbe de LevelCurve, illimité).
     * @return nombre de niveaux gagnés.
     */
    public int addXp(int amount) {
        // Zero or negative amounts change nothing, lifetimeXp included.
        if (amount <= 0) return 0;
        lifetimeXp += amount;
        xp += amount;
        int gained = 0;
        int need = LevelCurve.xpToNext(level);
        // One gain can cross several levels. With the default curve (100 + 60 per level), level 1
        // with 0 xp plus 300 gives 200 at level 2, then 40 at level 3, where 220 is needed, so it
        // returns 2. The loop ends only while xpToNext returns a positive value.
        while (xp >= need) {
            xp -= need;
            level++;
            gained++;
            need = LevelCurve.xpToNext(level);
        }
        return gained;
    }

    public void addCellsCompleted(int n) { totalCellsCompleted += Math.max(0, n); }
    public void incrementBingosCompleted() { totalBingosCompleted++; }

    /** Enregistre un item obtenu ; retourne true si c'est une première obtention. */
    public boolean recordObtained(String itemId) {
        // Set.add returns false when the id is already present, which is how a repeat obtention is
        // told apart.
        return obtainedHistory.add(itemId);
    }

    /** À appeler quand une nouvelle journée Bingo commence. */
    public void onNewDay(boolean keepStreak) {
        // Completing today with keepStreak extends the streak. Not completing resets it to 0.
        // Completing without keepStreak leaves it as is, e.g. streak 4 with keepStreak false and
        // completedToday true stays 4.
        if (keepStreak && completedToday) {
            streak++;
            bestStreak = Math.max(bestStreak, streak);
        } else if (!completedToday) {
            streak = 0;
        }
        // These day flags are cleared only after the streak decision above, which reads
        // completedToday.
        completedToday = false;
        rerollsUsedToday = 0;
    }

    /** Copie champ à champ depuis une autre instance, sans changer la référence de celle-ci. */
    public void copyFrom(BingoPlayerData o) {
        level = o.level;
        xp = o.xp;
        lifetimeXp = o.lifetimeXp;
        streak = o.streak;
        bestStreak = o.bestStreak;
        totalCellsCompleted = o.totalCellsCompleted;
        totalBingosCompleted = o.totalBingosCompleted;
        firstFinishCount = o.firstFinishCount;
        claimedMilestones.clear();
        claimedMilestones.addAll(o.claimedMilestones);
        // The round trip gives this instance a separate grid, so editing one profile's grid leaves
        // the other's untouched; BingoGrid.load also reconciles size and cell count.
        weeklyGrid = BingoGrid.load(o.weeklyGrid.save());
        weeklyId = o.weeklyId;
        weeklyCompleted = o.weeklyCompleted;
        weeklyActive = o.weeklyActive;
        paidDailyPeriod = o.paidDailyPeriod;
        paidWeeklyPeriod = o.paidWeeklyPeriod;
        lastResetDay = o.lastResetDay;
        completedToday = o.completedToday;
        rerollsUsedToday = o.rerollsUsedToday;
        bonusRerolls = o.bonusRerolls;
        questTier = o.questTier;
        // soloMode and xpToNextForDisplay are not copied and keep this instance's values.
        language = o.language;
        grid = BingoGrid.load(o.grid.save());
        obtainedHistory.clear();
        obtainedHistory.addAll(o.obtainedHistory);
    }

    // --- NBT (persistance) ---
    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        // The registry provider is not used; the NBT form depends only on this object's fields.
        return save();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        load(nbt);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putInt("level", level);
        t.putInt("xp", xp);
        t.putLong("lifetimeXp", lifetimeXp);
        t.putInt("streak", streak);
        t.putInt("bestStreak", bestStreak);
        t.putLong("cells", totalCellsCompleted);
        t.putLong("bingos", totalBingosCompleted);
        t.putLong("firstFinishes", firstFinishCount);
        // Array order follows HashSet iteration, so it carries no meaning.
        t.putIntArray("milestones", claimedMilestones.stream().mapToInt(Integer::intValue).toArray());
        t.put("weeklyGrid", weeklyGrid.save());
        t.putString("weeklyId", weeklyId);
        t.putBoolean("weeklyDone", weeklyCompleted);
        t.putString("paidDaily", getPaidDailyPeriod());
        t.putString("paidWeekly", getPaidWeeklyPeriod());
        t.putString("lastReset", lastResetDay);
        t.putBoolean("doneToday", completedToday);
        t.putInt("rerolls", rerollsUsedToday);
        t.putInt("bonusRerolls", bonusRerolls);
        t.putInt("questTier", questTier);
        t.putString("lang", language);
        t.put("grid", grid.save());
        ListTag hist = new ListTag();
        for (String id : obtainedHistory) hist.add(StringTag.valueOf(id));
        t.put("history", hist);
        return t;
    }

    public void load(CompoundTag t) {
        // Missing keys read as 0, empty string or false, and the level is then floored at 1.
        level = Math.max(1, t.getInt("level"));
        xp = t.getInt("xp");
        lifetimeXp = t.getLong("lifetimeXp");
        streak = t.getInt("streak");
        bestStreak = t.getInt("bestStreak");
        totalCellsCompleted = t.getLong("cells");
        totalBingosCompleted = t.getLong("bingos");
        firstFinishCount = t.getLong("firstFinishes");
        claimedMilestones.clear();
        for (int m : t.getIntArray("milestones")) claimedMilestones.add(m);
        // An absent grid tag yields a fresh default grid with no cells.
        weeklyGrid = t.contains("weeklyGrid") ? BingoGrid.load(t.getCompound("weeklyGrid")) : new BingoGrid();
        weeklyId = t.getString("weeklyId");
        weeklyCompleted = t.getBoolean("weeklyDone");
        paidDailyPeriod = t.getString("paidDaily");
        paidWeeklyPeriod = t.getString("paidWeekly");
        lastResetDay = t.getString("lastReset");
        completedToday = t.getBoolean("doneToday");
        rerollsUsedToday = t.getInt("rerolls");
        bonusRerolls = t.getInt("bonusRerolls");
        questTier = t.getInt("questTier");
        language = t.contains("lang") ? t.getString("lang") : "fr";
        grid = t.contains("grid") ? BingoGrid.load(t.getCompound("grid")) : new BingoGrid();
        obtainedHistory.clear();
        // Only string entries are read from the history list.
        ListTag hist = t.getList("history", Tag.TAG_STRING);
        for (int i = 0; i < hist.size(); i++) obtainedHistory.add(hist.getString(i));
    }

    // --- Sync réseau (pour l'affichage) ---
    public void encodeSync(FriendlyByteBuf buf) {
        // decodeSync reads these fields in this exact order, so any field added here must be added
        // there at the same position.
        buf.writeVarInt(level);
        buf.writeVarInt(xp);
        // The threshold is computed with this side's LevelCurve values, so the receiver displays
        // them even if its own static values differ.
        buf.writeVarInt(LevelCurve.xpToNext(level));
        buf.writeVarLong(lifetimeXp);
        buf.writeVarInt(streak);
        buf.writeVarInt(bestStreak);
        buf.writeVarLong(totalCellsCompleted);
        buf.writeVarLong(totalBingosCompleted);
        buf.writeBoolean(completedToday);
        buf.writeVarInt(rerollsUsedToday);
        buf.writeVarInt(bonusRerolls);
        buf.writeVarInt(questTier);
        buf.writeBoolean(soloMode);
        buf.writeUtf(getLanguage());
        grid.encode(buf);
        buf.writeVarLong(firstFinishCount);
        buf.writeVarInt(claimedMilestones.size());
        for (int m : claimedMilestones) buf.writeVarInt(m);
        buf.writeBoolean(weeklyCompleted);
        weeklyGrid.encode(buf);
        buf.writeBoolean(weeklyActive);
    }

    public static BingoPlayerData decodeSync(FriendlyByteBuf buf) {
        // Fields absent from the sync (obtainedHistory, paid periods, weeklyId, lastResetDay) keep
        // their defaults in the decoded instance.
        BingoPlayerData d = new BingoPlayerData();
        d.level = buf.readVarInt();
        d.xp = buf.readVarInt();
        // Stored only in the display cache; getXpToNext returns it, while addXp still uses
        // LevelCurve directly.
        d.xpToNextForDisplay = buf.readVarInt();
        d.lifetimeXp = buf.readVarLong();
        d.streak = buf.readVarInt();
        d.bestStreak = buf.readVarInt();
        d.totalCellsCompleted = buf.readVarLong();
        d.totalBingosCompleted = buf.readVarLong();
        d.completedToday = buf.readBoolean();
        d.rerollsUsedToday = buf.readVarInt();
        d.bonusRerolls = buf.readVarInt();
        d.questTier = buf.readVarInt();
        d.soloMode = buf.readBoolean();
        d.language = buf.readUtf();
        d.grid = BingoGrid.decode(buf);
        d.firstFinishCount = buf.readVarLong();
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) d.claimedMilestones.add(buf.readVarInt());
        d.weeklyCompleted = buf.readBoolean();
        d.weeklyGrid = BingoGrid.decode(buf);
        d.weeklyActive = buf.readBoolean();
        return d;
    }
}
