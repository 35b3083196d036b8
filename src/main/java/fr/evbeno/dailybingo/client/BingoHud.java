/*
 * Draws a small panel in the top-right corner with the grid progress text, a progress bar and,
 * optionally, a countdown to the next midnight in the configured reset zone. The layer is
 * registered above all others and runs every frame, returning early when the HUD is disabled, the
 * GUI is hidden, there is no player, the bingo screen is open, no data has been received yet, the
 * grid is not initialized or today's bingo is complete. Its data comes from ClientBingoState.
 */
package fr.evbeno.dailybingo.client;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.BingoI18n;
import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.client.screen.BingoScreen;
import fr.evbeno.dailybingo.client.ui.Ui;
import fr.evbeno.dailybingo.core.BingoGrid;
import fr.evbeno.dailybingo.core.BingoPlayerData;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Optional compact HUD (top-right): grid progress and time until the daily reset.
 * Hidden with the F1 option. Not drawn behind the bingo screen, nor once today's bingo is done.
 */
public final class BingoHud {

    private static final int W = 92;
    private static final int H = 38;
    // Distance from the screen's top and right edges.
    private static final int MARGIN = 6;
    /**
     * Opaque ARGB colour for the progress bar fill.
     */
    private static final int XP_FILL = 0xFF5BD15B;

    private BingoHud() {}

    public static void registerOverlays(RegisterGuiLayersEvent event) {
        event.registerAboveAll(DailyBingo.rl("bingo_progress"), OVERLAY);
    }

    private static final LayeredDraw.Layer OVERLAY = (graphics, delta) -> {
        if (!BingoConfig.CLIENT.enableHud.get()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null) return;
        if (mc.screen instanceof BingoScreen) return;

        BingoPlayerData data = ClientBingoState.get();
        if (data == null) {
            return;
        }
        BingoGrid grid = data.getGrid();
        if (!grid.isInitialized() || data.isCompletedToday()) return;

        // Right-aligned: with a scaled width of 480, x = 480 - 92 - 6 = 382.
        int x = mc.getWindow().getGuiScaledWidth() - W - MARGIN;
        int y = MARGIN;

        // Background panel.
        Ui.panel(graphics, x, y, W, H);

        // Progress line (in the player's bingo language).
        Ui.label(graphics, mc.font,
                BingoI18n.component(data.getLanguage(), "hud.dailybingo.title",
                        grid.completedCount(), grid.total()),
                x + 7, y + 7, Ui.TEXT);

        // Progress bar.
        int barY = y + 19;
        // 7 + 78 + 7 = 92, so the bar keeps the same 7-pixel inset on both sides of the panel.
        int barW = 78;
        Ui.bar(graphics, x + 7, barY, barW, 6, grid.progress(), XP_FILL);

        if (BingoConfig.CLIENT.showTimer.get()) {
            Component timer = Component.literal(formatTimeRemaining());
            // Right-aligned inside the panel by subtracting the text width from its right inner
            // edge.
            Ui.label(graphics, mc.font, timer, x + W - 7 - mc.font.width(timer), y + 28, Ui.TEXT_MUTED);
        }
    };

    static String formatTimeRemaining() {
        try {
            // An invalid zone id in the config throws here and is caught, showing the placeholder
            // instead of breaking the frame.
            ZoneId zone = ZoneId.of(BingoConfig.COMMON.resetZone.get());
            ZonedDateTime now = ZonedDateTime.now(zone);
            // atStartOfDay with the zone takes daylight-saving shifts into account, so the
            // countdown matches the real local midnight.
            ZonedDateTime nextMidnight = now.toLocalDate().plusDays(1).atStartOfDay(zone);
            Duration d = Duration.between(now, nextMidnight);
            // At 22:15:30 the remaining 1 h 44 min 30 s prints as "01:44:30".
            return String.format("%02d:%02d:%02d", d.toHours(), d.toMinutesPart(), d.toSecondsPart());
        } catch (Exception e) {
            return "--:--:--";
        }
    }
}
