/*
 * Drives BingoService rules on a booted server through commands and inventory scans, and reads the
 * results back from the player data. It covers XP for cells and lines and the full-grid reward
 * with its completion commands. It also covers the once-a-day first-finisher bonus, streak
 * milestones parsed from config, the weekly grid's gates and the seed a reroll uses. A fixed grid
 * of nine known items makes each cell's index predictable.
 */
package fr.evbeno.dailybingo.server;

import static org.junit.jupiter.api.Assertions.*;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.HostSupport;
import fr.evbeno.dailybingo.core.*;
import fr.evbeno.dailybingo.progression.ProgressionEngine;

import java.util.*;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BingoServiceRulesTest extends HostSupport {
    static final BingoConfig.Common C = BingoConfig.COMMON;
    /**
     * The order of the fixed 3x3 grid runs row by row, index = row * 3 + column. So clock, compass
     * and bread are row 0, and clock, book and shears form the 0-4-8 diagonal.
     */
    static final String[] IDS = {"clock", "compass", "bread", "cake", "book", "ladder", "chest", "bow", "shears"};

    BingoGrid fixedGrid(String name) {
        // Size 3 and seed 1; the cells are then replaced by the nine fixed items, each needing one
        // at EASY.
        BingoGrid g = new BingoGrid(3, 1L);
        List<BingoCell> cells = new ArrayList<>();
        for (String id : IDS) cells.add(new BingoCell(ResourceLocation.parse("minecraft:" + id), 1, Difficulty.EASY));
        g.setCells(cells);
        data(name).setGrid(g);
        return g;
    }

    void hold(String name, int... cells) {
        // Adds one of each chosen item straight to the inventory and then scans once, so the
        // rewards land inside this call; with no indexes it only rescans.
        for (int c : cells) player(name).getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:" + IDS[c]))));
        BingoService.scanInventory(player(name));
    }

    long xp(String name) {
        return data(name).getLifetimeXp();
    }

    @Test
    void lineXpOnlyForLinesThisScanCompletes() {
        boot("server");
        run("join Alex");
        BingoGrid g = fixedGrid("Alex");
        // Cells 0 to 3 and 5 start completed, so row 0 is already full, and the book (cell 4)
        // completes row 1.
        for (int c : new int[]{0, 1, 2, 3, 5}) g.get(c).setCompleted(true);
        long x0 = xp("Alex");
        run("/give Alex minecraft:book");
        assertEquals(25 + 75, xp("Alex") - x0, "row 1 only, row 0 was already complete");
        long x1 = xp("Alex");
        run("/give Alex minecraft:chest");
        // The chest is cell 6. It closes column 0 (0, 3, 6) and the 2-4-6 diagonal, but not row 2,
        // since 7 and 8 are still open.
        assertEquals(25 + 2 * 75, xp("Alex") - x1, "column 0 and the 2-4-6 diagonal");
    }

    @Test
    void fullGridRewardsCommandsAndOneFirstFinisherADay() {
        boot("server");
        // The weekly grid is turned off for this test.
        C.weeklyEnabled.set(false);
        // Despite the padding and the leading slash, the command gives each finisher two diamonds
        // with {player} filled in, and the blank entry adds nothing.
        C.dailyCompletionCommands.set(List.of("  /give {player} minecraft:diamond 2", " "));
        run("join Alex", "join Bob");
        fixedGrid("Alex");
        fixedGrid("Bob");
        long a = xp("Alex"), b = xp("Bob");
        // Marks where the log ends, so that only lines printed by these scans are checked.
        int from = net.neoforged.fml.loading.Launcher.output().size();
        hold("Alex", 0, 1, 2, 3, 4, 5, 6, 7, 8);
        // That is nine cells at 25, eight lines at 75 (three rows, three columns and two
        // diagonals), 400 for the full grid and 300 for finishing first that day.
        assertEquals(9 * 25 + 8 * 75 + 400 + 300, xp("Alex") - a);
        assertEquals(2, count("Alex", "diamond"));
        hold("Bob", 0, 1, 2, 3, 4, 5, 6, 7, 8);
        assertEquals(9 * 25 + 8 * 75 + 400, xp("Bob") - b, "no second first-finish bonus");
        assertEquals(2, count("Bob", "diamond"));
        List<String> out = net.neoforged.fml.loading.Launcher.output();
        out = out.subList(from, out.size());
        assertEquals(2, out.stream().filter(l -> l.contains("Alex est le premier")).count(), out.toString());
        assertFalse(has(out, "Bob est le premier"));
        assertEquals("Alex", BingoSavedData.get(server()).getFirstFinisherName());
        assertEquals(1, data("Alex").getFirstFinishCount());
        assertEquals(0, data("Bob").getFirstFinishCount());

        long a1 = xp("Alex");
        // One more clock and 20 ticks rescan a grid that is already full, which pays nothing.
        run("/give Alex minecraft:clock", "tick 20");
        assertEquals(a1, xp("Alex"), "a full grid pays nothing more");
        // The shears are still held, so clearing cell 8 and rescanning completes it again. That
        // closes row 2, column 2 and the 0-4-8 diagonal (three lines) and the grid once more.
        data("Alex").getGrid().get(8).setCompleted(false);
        hold("Alex");
        assertEquals(25 + 3 * 75 + 400, xp("Alex") - a1, "refilled: grid XP on the transition, no first bonus");
        assertEquals(2, count("Alex", "diamond"), "completion commands once a day");
        // The total stays 1, so the refill is not counted as a second bingo.
        assertEquals(1, data("Alex").getTotalBingosCompleted());
    }

    @Test
    void streakMilestonesSkipMalformedEntriesAndSumTheSameDay() {
        boot("server");
        // Only 3:100, " 3 : 50 " once trimmed, and 5:1000 are valid; the rest are skipped. Both
        // day-3 entries apply, so reaching 3 pays 150, while 5 is not reached at a streak of 4.
        C.streakMilestones.set(List.of("3:100", " 3 : 50 ", "2:abc", ":9", "nonsense", "5:1000"));
        // Entries read day|command, so day 3 gives a diamond and day 4 an apple. "2|" has no
        // command and "x|" no valid day, so neither runs, which is why only one apple arrives.
        C.streakMilestoneCommands.set(List.of("3|/give {player} minecraft:diamond 1", "2|", "x|give {player} minecraft:apple 1",
                "4|give {player} minecraft:apple 1"));
        run("join Alex");
        long x0 = xp("Alex");
        // Setting the streak straight to 4 claims both 3 and 4 in one call.
        List<String> out = run("/bingo admin setstreak Alex 4");
        assertEquals(150, xp("Alex") - x0);
        assertEquals(Set.of(3, 4), data("Alex").getClaimedMilestones());
        assertEquals(1, count("Alex", "diamond"));
        assertEquals(1, count("Alex", "apple"));
        assertTrue(has(out, "[chat Alex] ✦ Palier de série 3 jours atteint ! +150 XP bingo"), out.toString());
        assertTrue(has(out, "[chat Alex] ✦ Palier de série 4 jours atteint ! Récompense"), out.toString());
        // Each claimed day is stored once, so setting 4 again pays nothing.
        run("/bingo admin setstreak Alex 4");
        assertEquals(150, xp("Alex") - x0, "each milestone once");
        assertEquals(1, count("Alex", "diamond"));
    }

    @Test
    void weeklyGatedByEnabledAndWeekendOnly() {
        boot("server");
        // With weekly off, ticks leave the joined player without a weekly grid.
        C.weeklyEnabled.set(false);
        C.weekendOnly.set(false);
        run("join Alex", "tick 20");
        assertFalse(BingoService.weeklyActive());
        assertFalse(data("Alex").getWeeklyGrid().isInitialized());
        assertFalse(data("Alex").isWeeklyActive());
        C.weeklyEnabled.set(true);
        run("tick 20");
        assertTrue(BingoService.weeklyActive());
        // Once enabled, the next ticks give the joined player a 25-cell weekly grid.
        assertEquals(25, data("Alex").getWeeklyGrid().getCells().size());
        // With weekendOnly on, the weekly grid is active and is created on join only on a weekend
        // day, so these asserts follow whatever today is.
        C.weekendOnly.set(true);
        run("join Bob");
        assertEquals(DailyResetManager.isWeekend(), BingoService.weeklyActive());
        assertEquals(DailyResetManager.isWeekend(), data("Bob").getWeeklyGrid().isInitialized());
        assertEquals(DailyResetManager.isWeekend(), data("Bob").isWeeklyActive());
    }

    @Test
    void rerollDrawsAnItemOffTheGridWithANewSeedEachTime() {
        boot("server");
        run("join Alex");
        ServerPlayer p = player("Alex");
        BingoPlayerData d = data("Alex");
        // The single bonus reroll is used up over the two rerolls, leaving 0.
        d.addBonusRerolls(1);
        for (int n = 0; n < 2; n++) {
            Set<ResourceLocation> before = new HashSet<>();
            d.getGrid().getCells().forEach(c -> before.add(c.getItemId()));
            // The reroll seed is rebuilt here as the day seed XOR (4 * 0x100000001L) XOR ((rerolls
            // used + bonus left) << 20). The last term changes after each reroll, so each draw
            // gets a new seed.
            long seed = DailyResetManager.daySeed(p.getUUID(), DailyResetManager.today()) ^ (4L * 0x100000001L)
                    ^ ((long) (d.getRerollsUsedToday() + d.getBonusRerolls())) << 20;
            // Drawing one cell with every current grid item excluded must give what the command
            // puts into cell 4.
            ResourceLocation expected = ProgressionEngine.generateGridForPlayer(p, d, seed, 1, before).get(0).getItemId();
            run("as Alex /bingo reroll 4");
            ResourceLocation now = d.getGrid().get(4).getItemId();
            assertEquals(expected, now, "reroll " + n);
            assertFalse(before.contains(now));
        }
        assertEquals(0, d.getBonusRerolls());
    }
}
