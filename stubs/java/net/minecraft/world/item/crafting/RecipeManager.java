// Stand-in for Minecraft 1.21.1's RecipeManager (net.minecraft.world.item.crafting): the recipes the server knows.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * {@code new RecipeManager()} holds the vanilla recipes of {@code host/vanilla_data.json} ("recipes", one line each:
 * {@code "<type> <result>[*count] = <slot> <slot>..."}, a slot being {@code id}, {@code #tag} or {@code a|b|#c},
 * with {@code *k} for k identical slots; ids default to {@code minecraft:}). Recipe ids are {@code minecraft:<result>}
 * for the first crafting recipe of a result, else {@code minecraft:<result>_from_<type>} (+ {@code _2}... if taken).
 * To add a recipe (e.g. a modded item's): copy {@code getRecipes()} into a list, add a
 * {@code new RecipeHolder<>(id, new DataRecipe(...))}, and pass the list to {@code replaceRecipes}.
 */
public class RecipeManager {
    private static final Map<String, RecipeType<?>> TYPES = Map.of(
            "crafting", RecipeType.CRAFTING, "smelting", RecipeType.SMELTING, "blasting", RecipeType.BLASTING,
            "smoking", RecipeType.SMOKING, "campfire_cooking", RecipeType.CAMPFIRE_COOKING,
            "stonecutting", RecipeType.STONECUTTING, "smithing", RecipeType.SMITHING);

    private final Map<ResourceLocation, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public RecipeManager() {
        for (JsonElement e : BuiltInRegistries.readVanillaData().getAsJsonArray("recipes")) {
            add(parse(e.getAsString()));
        }
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(recipes.values());
    }

    /** Replaces every recipe with these (as a datapack reload would). */
    public void replaceRecipes(Iterable<RecipeHolder<?>> holders) {
        recipes.clear();
        for (RecipeHolder<?> h : holders) add(h);
    }

    private void add(RecipeHolder<?> holder) {
        // A repeated id replaces the earlier recipe without error. Minecraft's replaceRecipes
        // builds immutable maps and throws on a duplicate id.
        recipes.put(holder.id(), holder);
    }

    private RecipeHolder<?> parse(String line) {
        String[] sides = line.split("=", 2);
        String[] head = sides[0].trim().split("\\s+");
        RecipeType<?> type = TYPES.get(head[0]);
        if (type == null || head.length != 2 || sides.length != 2) throw new IllegalArgumentException("bad recipe line: " + line);
        String[] result = head[1].split("\\*");
        Item out = item(result[0]);
        int count = result.length > 1 ? Integer.parseInt(result[1]) : 1;

        List<Ingredient> slots = new ArrayList<>();
        for (String slot : sides[1].trim().split("\\s+")) {
            String[] parts = slot.split("\\*");
            List<Item> candidates = new ArrayList<>();
            for (String alt : parts[0].split("\\|")) {
                if (alt.startsWith("#")) {
                    BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, id(alt.substring(1))))
                            .ifPresent(tag -> { for (Holder<Item> h : tag) candidates.add(h.value()); });
                } else {
                    candidates.add(item(alt));
                }
            }
            Ingredient ingredient = Ingredient.of(candidates.toArray(new Item[0]));
            int k = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            for (int i = 0; i < k; i++) slots.add(ingredient);
        }

        String path = id(result[0]).getPath();
        String base = type == RecipeType.CRAFTING ? path : path + "_from_" + head[0];
        ResourceLocation rid = ResourceLocation.fromNamespaceAndPath("minecraft", base);
        for (int n = 2; recipes.containsKey(rid); n++) {
            rid = ResourceLocation.fromNamespaceAndPath("minecraft", base + "_" + n);
        }
        return new RecipeHolder<>(rid, new DataRecipe(type, new ItemStack(out, count), slots));
    }

    private static ResourceLocation id(String s) {
        return s.contains(":") ? ResourceLocation.parse(s) : ResourceLocation.fromNamespaceAndPath("minecraft", s);
    }

    private static Item item(String s) {
        return BuiltInRegistries.ITEM.get(id(s));
    }
}
