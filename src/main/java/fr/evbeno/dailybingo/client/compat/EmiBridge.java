package fr.evbeno.dailybingo.client.compat;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.stack.EmiStack;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;

/**
 * Shows a recipe in EMI. EMI is optional, so every reference to its API lives
 * in a nested class that is only resolved when it is actually used.
 */
public final class EmiBridge {

    private EmiBridge() {}

    public static boolean isPresent() {
        return FabricLoader.getInstance().isModLoaded("emi");
    }

    /** Open EMI's recipe view for this item; null or empty stacks, or no EMI, are ignored. */
    public static void showRecipe(class_1799 stack) {
        if (stack == null || stack.method_7960()) return;
        // isPresent() comes first: without EMI loaded, resolving Impl would fail with
        // NoClassDefFoundError instead of returning quietly.
        if (!isPresent()) return;
        Impl.show(stack);
    }

    /** Holds the EMI references so they are only linked on first use. */
    private static final class Impl {
        /**
         * Only this method names EMI types, so this class loads without EMI as long as show() is
         * never reached.
         */
        static void show(class_1799 stack) {
            EmiApi.displayRecipes(EmiStack.of(stack));
        }
    }
}
