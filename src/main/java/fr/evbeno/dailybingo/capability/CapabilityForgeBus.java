package fr.evbeno.dailybingo.capability;

import fr.evbeno.dailybingo.DailyBingo;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge-bus capability plumbing: attaches the per-player data to players and
 * carries it over when the player entity is cloned. The {@code ResourceLocation}
 * key is the capability-attach identity, not user-facing text.
 */
@Mod.EventBusSubscriber(modid = "dailybingo")
public final class CapabilityForgeBus {

    private static final ResourceLocation KEY = DailyBingo.rl("player_data");

    private CapabilityForgeBus() { }

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the data; every other entity passes through untouched.
        if (event.getObject() instanceof Player) {
            var provider = new BingoProvider();
            event.addCapability(KEY, provider);
            // Ties the provider's lifetime to the entity, so lookups stop resolving once the
            // entity's caps are invalidated.
            event.addListener(provider::invalidate);
        }
    }

    /** Carry data from the old player entity to the new one. */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Caps on the original entity are already invalidated when it is cloned, so they are
        // revived first; without this both lookups come back empty and the data is lost.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(ModCapabilities.BINGO).ifPresent(oldData ->
                event.getEntity().getCapability(ModCapabilities.BINGO)
                        .ifPresent(newData -> newData.copyFrom(oldData)));
        // Invalidated again once the copy is done, so the old entity's capability stays unusable
        // afterwards.
        event.getOriginal().invalidateCaps();
    }
}
