package fr.evbeno.dailybingo.client;

import fr.evbeno.dailybingo.HostSupport;
import fr.evbeno.dailybingo.core.BingoPlayerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

/** Client-mode helpers; positions come from BingoScreen's layout at the 427x240 GUI with a 3x3 daily grid. */
abstract class ClientSupport extends HostSupport {

    @BeforeEach
    void freshClient() {
        ClientBingoState.set(null); // a fresh client JVM has no state
    }

    /**
     * The centre of tab t while the active tab's content is h high (daily n x n: 22n+34; weekly off: 52;
     * rewards, m rows: 16m+12; stats: 102): the panel is 50+h high, centred 12 px low, tabs 20 px above it.
     */
    static String tab(int t, int h) {
        // Example: tab(1, 100) gives x = 174+26 = 200 and y = (190-100)/2+4 = 49.
        return (174 + 26 * t) + " " + ((190 - h) / 2 + 4);
    }

    /** The centre of cell i of an n x n grid whose top-left slot is at (left, top). */
    static String cell(int i, int n, int left, int top) {
        // Slots are 22 apart and +9 reaches a slot's centre. Example: cell 4 of 3x3 at (182, 101)
        // is (213, 132).
        return (left + 9 + 22 * (i % n)) + " " + (top + 9 + 22 * (i / n));
    }

    static String cell(int i) {
        return cell(i, 3, 182, 101);
    }

    static BingoPlayerData state() {
        return ClientBingoState.get();
    }

    static String item(int i) {
        return state().getGrid().get(i).getItemId().toString();
    }

    /** Runs the lines, then draws a frame; returns everything printed. */
    List<String> shot(String... lines) {
        List<String> all = new ArrayList<>(Arrays.asList(lines));
        // The shot line goes last so the frame shows the effect of every earlier line.
        all.add("shot " + gameDir.resolve("shot.png"));
        return run(all.toArray(new String[0]));
    }
}
