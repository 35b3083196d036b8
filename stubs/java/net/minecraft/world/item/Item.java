// Stand-in for Minecraft 1.21.1's Item (net.minecraft.world.item): a registered item kind with its rarity.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A test makes a modded item with {@code new Item(new Item.Properties())} and registers it with {@code Registry.register}. */
public class Item {
    private final Rarity rarity;

    public Item(Properties properties) {
        this.rarity = properties.rarity;
    }

    Rarity rarity() {
        return rarity;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "unregistered item" : id.getPath();
    }

    public static class Properties {
        private Rarity rarity = Rarity.COMMON;

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }

    /** What a tooltip is built against; the host's tooltips do not use it. */
    public interface TooltipContext {
        static TooltipContext of(Level level) {
            return new TooltipContext() {
            };
        }
    }
}
