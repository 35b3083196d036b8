/*
 * Shows at most one toast per Kind through show: if a toast for that kind is already on screen,
 * show swaps its icon and texts; otherwise it queues a new toast. Each toast's duration is fixed
 * when it is created. Drawing restarts the timer whenever the content has changed, so an update
 * shows the new text for a full duration again.
 */
package fr.evbeno.dailybingo.client;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.client.ui.Ui;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

/** Client toast: panel, slot with item icon, title and subtitle. */
public final class BingoToast implements class_368 {
    /**
     * Fixed size, reported through method_29049 and method_29050 and also used as the panel bounds
     * when drawing.
     */
    private static final int W = 160, H = 32;

    /** One toast per category: repeats update the existing toast in place. */
    public enum Kind { CELL, BINGO, LEVEL }

    private final Kind kind;
    private class_1799 icon;
    private class_2561 title;
    private class_2561 subtitle;
    private final long duration;
    /**
     * Both fields start the timer: the first draw sees changed as true and records that frame's
     * time in shownAt, replacing the -1.
     */
    private long shownAt = -1;
    private boolean changed = true;

    private BingoToast(Kind kind, class_1799 icon, class_2561 title, class_2561 subtitle, long duration) {
        this.kind = kind;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.duration = duration;
    }

    public static void show(Kind kind, class_1799 icon, class_2561 title, class_2561 subtitle) {
        // When toasts are turned off in the client config, nothing is queued or updated.
        if (!BingoConfig.CLIENT.enableToasts.get()) return;
        class_374 toasts = class_310.method_1551().method_1566();
        // The lookup matches on class and on the token from method_1987, which is the kind, so
        // CELL and LEVEL toasts never replace each other.
        BingoToast existing = toasts.method_1997(BingoToast.class, kind);
        if (existing != null) {
            existing.icon = icon;
            existing.title = title;
            existing.subtitle = subtitle;
            // Setting changed makes the next draw restart the timer, so a repeated cell toast
            // stays up instead of expiring on its old start time.
            existing.changed = true;
        } else {
            // CELL toasts get 3 500 and every other kind 6 000. An updated toast keeps the
            // duration it got when it was created.
            long duration = kind == Kind.CELL ? 3_500 : 6_000;
            toasts.method_1999(new BingoToast(kind, icon, title, subtitle, duration));
        }
    }

    @Override
    public Object method_1987() { return kind; }

    @Override
    public int method_29049() { return W; }

    @Override
    public int method_29050() { return H; }

    @Override
    public class_368.class_369 method_1986(class_332 g, class_374 component, long time) {
        // Time is counted from the latest change, not from when the toast was first queued.
        if (changed) { shownAt = time; changed = false; }
        Ui.panel(g, 0, 0, W, H);
        Ui.slot(g, 7, 7);
        g.method_51445(icon, 8, 8);
        class_327 font = component.method_1995().field_1772;
        Ui.label(g, font, title, 31, 7, 0xFFFFF269);
        Ui.label(g, font, subtitle, 31, 18, 0xFFD2C8F0);
        // Example: with shownAt = 1000 and duration = 3500, a draw at time 4499 returns the first
        // value and a draw at 4500 the second.
        return time - shownAt < duration ? class_368.class_369.field_2210 : class_368.class_369.field_2209;
    }
}
