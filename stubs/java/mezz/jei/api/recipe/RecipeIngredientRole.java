// Stand-in for JEI 19's RecipeIngredientRole (mezz.jei.api.recipe): the part an ingredient plays in a recipe.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
