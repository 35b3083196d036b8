// Stand-in for Minecraft 1.21.1's Ingredient (net.minecraft.world.item.crafting): one recipe slot and the items that fit it.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).filter(s -> !s.isEmpty()).toArray(ItemStack[]::new));
    }

    public boolean isEmpty() {
        return items.length == 0;
    }

    public ItemStack[] getItems() {
        return items.clone();
    }
}
