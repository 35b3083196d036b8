// Stand-in for Minecraft 1.21.1's RecipeType (net.minecraft.world.item.crafting): the kinds of recipes.
package net.minecraft.world.item.crafting;

/**
 * Fixed constants of a closed class here; Minecraft's RecipeType is an interface, and mods
 * register more.
 */
public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<Recipe<?>> CRAFTING = new RecipeType<>("minecraft:crafting");
    public static final RecipeType<Recipe<?>> SMELTING = new RecipeType<>("minecraft:smelting");
    public static final RecipeType<Recipe<?>> BLASTING = new RecipeType<>("minecraft:blasting");
    public static final RecipeType<Recipe<?>> SMOKING = new RecipeType<>("minecraft:smoking");
    public static final RecipeType<Recipe<?>> CAMPFIRE_COOKING = new RecipeType<>("minecraft:campfire_cooking");
    public static final RecipeType<Recipe<?>> STONECUTTING = new RecipeType<>("minecraft:stonecutting");
    public static final RecipeType<Recipe<?>> SMITHING = new RecipeType<>("minecraft:smithing");

    private final String id;

    private RecipeType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
