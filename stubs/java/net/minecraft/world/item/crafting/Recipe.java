// Stand-in for Minecraft 1.21.1's Recipe (net.minecraft.world.item.crafting): a recipe's type, result and ingredient slots.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T> {
    RecipeType<?> getType();

    ItemStack getResultItem(HolderLookup.Provider registries);

    /** One entry per filled slot (the host keeps no empty grid slots). */
    List<Ingredient> getIngredients();
}
