/*
 * Builds a recipe graph from the server's crafting and cooking recipes and answers reachability
 * and difficulty questions about items. build compiles each recipe into ingredient slots of
 * alternative items, with denylisted catalysts removed. It then computes a minimum chain depth per
 * item by repeated relaxation, and a crafting-operation estimate in increasing depth order. The
 * results replace the fields wholesale, and the query methods read them. craftableWithin and
 * isReachable walk the same compiled recipes, so before the first build every query sees empty
 * data.
 */
package fr.evbeno.dailybingo.progression;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.DailyBingo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Recipe graph with reachability / difficulty analysis.
 *
 * <p>Built from the server's recipes ({@link #build}). It computes a fixed-point "depth" (min
 * recipe-chain steps to obtain each item from the items that have no recipe) and a "craft-ops"
 * count (capped estimate of the crafting operations needed for an item).
 *
 * <p>Items listed in the catalyst denylist are stripped from the ingredient candidates before any
 * depth calculation, so cost and reachability operate on the remaining materials.
 */
public final class RecipeGraph {

    /**
     * Upper bound on full relaxation passes in build; the loop also stops earlier on the first
     * pass that changes nothing.
     */
    private static final int MAX_ITERATIONS = 256;
    /**
     * Ceiling applied to each item's craft-ops value, so deep chains saturate at 64.
     */
    private static final int OPS_CAP = 64;

    /**
     * Holds finite depths only; unobtainable items are absent rather than stored as MAX_VALUE.
     */
    private Map<Item, Integer> depthByItem  = Collections.emptyMap();
    private Set<Item>          obtainable   = Collections.emptySet();
    private int                maxFiniteDepth = 0;

    private Map<Item, Integer> craftOpsByItem = Collections.emptyMap();
    /**
     * Starts at 1 and build never lowers it below 1.
     */
    private int                maxCraftOps    = 1;

    /**
     * One output can map to several compiled recipes, and any one of them is enough to make it.
     */
    private Map<Item, List<CompiledRecipe>> recipesByOutput = Collections.emptyMap();

    /**
     * Each slot array lists interchangeable candidates. Slots whose candidates were all filtered
     * out are not stored, so a recipe can end up with no slots at all.
     */
    private static final class CompiledRecipe {
        final Item output;
        final List<Item[]> slots;
        CompiledRecipe(Item output, List<Item[]> slots) { this.output = output; this.slots = slots; }
    }

    /** Builds (or rebuilds) the graph and the craft-op weights from the live server recipes. */
    public void build(MinecraftServer server) {
        long start = System.currentTimeMillis();
        RegistryAccess.Frozen frozen = server.registryAccess();

        // Resolved once per build, so changes to the denylist take effect on the next rebuild.
        Set<Item> catalysts = resolveCatalysts();

        Map<Item, List<CompiledRecipe>> recipesByOutput = new HashMap<>();
        int recipeCount = 0;
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            Recipe<?> recipe = holder.value();
            // Recipe types outside the five accepted ones, such as stonecutting, never enter the
            // graph.
            if (!isHandCraftType(recipe.getType())) continue;

            ItemStack resultStack;
            // A recipe whose result cannot be computed is skipped instead of aborting the whole
            // build.
            try {
                resultStack = recipe.getResultItem(frozen);
            } catch (Exception e) {
                continue;
            }
            if (resultStack == null || resultStack.isEmpty()) continue;
            Item output = resultStack.getItem();

            List<Item[]> slots = new ArrayList<>();
            for (Ingredient ingredient : recipe.getIngredients()) {
                if (ingredient == null || ingredient.isEmpty()) continue;
                List<Item> candidates = new ArrayList<>();
                for (ItemStack stack : ingredient.getItems()) {
                    if (stack == null || stack.isEmpty()) continue;
                    Item item = stack.getItem();
                    // A catalyst is dropped as a candidate. If a slot held only catalysts, the
                    // whole slot is dropped at the next check, so that slot costs nothing rather
                    // than blocking the recipe.
                    if (catalysts.contains(item)) continue;
                    candidates.add(item);
                }
                if (candidates.isEmpty()) continue;
                slots.add(candidates.toArray(new Item[0]));
            }

            // Recipes sharing an output accumulate in the same list.
            recipesByOutput.computeIfAbsent(output, k -> new ArrayList<>())
                    .add(new CompiledRecipe(output, slots));
            recipeCount++;
        }

        // Depth pass (min recipe-chain steps from the items without any recipe).
        Map<Item, Integer> depth = new HashMap<>();
        // Every registered item without a recipe is a base item at depth 0. Items that do have a
        // recipe start at MAX_VALUE, meaning not yet reached, even if they also exist naturally.
        for (Item item : BuiltInRegistries.ITEM) {
            if (!recipesByOutput.containsKey(item)) depth.put(item, 0);
            else depth.put(item, Integer.MAX_VALUE);
        }

        boolean changed = true;
        int iterations = 0;
        // Depths only ever decrease, so the loop converges once a full pass over all outputs finds
        // no improvement.
        while (changed && iterations < MAX_ITERATIONS) {
            changed = false;
            iterations++;
            for (Map.Entry<Item, List<CompiledRecipe>> entry : recipesByOutput.entrySet()) {
                Item output = entry.getKey();
                int best = Integer.MAX_VALUE;
                for (CompiledRecipe cr : entry.getValue()) {
                    int recipeCost = costOfRecipe(cr, depth);
                    if (recipeCost == Integer.MAX_VALUE) continue;
                    if (recipeCost < best) best = recipeCost;
                }
                if (best == Integer.MAX_VALUE) continue;
                // Cannot overflow, because best is finite here. For example, if a recipe's best
                // slot depths are 0 and 2, its cost is 2 and the output gets depth 3.
                int candidate = best + 1;
                Integer current = depth.get(output);
                if (current == null || candidate < current) {
                    depth.put(output, candidate);
                    changed = true;
                }
            }
        }

        Map<Item, Integer> finalDepth = new HashMap<>();
        Set<Item> finalObtainable = new HashSet<>();
        int maxDepth = 0;
        int unobtainable = 0;
        for (Map.Entry<Item, Integer> e : depth.entrySet()) {
            int d = e.getValue();
            if (d == Integer.MAX_VALUE) { unobtainable++; continue; }
            finalDepth.put(e.getKey(), d);
            finalObtainable.add(e.getKey());
            if (d > maxDepth) maxDepth = d;
        }

        this.depthByItem       = Collections.unmodifiableMap(finalDepth);
        this.obtainable        = Collections.unmodifiableSet(finalObtainable);
        this.maxFiniteDepth    = maxDepth;
        // Shared with the reachability queries, which read the recipes of the latest build.
        this.recipesByOutput   = recipesByOutput;

        // Craft-ops pass: resolve obtainable items in increasing depth, taking the cheapest
        // summed craft-ops among the depth-optimal recipes.
        List<Item> ordered = new ArrayList<>(finalObtainable);
        // Sorting by depth guarantees every ingredient chosen below has depth at most d-1. That
        // ingredient's ops value is therefore already in the map when this item is processed.
        ordered.sort(Comparator.comparingInt(finalDepth::get));

        Map<Item, Integer> ops = new HashMap<>();
        int maxOps = 1;
        for (Item it : ordered) {
            int d = finalDepth.get(it);
            if (d == 0) { ops.put(it, 0); continue; }
            List<CompiledRecipe> recs = recipesByOutput.get(it);
            int bestSum = Integer.MAX_VALUE;
            if (recs != null) {
                for (CompiledRecipe cr : recs) {
                    // A recipe costing exactly d-1 is one that achieves this item's depth. Recipes
                    // that are cheaper in ops but deeper are ignored.
                    if (costOfRecipe(cr, depth) != d - 1) continue;   // only depth-optimal recipes
                    int sum = 0;
                    for (Item[] slot : cr.slots) {
                        // Picks the shallowest candidate per slot; on ties, the first candidate in
                        // slot order wins.
                        int bd = Integer.MAX_VALUE; Item bc = null;
                        for (Item c : slot) {
                            Integer cd = depth.get(c);
                            if (cd != null && cd < bd) { bd = cd; bc = c; }
                        }
                        if (bc != null) sum += ops.getOrDefault(bc, 0);
                    }
                    if (sum < bestSum) bestSum = sum;
                }
            }
            // Adds one operation for this craft on top of the ingredients' ops. For example, logs
            // at 0 give planks 1 + 0 = 1, and a two-slot plank recipe gives 1 + 1 + 1 = 3. Each
            // slot counts once, regardless of how many items a craft consumes or yields.
            int val = (bestSum == Integer.MAX_VALUE) ? 1 : Math.min(OPS_CAP, 1 + bestSum);
            ops.put(it, val);
            if (val > maxOps) maxOps = val;
        }
        this.craftOpsByItem = Collections.unmodifiableMap(ops);
        this.maxCraftOps    = maxOps;

        long ms = System.currentTimeMillis() - start;
        DailyBingo.LOGGER.info(
                "RecipeGraph: {} recipes -> {} obtainable items (max depth {}), {} unobtainable, {} passes, {} ms",
                recipeCount, finalObtainable.size(), maxDepth, unobtainable, iterations, ms);
    }

    // ---------------------------------------------------------------------------
    //  Depth helpers
    // ---------------------------------------------------------------------------

    private static int costOfRecipe(CompiledRecipe cr, Map<Item, Integer> depth) {
        // A recipe's cost is the depth of its deepest required slot, each slot taking its cheapest
        // candidate. A recipe with no slots costs 0.
        int max = 0;
        for (Item[] slot : cr.slots) {
            int slotMin = Integer.MAX_VALUE;
            for (Item candidate : slot) {
                Integer d = depth.get(candidate);
                if (d != null && d < slotMin) slotMin = d;
            }
            // One slot with no finite-depth candidate makes the whole recipe unusable for now.
            if (slotMin == Integer.MAX_VALUE) return Integer.MAX_VALUE;
            if (slotMin > max) max = slotMin;
        }
        return max;
    }

    private static boolean isHandCraftType(RecipeType<?> type) {
        return type == RecipeType.CRAFTING
                || type == RecipeType.SMELTING
                || type == RecipeType.BLASTING
                || type == RecipeType.SMOKING
                || type == RecipeType.CAMPFIRE_COOKING;
    }

    /**
     * Ids that fail to parse or resolve to air are silently ignored.
     */
    private static Set<Item> resolveCatalysts() {
        Set<Item> result = new HashSet<>();
        for (String id : BingoConfig.COMMON.catalystDenylist.get()) {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            if (rl == null) continue;
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item == null || item == Items.AIR) continue;
            result.add(item);
        }
        return result;
    }

    // ---------------------------------------------------------------------------
    //  Queries
    // ---------------------------------------------------------------------------

    public int depthOf(Item item) {
        // Unknown and unobtainable items both report MAX_VALUE, matching the internal marker for
        // unreached items.
        Integer d = depthByItem.get(item);
        return d != null ? d : Integer.MAX_VALUE;
    }

    public boolean isObtainable(Item item) { return obtainable.contains(item); }

    public int maxFiniteDepth() { return maxFiniteDepth; }

    /** Estimated number of crafting ops for this item; 0 if the item is unknown. */
    public int craftOpsOf(Item item) {
        Integer o = craftOpsByItem.get(item);
        return o != null ? o : 0;
    }

    public int maxCraftOps() { return maxCraftOps; }

    /**
     * Returns the unmodifiable set built by the last build.
     */
    public Set<Item> allObtainable() { return obtainable; }

    // ---------------------------------------------------------------------------
    //  Reachability
    // ---------------------------------------------------------------------------

    /**
     * Expands the set of {@code seed} items through the recipe graph, up to {@code maxSteps}
     * craft rounds. Returns every newly craftable item, keyed to the step at which it first
     * became craftable.
     */
    public Map<Item, Integer> craftableWithin(Set<Item> seed, int maxSteps) {
        // The seed is copied, so the caller's set stays unchanged. Seed items never appear in the
        // result. For example, a seed of {log} yields planks at step 1 and sticks at step 2.
        Set<Item> available = new HashSet<>(seed);
        Map<Item, Integer> steps = new HashMap<>();
        boolean changed = true;
        int step = 0;
        // A maxSteps of zero or less returns an empty map. Otherwise the loop ends after the first
        // round that adds nothing.
        while (changed && step < maxSteps) {
            step++;
            changed = false;
            Set<Item> newly = new HashSet<>();
            for (Map.Entry<Item, List<CompiledRecipe>> entry : recipesByOutput.entrySet()) {
                Item output = entry.getKey();
                if (available.contains(output) || steps.containsKey(output)) continue;
                for (CompiledRecipe cr : entry.getValue()) {
                    if (slotsSatisfied(cr, available)) {
                        steps.put(output, step);
                        newly.add(output);
                        changed = true;
                        break;
                    }
                }
            }
            // New items are added only after the round, so an item made in this round cannot feed
            // another recipe until the next step.
            available.addAll(newly);
        }
        return steps;
    }

    /**
     * A recipe with no slots is always satisfied, so its output appears at step 1.
     */
    private static boolean slotsSatisfied(CompiledRecipe cr, Set<Item> available) {
        for (Item[] slot : cr.slots) {
            boolean ok = false;
            for (Item candidate : slot) {
                if (available.contains(candidate)) { ok = true; break; }
            }
            if (!ok) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------
    //  Per-cell reachability
    // ---------------------------------------------------------------------------

    /**
     * True if the player, with the items in {@code owned}, can obtain {@code item}
     * (already owned, or some recipe whose every ingredient slot has a candidate
     * that is itself reachable). Cycle-safe; {@code memo} must be fresh per
     * {@code owned} set.
     */
    public boolean isReachable(Item item, Set<String> owned, Map<Item, Boolean> memo) {
        // Uses a fresh path set and cycle flag on each call. Only the memo carries over between
        // calls.
        return reach(item, owned, memo, new HashSet<>(), new boolean[1]);
    }

    private boolean reach(Item item, Set<String> owned, Map<Item, Boolean> memo, Set<Item> path, boolean[] cycleHit) {
        Boolean cached = memo.get(item);
        if (cached != null) return cached;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // Ownership is checked by the registry id string, and an owned item is reachable even if
        // it has no recipe.
        if (id != null && owned.contains(id.toString())) { memo.put(item, true); return true; }

        List<CompiledRecipe> recipes = recipesByOutput.get(item);
        // An unowned item without recipes can never be obtained, so that false result is safe to
        // cache.
        if (recipes == null || recipes.isEmpty()) { memo.put(item, false); return false; }
        if (!path.add(item)) { cycleHit[0] = true; return false; }   // on-path cycle guard, not memoized

        // Saves the caller's flag and clears it, so only cycles hit inside this item's subtree
        // decide whether its result is cached.
        boolean outerHit = cycleHit[0];
        cycleHit[0] = false;
        boolean result = false;
        outer:
        for (CompiledRecipe cr : recipes) {
            for (Item[] slot : cr.slots) {
                boolean slotOk = false;
                for (Item candidate : slot) {
                    if (reach(candidate, owned, memo, path, cycleHit)) { slotOk = true; break; }
                }
                if (!slotOk) continue outer;
            }
            result = true;
            break;
        }
        // Removed so sibling branches can still explore this item by another route.
        path.remove(item);
        // A false result reached through a cycle guard depends on the path taken, so it is not
        // cached; the flag stays set for the callers up the path.
        if (result || !cycleHit[0]) memo.put(item, result);
        // ORs the saved flag back in, so clearing it earlier does not hide a cycle that a sibling
        // branch already hit from the callers.
        cycleHit[0] |= outerHit;
        return result;
    }
}
