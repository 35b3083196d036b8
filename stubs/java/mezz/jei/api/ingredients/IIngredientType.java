// Stand-in for JEI 19's IIngredientType (mezz.jei.api.ingredients): a kind of ingredient.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
