// Stand-in for JEI 19's IRecipesGui (mezz.jei.api.runtime): JEI's recipe view.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IFocus;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);
}
