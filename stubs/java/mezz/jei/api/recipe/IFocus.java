// Stand-in for JEI 19's IFocus (mezz.jei.api.recipe): an ingredient in a role, to look recipes up by.
package mezz.jei.api.recipe;

public interface IFocus<V> {
}
