// Stand-in for Minecraft 1.21.1's Items (net.minecraft.world.item): the item constants the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Looked up in BuiltInRegistries.ITEM, which is filled from host/vanilla_data.json on first use. */
public final class Items {
    public static final Item AIR = get("air");
    public static final Item CRAFTING_TABLE = get("crafting_table");
    public static final Item CLOCK = get("clock");
    public static final Item CHEST = get("chest");
    public static final Item BOOK = get("book");

    private Items() {
    }

    private static Item get(String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        // Unlike Minecraft's Items, a missing id here makes this class fail to initialise.
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalStateException("vanilla data lacks " + id);
        return BuiltInRegistries.ITEM.get(id);
    }
}
