package fr.evbeno.dailybingo.client.compat;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.world.item.ItemStack;

/**
 * Holds JEI's runtime (set by {@link BingoJeiPlugin}); only reached when JEI is loaded.
 */
public final class JeiBridge {

    /**
     * Null until JEI hands over its runtime. Null is also accepted later, and showRecipe does
     * nothing while it is null.
     */
    private static IJeiRuntime runtime;

    private JeiBridge() {}

    public static void setRuntime(IJeiRuntime value) {
        runtime = value;
    }

    /** Shows the recipes that make this stack; nothing without a runtime or with an empty stack. */
    public static void showRecipe(ItemStack stack) {
        // Read once into a local, so a setRuntime(null) between the check and the use cannot clear
        // it.
        IJeiRuntime rt = runtime;
        if (rt == null || stack == null || stack.isEmpty()) return;
        rt.getRecipesGui().show(rt.getJeiHelpers().getFocusFactory()
                .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack));
    }
}
