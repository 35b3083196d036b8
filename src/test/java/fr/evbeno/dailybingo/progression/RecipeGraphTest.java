/*
 * Adds a small set of tg: items and recipes on top of a booted server's own recipes, then checks
 * what RecipeGraph derives from them. That means the depth and operation count of each item, which
 * items are obtainable, what a seed set can craft within a number of rounds, and reachability from
 * owned ids with a shared memo. The last test hands the same server to ProgressionEngine to check
 * scores, rarity bonuses and eligibility. Each test boots afresh before graph adds the recipes.
 */
package fr.evbeno.dailybingo.progression;

import static org.junit.jupiter.api.Assertions.*;

import fr.evbeno.dailybingo.HostSupport;

import java.util.*;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A small graph of "tg:" items added to the vanilla recipes of a booted server. */
class RecipeGraphTest extends HostSupport {
    /**
     * The depth and score reported for an item with no finite recipe chain.
     */
    static final int MAX = Integer.MAX_VALUE;
    /**
     * Registered tg items by short name, so each name maps to one registered item however often it
     * is used.
     */
    final Map<String, Item> items = new HashMap<>();
    final List<RecipeHolder<?>> recipes = new ArrayList<>();
    RecipeGraph g;

    /**
     * A name with a colon is looked up as a full id. Any other name becomes a tg: item, made
     * UNCOMMON, RARE or EPIC for ru, rr and re, and COMMON otherwise.
     */
    Item i(String p) {
        if (p.contains(":")) return BuiltInRegistries.ITEM.get(ResourceLocation.parse(p));
        Rarity r = switch (p) { case "ru" -> Rarity.UNCOMMON; case "rr" -> Rarity.RARE; case "re" -> Rarity.EPIC; default -> Rarity.COMMON; };
        return items.computeIfAbsent(p, k -> Registry.register(BuiltInRegistries.ITEM,
                ResourceLocation.fromNamespaceAndPath("tg", k), new Item(new Item.Properties().rarity(r))));
    }

    void r(RecipeType<?> type, String out, String... slots) {
        List<Ingredient> ing = new ArrayList<>();
        // Each slot string is split on '|' into alternatives for one ingredient, so "d|a" is a
        // single slot accepting d or a.
        for (String s : slots) ing.add(Ingredient.of(Arrays.stream(s.split("\\|")).map(this::i).toArray(Item[]::new)));
        // Recipe ids run tg:r0, tg:r1 and so on, taken from the list size before the add, which
        // keeps each one unique.
        recipes.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("tg", "r" + recipes.size()),
                new DataRecipe(type, new ItemStack(i(out)), ing)));
    }

    @BeforeEach
    void graph() {
        boot("server");
        RecipeType<?> c = RecipeType.CRAFTING;
        // a and b get no recipe, so they sit at depth 0.
        i("a"); i("b");
        r(c, "c", "a", "b");
        r(RecipeType.SMELTING, "d", "c");
        r(c, "e", "d", "a");
        r(c, "h", "d|a");
        r(RecipeType.STONECUTTING, "s", "a");
        r(c, "f", "a", "minecraft:furnace");
        r(c, "k0", "a");
        // k1 to k6 each take two of the previous item, so operations double plus one at each step:
        // k0 = 1, k1 = 3, up to k5 = 63. k6 would reach 127 and is capped at 64.
        for (int k = 1; k <= 6; k++) r(c, "k" + k, "k" + (k - 1), "k" + (k - 1));
        // p and q need each other and have no other recipe.
        r(c, "p", "q");
        r(c, "q", "p");
        // x has two recipes, one through y (which needs x) and one from b; y comes only from x.
        r(c, "x", "y");
        r(c, "x", "b");
        r(c, "y", "x");
        // Three items, each one craft from a and differing only in rarity, so each score isolates
        // its rarity bonus.
        for (String rare : List.of("ru", "rr", "re")) r(c, rare, "a");
        // sc gets both a crafting and a stonecutting recipe; the test below shows that this makes
        // it ineligible.
        r(c, "sc", "a");
        r(RecipeType.STONECUTTING, "sc", "b");
        // The tg recipes are appended to the server's full list, so the vanilla items such as the
        // furnace keep their own recipes.
        List<RecipeHolder<?>> all = new ArrayList<>(server().getRecipeManager().getRecipes());
        all.addAll(recipes);
        server().getRecipeManager().replaceRecipes(all);
        // The graph is built after the replacement, so it sees the added recipes.
        g = new RecipeGraph();
        g.build(server());
    }

    int[] depthOps(String p) {
        return new int[]{g.depthOf(i(p)), g.craftOpsOf(i(p))};
    }

    @Test
    void depthIsDeepestSlotPlusOneAndOpsSumCappedAt64() {
        assertArrayEquals(new int[]{0, 0}, depthOps("a"));
        // Ops add up the inputs' ops plus one per recipe: c = 0 + 0 + 1 = 1, d = 1 + 1 = 2, e = 2
        // + 0 + 1 = 3.
        assertArrayEquals(new int[]{1, 1}, depthOps("c"));
        assertArrayEquals(new int[]{2, 2}, depthOps("d"), "smelting is a step");
        assertArrayEquals(new int[]{3, 3}, depthOps("e"), "depth-0 and depth-2 inputs land at 3");
        assertArrayEquals(new int[]{1, 1}, depthOps("h"), "a slot takes its shallowest candidate");
        assertArrayEquals(new int[]{0, 0}, depthOps("s"), "stonecutting adds no edge");
        assertArrayEquals(new int[]{1, 1}, depthOps("f"), "the furnace catalyst slot is dropped");
        // The doubling chain set up above: k5 sums to 63, and k6's 127 is held at 64, which is
        // also the graph's maxCraftOps.
        assertArrayEquals(new int[]{6, 63}, depthOps("k5"));
        assertArrayEquals(new int[]{7, 64}, depthOps("k6"));
        assertEquals(64, g.maxCraftOps());
        assertEquals(MAX, g.depthOf(i("p")), "a pure cycle is unobtainable");
        assertFalse(g.isObtainable(i("q")));
        // x costs 1 op by way of b, against the x-y loop, and y is one craft further, at 2.
        assertArrayEquals(new int[]{1, 1}, depthOps("x"), "the cheaper recipe wins");
        assertArrayEquals(new int[]{2, 2}, depthOps("y"));
    }

    @Test
    void craftableWithinCountsRoundsAndReachabilitySurvivesCycles() {
        // From a, b and c, round 1 makes d and x, and round 2 makes e (which needs d) and y (which
        // needs x). k3 needs a fourth round (k0, k1, k2, k3), and p's cycle never starts.
        Map<Item, Integer> two = g.craftableWithin(Set.of(i("a"), i("b"), i("c")), 2);
        assertEquals(1, two.get(i("d")));
        assertEquals(2, two.get(i("e")));
        assertEquals(2, two.get(i("y")));
        assertFalse(two.containsKey(i("c")), "seed items are never in the result");
        assertFalse(two.containsKey(i("k3")));
        assertFalse(two.containsKey(i("p")));
        // Zero rounds craft nothing.
        assertTrue(g.craftableWithin(Set.of(i("a")), 0).isEmpty());

        // Reachability follows recipes back to owned ids. p becomes reachable once q is owned, and
        // k6 from a alone. e needs a directly and through the c-d chain, so b alone is not enough.
        assertFalse(g.isReachable(i("p"), Set.of(), new HashMap<>()));
        assertTrue(g.isReachable(i("p"), Set.of("tg:q"), new HashMap<>()));
        assertFalse(g.isReachable(i("p"), Set.of("q"), new HashMap<>()), "owned ids are full ids");
        assertTrue(g.isReachable(i("k6"), Set.of("tg:a"), new HashMap<>()));
        assertFalse(g.isReachable(i("e"), Set.of("tg:b"), new HashMap<>()));
        // One memo per owned set (as generateGrid shares it): y is reachable through x <- b.
        Map<Item, Boolean> memo = new HashMap<>();
        // Resolving x meets y, whose only input is x, still being resolved. The second call,
        // sharing that memo, must still find y reachable.
        assertTrue(g.isReachable(i("x"), Set.of("tg:b"), memo));
        assertTrue(g.isReachable(i("y"), Set.of("tg:b"), memo), "false cached on a cycle hit");
    }

    @Test
    void engineScoresAddRarityBonusesScaledByTheDeepestChain() {
        ProgressionEngine.rebuild(server());
        // deepest chain 64 ops: bonuses round(7.68)=8, round(19.2)=19, round(35.2)=35
        assertEquals(1 + 8, ProgressionEngine.scoreOf(i("ru")));
        assertEquals(1 + 19, ProgressionEngine.scoreOf(i("rr")));
        assertEquals(1 + 35, ProgressionEngine.scoreOf(i("re")));
        // k6 is common, so its score is just its capped op count of 64. The bonuses in the comment
        // above are 12%, 30% and 55% of that 64.
        assertEquals(64, ProgressionEngine.scoreOf(i("k6")));
        assertEquals(64, ProgressionEngine.getMaxDepth());
        // An unobtainable item scores MAX and is never eligible.
        assertEquals(MAX, ProgressionEngine.scoreOf(i("p")));
        assertTrue(ProgressionEngine.isEligible(i("c")));
        assertFalse(ProgressionEngine.isEligible(i("a")), "depth 0");
        assertFalse(ProgressionEngine.isEligible(i("p")), "unreachable");
        assertFalse(ProgressionEngine.isEligible(i("sc")), "a stonecutter output");
    }
}
