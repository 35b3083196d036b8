// Stand-in for JEI 19's IFocusFactory (mezz.jei.api.recipe): makes recipe lookup focuses.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocusFactory {
    <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient);
}
