package fr.evbeno.dailybingo.client;

import fr.evbeno.dailybingo.client.screen.BingoScreen;
import fr.evbeno.dailybingo.network.BingoNetwork;
import fr.evbeno.dailybingo.network.packet.C2SOpenRequestPacket;
import fr.evbeno.dailybingo.network.packet.S2CSyncDataPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client game events: solo ticking and opening the bingo with the key binding.
 */
public final class ClientEvents {

    private ClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs before the key check so solo ticking continues while no key mapping exists.
        SoloManager.clientTick();

        // Null until key mappings have been registered.
        if (KeyBindings.openBingo == null) return;
        // Drains every queued press; the screen check in requestOpen stops extra presses from
        // stacking screens.
        while (KeyBindings.openBingo.consumeClick()) {
            requestOpen();
        }
    }

    /** Opens the bingo: server request if the mod is present, local screen in solo mode. */
    public static void requestOpen() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        // Already in a screen: don't stack another one.
        if (mc.screen != null) return;

        if (isServerBingoAware()) {
            // The server answers with a sync packet that opens the screen, so nothing is shown
            // locally here.
            BingoNetwork.toServer(C2SOpenRequestPacket.INSTANCE);
        } else {
            // Solo data must exist before the screen is built, since the screen reads
            // ClientBingoState.
            SoloManager.ensureData();
            mc.setScreen(new BingoScreen());
        }
    }

    /** True if the connected server knows this mod's channels. */
    public static boolean isServerBingoAware() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return false;
        try {
            // Probes for the sync channel rather than relying on serverHasMod, so it works before
            // any packet has arrived.
            return mc.getConnection().hasChannel(S2CSyncDataPacket.TYPE);
        } catch (Throwable t) {
            // Any failure of the probe is treated as a server without the mod, which selects solo
            // mode.
            return false;
        }
    }
}
