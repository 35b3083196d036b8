// Host class (no Minecraft counterpart): the one concrete recipe, used for every recipe of the vanilla data file and by tests.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/** e.g. {@code new DataRecipe(RecipeType.CRAFTING, new ItemStack(item), List.of(Ingredient.of(Items.BOOK)))}. */
public final class DataRecipe implements Recipe<Object> {
    private final RecipeType<?> type;
    private final ItemStack result;
    private final List<Ingredient> ingredients;

    public DataRecipe(RecipeType<?> type, ItemStack result, List<Ingredient> ingredients) {
        this.type = type;
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public List<Ingredient> getIngredients() {
        return ingredients;
    }
}
