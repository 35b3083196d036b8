// Host-only (not JEI API): the stand-in host's JEI runtime, whose recipes GUI prints what it is asked to show.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Launcher;

public final class HostJeiRuntime implements IJeiRuntime, IJeiHelpers, IFocusFactory, IRecipesGui {

    private record Focus<V>(RecipeIngredientRole role, V value) implements IFocus<V> {}

    @Override
    public IRecipesGui getRecipesGui() {
        return this;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IFocusFactory getFocusFactory() {
        return this;
    }

    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
        // The ingredient type is dropped and the focus keeps only the role and the value, while
        // JEI's factory builds a typed ingredient from the type it is given.
        return new Focus<>(role, ingredient);
    }

    /** Prints {@code [jei] show <role> <item id>}. */
    @Override
    public <V> void show(IFocus<V> focus) {
        Focus<V> f = (Focus<V>) focus;
        Object v = f.value();
        String what = v instanceof ItemStack s ? String.valueOf(BuiltInRegistries.ITEM.getKey(s.getItem())) : String.valueOf(v);
        Launcher.print("[jei] show " + f.role() + " " + what);
    }
}
