/*
 * Checks when the HUD hides, how the daily and weekly countdowns are formatted and what they show
 * for an unknown reset zone, and how solo mode scores each cell and line once and then regenerates
 * on a new date while keeping lifetime XP.
 */
package fr.evbeno.dailybingo.client;

import static org.junit.jupiter.api.Assertions.*;

import fr.evbeno.dailybingo.BingoConfig;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HudAndSoloRulesTest extends ClientSupport {

    static long count(List<String> out, String sound) {
        // This is a prefix match with no trailing space, so every sound whose id starts with the
        // name is counted.
        return out.stream().filter(l -> l.startsWith("[sound] dailybingo:" + sound)).count();
    }

    /** The value of the first shot line matching the pattern. */
    static String match(List<String> out, String regex) {
        // matches anchors the whole line after "[shot] ", substring(7) drops that prefix, and
        // orElseThrow fails the test when nothing matches.
        return out.stream().filter(l -> l.matches("\\[shot\\] " + regex)).map(l -> l.substring(7)).findFirst().orElseThrow();
    }

    @Test
    void hudHideConditions() {
        boot("client");
        run("tick");
        assertTrue(shot().contains("[shot] Bingo 0/9"));
        BingoConfig.CLIENT.showTimer.set(false);
        List<String> out = shot();
        // With the timer off, no ":" appears at all, so the countdown is gone.
        assertTrue(out.contains("[shot] Bingo 0/9") && !has(out, ":"));
        BingoConfig.CLIENT.enableHud.set(false);
        assertFalse(has(shot(), "Bingo"));
        BingoConfig.CLIENT.enableHud.set(true);
        // F1 toggles the HUD: the first press hides it and the second shows it again.
        assertFalse(has(shot("key F1"), "Bingo"));
        assertTrue(has(shot("key F1"), "Bingo 0/9"));
        out = shot("key B", "tick 2");
        assertTrue(out.contains("[screen] BingoScreen") && !has(out, "Bingo 0/9"));
        run("esc");
        for (int i = 0; i < 8; i++) run("/give Dev " + item(i), "tick");
        assertTrue(shot().contains("[shot] Bingo 8/9"));
        run("/give Dev " + item(8), "tick");
        assertTrue(state().isCompletedToday());
        // Once the day's bingo is complete the HUD is hidden.
        assertFalse(has(shot(), "Bingo"));
    }

    @Test
    void countdownFormatsAndPlaceholders() {
        boot("client");
        // With the weekly grid disabled, the weekly tab shows a waiting message and its content is
        // 52 high.
        run("tick", "/bingo admin config weeklyenabled false", "key B", "tick 2");
        ZoneId zone = ZoneId.of(BingoConfig.COMMON.resetZone.get());
        ZonedDateTime now = ZonedDateTime.now(zone);
        String[] t = match(shot(), "\\d\\d:\\d\\d:\\d\\d").split(":");
        // The expected seconds until the next midnight in the reset zone, allowing 5 seconds of
        // drift.
        long left = Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay(zone)).toSeconds();
        long shown = Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60 + Long.parseLong(t[2]);
        assertTrue(Math.abs(left - shown) <= 5, left + " vs " + shown);

        List<String> out = shot("click " + tab(1, 100));
        assertTrue(out.contains("[shot] Le méga-bingo hebdo arrive le week-end !"));
        String[] w = match(out, "\\d+j \\d\\dh \\d\\dm").split("\\D+");
        now = ZonedDateTime.now(zone);
        // Days until Saturday are (6 - weekday + 7) % 7. On a Wednesday this is (6-3+7)%7 = 3; on
        // Saturday it is 0, which means the next Saturday, 7 days later.
        int days = (DayOfWeek.SATURDAY.getValue() - now.getDayOfWeek().getValue() + 7) % 7;
        LocalDate sat = now.toLocalDate().plusDays(days == 0 ? 7 : days);
        long mins = Duration.between(now, sat.atStartOfDay(zone)).toMinutes();
        // "Nj HHh MMm" converts to minutes as N*1440 + H*60 + M.
        long shownMins = Long.parseLong(w[0]) * 1440 + Long.parseLong(w[1]) * 60 + Long.parseLong(w[2]);
        assertTrue(Math.abs(mins - shownMins) <= 1, mins + " vs " + shownMins);

        // With an unknown zone, the weekly countdown shows "--" and the daily one shows
        // "--:--:--", both in the screen (reached through tab(0, 52)) and on the HUD after esc.
        BingoConfig.COMMON.resetZone.set("Not/AZone");
        assertTrue(shot().contains("[shot] --"));
        assertTrue(shot("click " + tab(0, 52)).contains("[shot] --:--:--"));
        assertTrue(shot("esc").contains("[shot] --:--:--"));
        // Config values are static, so the zone is restored for later tests.
        BingoConfig.COMMON.resetZone.set(zone.getId());
    }

    @Test
    void soloScoresEachThingOnceAndANewDayRegeneratesKeepingXp() {
        boot("client", "--server-without-mod");
        BingoConfig.COMMON.resetZone.set("Pacific/Pago_Pago"); // UTC-11
        run("key B", "tick", "esc");
        run("/give Dev " + item(0));
        List<String> out = new ArrayList<>();
        // Solo scoring fires on a 20-tick cycle, so the loop waits up to 20 ticks for the first
        // output.
        for (int i = 0; i < 20 && out.isEmpty(); i++) out.addAll(run("tick"));
        // The first checked cell plays pitch 1.04 and adds 25 XP.
        assertEquals(List.of("[sound] dailybingo:cell_check 1.04"), out);
        assertEquals(25, state().getLifetimeXp());

        run("/give Dev " + item(1), "/give Dev " + item(2));
        // Both cells and the completed first row are scored together on the 20th tick: 25 + 2*25 +
        // 75 = 150.
        assertTrue(run("tick 19").isEmpty());
        out = run("tick");
        assertEquals(List.of("[sound] dailybingo:cell_check 1.08", "[sound] dailybingo:cell_check 1.12",
                "[sound] dailybingo:line_complete 1.00"), out);
        assertEquals(150, state().getLifetimeXp());
        // A further cycle scores nothing twice.
        assertTrue(run("tick 20").isEmpty());

        for (int i = 3; i < 9; i++) run("/give Dev " + item(i));
        out = run("tick 20");
        assertEquals(6, count(out, "cell_check"));
        assertEquals(7, count(out, "line_complete"));
        assertEquals(1, count(out, "bingo_complete"));
        // 6 cells, 7 lines and the bingo: 150 + 150 + 525 + 400 = 1225. The later ticks add
        // nothing.
        assertEquals(1225, state().getLifetimeXp());
        assertTrue(run("tick 40").isEmpty());
        assertEquals(1225, state().getLifetimeXp());
        assertEquals(1, state().getTotalBingosCompleted());

        // UTC+14 is 25 hours ahead of UTC-11, so its date always differs, and the next tick starts
        // a new day.
        BingoConfig.COMMON.resetZone.set("Pacific/Kiritimati"); // UTC+14: always another date
        run("tick");
        assertEquals(LocalDate.now(ZoneId.of("Pacific/Kiritimati")).toString(), state().getLastResetDay());
        assertTrue(state().isSoloMode());
        assertEquals(0, state().getGrid().completedCount());
        assertFalse(state().isCompletedToday());
        assertEquals(1225, state().getLifetimeXp());
        // Yesterday's finished bingo makes the streak 1, while the grid is reset and lifetime XP
        // is kept.
        assertEquals(1, state().getStreak());
    }
}
