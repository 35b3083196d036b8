package fr.evbeno.dailybingo.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only wiring, called by {@link fr.evbeno.dailybingo.DailyBingo} on the client dist only.
 */
public final class ClientBootstrap {

    private ClientBootstrap() {}

    /**
     * Takes the mod event bus. Game-bus handlers go on NeoForge.EVENT_BUS instead, because the two
     * buses carry different events.
     */
    public static void init(IEventBus modBus) {
        // Key mapping and HUD layer are registered on the mod bus.
        modBus.addListener(KeyBindings::register);
        modBus.addListener(BingoHud::registerOverlays);
        // ClientEvents carries static @SubscribeEvent methods for the game bus.
        NeoForge.EVENT_BUS.register(ClientEvents.class);
    }
}
