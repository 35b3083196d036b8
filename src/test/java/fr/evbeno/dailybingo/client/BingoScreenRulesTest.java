/*
 * Drives the bingo screen on a booted client with scripted clicks and pointer moves. It checks
 * that tab and cell hit-testing match the drawn layout for 3x3 and 5x5 grids, when the right-click
 * reroll hint and the reroll itself are allowed, and how streak milestone config lines become
 * reward rows. Positions come from ClientSupport's tab and cell helpers, and every tab helper
 * needs the height of the tab that is active at that moment.
 */
package fr.evbeno.dailybingo.client;

import static org.junit.jupiter.api.Assertions.*;

import fr.evbeno.dailybingo.BingoConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

class BingoScreenRulesTest extends ClientSupport {

    /**
     * Reads weekly cell i from the client's synced state.
     */
    static String weekly(int i) {
        return state().getWeeklyGrid().get(i).getItemId().toString();
    }

    @Test
    void tabClicksSelectAndCellClicksHitTheDrawnIndex() {
        boot("client", "--with-jei");
        // One tick lets the client settle before the key. Two ticks after B give the open request
        // time to reach the server and the sync time to come back.
        run("tick", "/bingo admin config weekendonly false", "key B", "tick 2");
        for (int i = 0; i < 9; i++) assertTrue(run("click " + cell(i)).contains("[jei] show OUTPUT " + item(i)), "cell " + i);
        // Each point sits just outside a slot. x 201 falls in the gap after the first column,
        // whose slot starts at 182 and is centred at 191. y 95 is above the top at 101, and x 181
        // is left of the first column.
        assertFalse(has(run("click 201 106", "click 191 95", "click 181 110"), "[jei]")); // gap, above, left
        // The daily 3x3 tab is active, so its content is 22*3+34 = 100 high. The tab row is
        // centred at y (190-100)/2+4 = 49, and tab 1 is centred at x 174+26 = 200.
        List<String> out = shot("click " + tab(1, 100));
        assertTrue(out.contains("[sound] dailybingo:gui_open 1.20") && out.contains("[shot] 0 / 25 cases"));
        // The weekly 5x5 grid's top-left slot is at (160, 79). For example, cell 6 is centred at
        // (160+9+22, 79+9+22) = (191, 110).
        for (int i = 0; i < 25; i++) assertTrue(run("click " + cell(i, 5, 160, 79)).contains("[jei] show OUTPUT " + weekly(i)), "weekly " + i);
        // The weekly tab is 22*5+34 = 144 high, so the tabs move up to y (190-144)/2+4 = 27.
        assertTrue(shot("click " + tab(2, 144)).contains("[shot] +7000 XP"));
        // A rewards tab 108 high means 16m+12 = 108, which is six milestone rows under the default
        // config.
        assertTrue(shot("click " + tab(3, 108)).contains("[shot] Premiers à finir"));
        // Clicking the stats tab while it is already active plays no sound and leaves its content
        // in place.
        out = shot("click " + tab(3, 102));
        assertFalse(has(out, "[sound]"));
        assertTrue(out.contains("[shot] Premiers à finir"));
        assertTrue(shot("click " + tab(0, 102)).contains("[shot] 0 / 9 cases"));

        // After the grid size is set to 5 and the seed command is run, the daily 5x5 grid shares
        // the weekly grid's origin (160, 79). The slot origin follows grid size, not the tab.
        run("esc", "/bingo admin config gridsize 5", "/bingo admin seed Dev 7", "key B", "tick 2");
        assertEquals(25, state().getGrid().total());
        for (int i = 0; i < 25; i++) assertTrue(run("click " + cell(i, 5, 160, 79)).contains("[jei] show OUTPUT " + item(i)), "daily " + i);
    }

    @Test
    void rerollOnlyOnAnUnfinishedDailyCellOutsideSoloWithARerollLeft() {
        boot("client");
        run("tick", "/bingo admin config weekendonly false", "tick");
        // Giving item 0 completes daily cell 0, so it serves below as the finished cell.
        run("/give Dev " + item(0), "key B", "tick 2");
        String d1 = item(1), w1 = weekly(1);
        String hint = "Clic droit : relancer (1 restant)";
        assertFalse(has(shot("move " + cell(0)), "Clic droit"));
        assertTrue(shot("move " + cell(1)).contains("[shot] " + hint));
        // A right-click on a completed cell must not lead to any reroll output.
        assertFalse(has(run("click " + cell(0) + " right", "tick"), "reroll"));
        String weeklyCell = cell(1, 5, 160, 79);
        // Weekly cells never show the hint and never reroll. The asserts after this check that
        // neither grid changed.
        assertFalse(has(shot("click " + tab(1, 100), "move " + weeklyCell), "Clic droit"));
        assertFalse(has(run("click " + weeklyCell + " right", "tick"), "reroll"));
        assertEquals(d1, item(1));
        assertEquals(w1, weekly(1));

        // tab(0, 144) returns to the daily tab from the 144-high weekly tab. The single free
        // reroll then replaces item 1 with the reroll sound.
        assertTrue(run("click " + tab(0, 144), "click " + cell(1) + " right", "tick").contains("[sound] dailybingo:reroll 1.00"));
        assertNotEquals(d1, item(1));
        String d2 = item(2);
        // With the free reroll used, cell 2 shows no hint, and a right-click changes nothing and
        // prints no "Plus de relance" message.
        assertFalse(has(shot("move " + cell(2)), "Clic droit"));
        List<String> out = run("click " + cell(2) + " right", "tick");
        assertFalse(has(out, "reroll") || has(out, "Plus de relance"));
        assertEquals(d2, item(2));
        // One bonus reroll from giverolls brings the hint back. Spending it brings the bonus count
        // back to 0.
        assertTrue(shot("/bingo admin giverolls Dev 1", "tick", "move " + cell(2)).contains("[shot] " + hint));
        run("click " + cell(2) + " right", "tick");
        assertNotEquals(d2, item(2));
        assertEquals(0, data("Dev").getBonusRerolls());

        run("stop");
        // Booting against a server without the mod puts the client in solo mode, where rerolls are
        // neither hinted nor performed.
        boot("client", "--server-without-mod");
        run("key B", "tick");
        String s1 = item(1);
        assertTrue(state().isSoloMode());
        assertFalse(has(shot("move " + cell(1)), "Clic droit"));
        assertFalse(has(run("click " + cell(1) + " right", "tick"), "reroll"));
        assertEquals(s1, item(1));
    }

    @Test
    void milestoneRowsParsedSortedAndMalformedSkipped() {
        boot("client");
        // Entries have the form days:xp, with spaces around the parts trimmed. "bad", ":5", "3:x"
        // and "5" are skipped, and the rest are sorted by days as 3, 7, 14.
        BingoConfig.COMMON.streakMilestones.set(List.of("14:700", " 7 : 300", "bad", ":5", "3:x", "3:100", "5"));
        run("tick", "key B", "tick 2");
        List<String> out = shot("click " + tab(2, 100), "move 200 145");
        // substring(7) strips the "[shot] " prefix. The trailing "7 jours" and streak line come
        // from hovering at 200 145.
        assertEquals(List.of("3 jours", "+100 XP", "7 jours", "+300 XP", "14 jours", "+700 XP", "7 jours", "Série actuelle: 0 / 7"),
                out.stream().filter(l -> l.contains(" jours") || l.contains("XP") || l.contains("Série"))
                        .map(l -> l.substring(7)).toList());
        // When every entry is malformed, only the heading is drawn and there are no day rows.
        BingoConfig.COMMON.streakMilestones.set(List.of("x", "1:"));
        out = shot();
        assertTrue(out.contains("[shot] Paliers de série"));
        assertFalse(has(out, "jours"));
    }
}
