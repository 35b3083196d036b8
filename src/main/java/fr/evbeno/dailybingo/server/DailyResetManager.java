package fr.evbeno.dailybingo.server;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.core.BingoGrid;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.progression.ProgressionEngine;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.WeekFields;
import java.util.Collections;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Rolls players over to a fresh grid once per calendar day, in the configured zone. */
public final class DailyResetManager {

    private DailyResetManager() {}

    /** Today's date in the configured reset time zone (falls back to UTC). */
    public static String today() {
        try {
            return LocalDate.now(ZoneId.of(BingoConfig.COMMON.resetZone.get())).toString();
        } catch (Exception e) {
            // An invalid or unknown zone id in the config falls back to UTC rather than throwing.
            return LocalDate.now(ZoneId.of("UTC")).toString();
        }
    }

    /** Whether a player's daily grid is missing or belongs to a previous day. */
    public static boolean needsRoll(BingoPlayerData data) {
        // Dates compare as ISO strings (yyyy-MM-dd), so a null lastResetDay always triggers a
        // roll.
        return !data.getGrid().isInitialized() || !today().equals(data.getLastResetDay());
    }

    /**
     * Generates a fresh, progression-aware grid for the player's new day, with
     * cells from {@link fr.evbeno.dailybingo.progression.ProgressionEngine}.
     */
    public static void rollOver(BingoPlayerData data, ServerPlayer player) {
        String today = today();
        // Repeating the check keeps rollOver idempotent when it is called directly.
        if (today.equals(data.getLastResetDay()) && data.getGrid().isInitialized()) {
            return; // already on today's grid
        }
        // onNewDay runs before the grid is replaced, so it still sees the previous grid's state.
        data.onNewDay(true);

        long seed = daySeed(player.getUUID(), today);
        int size = BingoConfig.COMMON.gridSize.get();
        BingoGrid grid = new BingoGrid(size, seed);
        if (ProgressionEngine.isReady()) {
            grid.setCells(ProgressionEngine.generateGridForPlayer(player, data, seed, size, Collections.emptySet()));
        } else {
            DailyBingo.LOGGER.warn("Rolling grid before ProgressionEngine was ready; leaving it empty until rebuild.");
        }
        data.setGrid(grid);
        data.setLastResetDay(today);
    }

    /** The configured reset time zone (falls back to UTC). */
    private static ZoneId zone() {
        try {
            return ZoneId.of(BingoConfig.COMMON.resetZone.get());
        } catch (Exception e) {
            return ZoneId.of("UTC");
        }
    }

    /** ISO week id of today in the reset zone, as "year-Wweek" (resets each week). */
    public static String weeklyId() {
        LocalDate d = LocalDate.now(zone());
        WeekFields wf = WeekFields.ISO;
        // These use the week-based year, so 2024-12-30 becomes "2025-W01", not 2024.
        int week = d.get(wf.weekOfWeekBasedYear());
        int year = d.get(wf.weekBasedYear());
        return year + "-W" + (week < 10 ? "0" + week : week);
    }

    /** True on Saturday/Sunday in the reset zone (weekly challenge period). */
    public static boolean isWeekend() {
        java.time.DayOfWeek dow = LocalDate.now(zone()).getDayOfWeek();
        return dow == java.time.DayOfWeek.SATURDAY || dow == java.time.DayOfWeek.SUNDAY;
    }

    public static long daySeed(UUID id, String day) {
        // A player's UUID and the day string give the same seed every time, so a restart rebuilds
        // an identical grid. The multiply overflows and wraps, as intended for hashing.
        long h = id.getMostSignificantBits() ^ id.getLeastSignificantBits();
        return h * 0x9E3779B97F4A7C15L + day.hashCode();
    }
}
