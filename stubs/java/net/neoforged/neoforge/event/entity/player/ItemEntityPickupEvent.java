// Stand-in for NeoForge 21.1's ItemEntityPickupEvent (net.neoforged.neoforge.event.entity.player): a player picked up a dropped item.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;

    protected ItemEntityPickupEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** Posted after the items went into the player's inventory; the original stack is the one before pickup. */
    public static class Post extends ItemEntityPickupEvent {
        private final ItemStack originalStack;

        public Post(Player player, ItemStack originalStack) {
            super(player);
            this.originalStack = originalStack;
        }

        public ItemStack getOriginalStack() {
            return originalStack;
        }
    }
}
