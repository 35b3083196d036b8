/*
 * Applies the three kinds of server message on the client, each called with its decoded packet.
 * handleSync replaces the stored player data and marks the server as running the mod, which other
 * client code uses to choose between server and solo mode. handleFeedback maps each feedback type
 * to a UI sound, with the cell sound's pitch rising as the grid fills. handleBroadcast shows the
 * finishing player's name as a title with a subtitle in the local player's bingo language and can
 * add particles. Sounds are gated by the client config.
 */
package fr.evbeno.dailybingo.client;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.BingoI18n;
import fr.evbeno.dailybingo.client.screen.BingoScreen;
import fr.evbeno.dailybingo.network.packet.S2CBroadcastPacket;
import fr.evbeno.dailybingo.network.packet.S2CFeedbackPacket;
import fr.evbeno.dailybingo.network.packet.S2CSyncDataPacket;
import fr.evbeno.dailybingo.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/**
 * Applies server messages received on the client :
 * - Sync: update the local state (optionally open the screen).
 * - Feedback: UI sounds (CELL/LINE/BINGO/LEVEL_UP/REROLL/FIRST_FINISH).
 * - Broadcast: public title for the "first to complete", with optional fireworks.
 *
 * Feedback never depends on the open screen: works in HUD-only mode.
 */
public final class ClientPayloadHandler {

    private ClientPayloadHandler() {}

    public static void handleSync(S2CSyncDataPacket pkt) {
        // Stored before the screen is opened so the new screen reads the fresh data.
        ClientBingoState.set(pkt.getData());
        ClientBingoState.setServerHasMod(true);
        if (pkt.shouldOpenScreen()) {
            Minecraft.getInstance().setScreen(new BingoScreen());
        }
    }

    public static void handleFeedback(S2CFeedbackPacket pkt) {
        switch (pkt.getType()) {
            case CELL -> playUi(ModSounds.CELL_CHECK.get(),
                    1.0F + 0.04F * Math.min(12, completedCount()));
            case LINE -> playUi(ModSounds.LINE_COMPLETE.get(), 1.0F);
            case BINGO -> playUi(ModSounds.BINGO_COMPLETE.get(), 1.0F);
            case LEVEL_UP -> playUi(ModSounds.LEVEL_UP.get(), 1.0F);
            case REROLL -> playUi(ModSounds.REROLL.get(), 1.0F);
            // Reuses the bingo sound at a higher pitch to set it apart from a normal completion.
            case FIRST_FINISH -> playUi(ModSounds.BINGO_COMPLETE.get(), 1.2F);
            default -> {
            }
        }
    }

    public static void handleBroadcast(S2CBroadcastPacket pkt) {
        Minecraft mc = Minecraft.getInstance();
        // The subtitle uses the language of the last synced data, or French if nothing has been
        // received yet.
        String lang = ClientBingoState.hasData() ? ClientBingoState.get().getLanguage() : BingoI18n.DEFAULT_LANG;
        // Fade-in, stay and fade-out durations in ticks.
        mc.gui.setTimes(8, 70, 20);
        mc.gui.setTitle(Component.literal(pkt.getPlayerName()).withStyle(ChatFormatting.GOLD));
        // An empty key skips the subtitle; a non-empty key missing from BingoI18n would show as
        // raw key text.
        if (!pkt.getSubtitleKey().isEmpty()) {
            mc.gui.setSubtitle(BingoI18n.component(lang, pkt.getSubtitleKey()).withStyle(ChatFormatting.YELLOW));
        }

        // Simple upward firework shower around the local player (if requested).
        if (pkt.hasFireworks() && mc.player != null && mc.level != null) {
            LocalPlayer p = mc.player;
            // Sixty particles spiral around the player: the angle advances 0.32 rad each step, the
            // radius cycles every 6 steps (i = 5 gives 0.6 + 5 × 0.18 = 1.5) and the height every
            // 7, with a small outward and upward velocity.
            for (int i = 0; i < 60; i++) {
                double a = i * 0.32;
                double r = 0.6 + (i % 6) * 0.18;
                mc.level.addParticle(ParticleTypes.FIREWORK,
                        p.getX() + Math.cos(a) * r,
                        p.getY() + 1.2 + (i % 7) * 0.15,
                        p.getZ() + Math.sin(a) * r,
                        Math.cos(a) * 0.05, 0.08, Math.sin(a) * 0.05);
            }
        }
    }

    private static int completedCount() {
        // Zero when no data has been synced, so the first cell sound plays at pitch 1.0.
        return ClientBingoState.hasData() ? ClientBingoState.get().getGrid().completedCount() : 0;
    }

    private static void playUi(SoundEvent event, float pitch) {
        if (!BingoConfig.CLIENT.enableSounds.get()) return;
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(event, pitch));
    }
}
