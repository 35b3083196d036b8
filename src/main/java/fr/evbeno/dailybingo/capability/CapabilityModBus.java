/*
 * Registers the per-player Bingo data type as a Forge capability on the mod event bus during
 * startup.
 */
package fr.evbeno.dailybingo.capability;

import fr.evbeno.dailybingo.core.BingoPlayerData;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Mod-bus capability registration. */
@Mod.EventBusSubscriber(modid = "dailybingo", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CapabilityModBus {

    private CapabilityModBus() { }

    @SubscribeEvent
    public static void register(RegisterCapabilitiesEvent event) {
        // Without this registration the BINGO token stays unregistered, so capability lookups on
        // players come back empty.
        event.register(BingoPlayerData.class);
    }
}
