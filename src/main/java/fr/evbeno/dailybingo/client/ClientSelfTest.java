/*
 * Runs a scripted tour, one step at a time, from onTick, which must be called every client tick.
 * Step 0 waits 40 ticks on the title screen, installs sample data and opens BingoScreen. Each
 * later step waits 15 ticks, then takes a screenshot and switches to the next tab. Step 4 returns
 * to the title screen and queues two toasts, and step 5 captures them and stops the client. All
 * progress lives in the static step and tick counters, which next resets together.
 */
package fr.evbeno.dailybingo.client;

import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.client.screen.BingoScreen;
import fr.evbeno.dailybingo.core.BingoCell;
import fr.evbeno.dailybingo.core.BingoGrid;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.core.Difficulty;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_442;
import net.minecraft.class_7923;

/**
 * -Ddailybingo.selftest=true dev driver: opens the bingo screen on the title screen with sample
 * data, walks its tabs and then shows toasts, taking a screenshot at each step
 * (screenshots/dailybingo_*.png), then stops the client.
 */
public final class ClientSelfTest {
    private static int tick = 0;
    private static int step = 0; // 0 waiting title / 1 daily / 2 weekly / 3 rewards / 4 stats / 5 toasts / 6+ done

    private ClientSelfTest() {}

    /**
     * Boolean.getBoolean is true only when the system property is the string "true", ignoring
     * case.
     */
    public static boolean enabled() {
        return Boolean.getBoolean("dailybingo.selftest");
    }

    static void onTick(class_310 mc) {
        if (step == 0) {
            // Step 0 waits only while the current screen is a class_442 and method_18506 returns
            // null. Otherwise tick is not advanced.
            if (mc.field_1755 instanceof class_442 && mc.method_18506() == null) {
                if (++tick < 40) return;
                ClientBingoState.set(sample());
                ClientBingoState.setServerHasMod(true);
                mc.method_1507(new BingoScreen());
                next();
            }
            return;
        }
        // Each step from 1 onward waits 15 ticks after the previous step before acting.
        if (++tick < 15) return;
        switch (step) {
            case 1 -> shot(mc, "dailybingo_1_daily.png", 1);
            case 2 -> shot(mc, "dailybingo_2_weekly.png", 2);
            case 3 -> shot(mc, "dailybingo_3_rewards.png", 3);
            case 4 -> {
                // Passing -1 skips the tab switch, because the screen is replaced on the next
                // line.
                shot(mc, "dailybingo_4_stats.png", -1);
                mc.method_1507(new class_442());
                // The two toasts use different kinds, so both are shown instead of one updating
                // the other.
                BingoToast.show(BingoToast.Kind.CELL, new class_1799(class_1802.field_8403),
                        class_2561.method_43470("Iron Pickaxe"), class_2561.method_43470("Case validée  4 / 9"));
                BingoToast.show(BingoToast.Kind.LEVEL, new class_1799(class_1802.field_8287),
                        class_2561.method_43470("Niveau 8"), class_2561.method_43470("Niveau de bingo atteint"));
            }
            case 5 -> {
                class_318.method_22690(mc.field_1697, "dailybingo_5_toasts.png", mc.method_1522(), m -> {});
                DailyBingo.LOGGER.info("[selftest] client screenshots written");
                mc.method_1592();
            }
            // Steps 6 and above do nothing, but next still runs, so step keeps growing every 15
            // ticks.
            default -> {}
        }
        next();
    }

    private static void shot(class_310 mc, String name, int nextTab) {
        class_318.method_22690(mc.field_1697, name, mc.method_1522(), m -> {});
        // The screenshot shows the current tab, and the switch prepares the next step. For
        // example, step 1 captures the daily tab and then opens tab 1.
        if (nextTab >= 0 && mc.field_1755 instanceof BingoScreen screen) screen.openTab(nextTab);
    }

    private static void next() {
        step++;
        tick = 0;
    }

    private static BingoPlayerData sample() {
        BingoPlayerData d = new BingoPlayerData();
        d.addXp(900);
        d.setStreak(4);
        d.claimMilestone(3);
        d.setLastResetDay("2026-10-05");
        class_1792[] daily = {
                class_1802.field_8403, class_1802.field_8536, class_1802.field_8463, class_1802.field_16539,
                class_1802.field_8255, class_1802.field_17534, class_1802.field_8802, class_1802.field_8239,
                class_1802.field_8657 };
        // A 3×3 grid with four cells completed, which matches the "4 / 9" subtitle of the sample
        // cell toast.
        d.setGrid(grid(daily, new boolean[] { true, true, false, true, false, false, true, false, false }));
        List<class_1792> pool = new ArrayList<>();
        // The pool holds the first 400 registry items other than class_1802.field_8162. The
        // largest index used below is 37 + 24×13 = 349, so the pool needs at least 350 entries.
        for (class_1792 it : class_7923.field_41178) {
            if (it != class_1802.field_8162 && pool.size() < 400) pool.add(it);
        }
        class_1792[] weekly = new class_1792[25];
        boolean[] done = new boolean[25];
        for (int i = 0; i < 25; i++) {
            weekly[i] = pool.get(37 + i * 13);
            // Cells 0, 4, 8, 12, 16, 20 and 24 are completed, which is 7 of the 25.
            done[i] = i % 4 == 0;
        }
        d.setWeeklyGrid(grid(weekly, done));
        d.setWeeklyId("2026-W41");
        d.setWeeklyActive(true);
        return d;
    }

    private static BingoGrid grid(class_1792[] items, boolean[] done) {
        // The side length comes from the item count: 9 gives 3 and 25 gives 5. Counts that are not
        // perfect squares are rounded.
        int n = (int) Math.round(Math.sqrt(items.length));
        BingoGrid g = new BingoGrid(n, 1L);
        List<BingoCell> cells = new ArrayList<>();
        Difficulty[] diffs = Difficulty.values();
        for (int i = 0; i < items.length; i++) {
            // Difficulties are assigned by cycling through Difficulty.values() in declaration
            // order, by cell index.
            BingoCell c = new BingoCell(class_7923.field_41178.method_10221(items[i]), 1, diffs[i % diffs.length]);
            c.setCompleted(done[i]);
            cells.add(c);
        }
        g.setCells(cells);
        return g;
    }
}
