package fr.evbeno.dailybingo.progression;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.core.BingoCell;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.core.Difficulty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Progression engine that scores every eligible item by the number of craft
 * operations needed to make it (from the {@link RecipeGraph}) plus a rarity
 * bonus, and draws bingo grids from those scores.
 *
 * <p>Grids are drawn, in order of preference, from a fixed onboarding pool,
 * from items the player can craft right now within a step budget, or from a
 * score band around the player's tier.</p>
 */
public final class ProgressionEngine {

    private ProgressionEngine() {}

    private static final Set<String> VARIANT_NAMESPACES = Set.of("chipped", "rechiseled", "chisel", "framedblocks");

    private static volatile boolean ready = false;
    private static RecipeGraph graph = new RecipeGraph();
    private static BanList banList = new BanList();

    /** score → eligible items at that score (immutable lists). */
    private static Map<Integer, List<Item>> eligibleByScore = Collections.emptyMap();
    /** item → score cache (eligible items only). */
    private static Map<Item, Integer> scoreCache = Collections.emptyMap();
    /** highest eligible score. */
    private static int maxScore = 1;

    /** items a {@code minecraft:stonecutting} recipe turns out (cosmetic-variant pool). */
    private static Set<ResourceLocation> stonecutterOutputs = Collections.emptySet();
    private static boolean excludeStonecutter = true;
    private static boolean excludeVariantMods = true;
    private static Map<ResourceLocation, String> hints = Collections.emptyMap();

    /** Score bonuses per item rarity; recomputed in {@link #rebuild} from the graph's largest craft-op count. */
    private static int bonusUncommon = 1;
    private static int bonusRare = 2;
    private static int bonusEpic = 3;

    // --- build -------------------------------------------------------------------------------

    public static void rebuild(MinecraftServer server) {
        // Readers see ready=false for the whole rebuild; every built structure goes into locals
        // first and is published only after it is complete, so queries keep using the previous
        // graph, ban list and score tables until then.
        ready = false;
        RecipeGraph g = new RecipeGraph();
        g.build(server);
        BanList bl = new BanList();
        bl.rebuild(server);

        excludeStonecutter = BingoConfig.COMMON.excludeStonecutter.get();
        excludeVariantMods = BingoConfig.COMMON.excludeVariantMods.get();

        Map<ResourceLocation, String> h = new HashMap<>();
        for (String entry : BingoConfig.COMMON.lootHints.get()) {
            int eq = entry.indexOf('=');
            // An entry is skipped when it has no '=' or the '=' is its first character, and also
            // when the id does not parse or the hint text is empty. For a repeated id, the last
            // entry wins.
            if (eq <= 0) continue;
            ResourceLocation id = ResourceLocation.tryParse(entry.substring(0, eq).trim());
            String text = entry.substring(eq + 1).trim();
            if (id != null && !text.isEmpty()) {
                h.put(id, text);
            }
        }
        hints = Collections.unmodifiableMap(h);

        Set<ResourceLocation> sc = new HashSet<>();
        RegistryAccess.Frozen registryAccess = server.registryAccess();
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            Recipe<?> r = holder.value();
            if (r.getType() != RecipeType.STONECUTTING) continue;
            ItemStack out;
            // A recipe whose result lookup throws is skipped, so the rebuild does not abort on it;
            // any such output then stays out of the stonecutter exclusion set.
            try {
                out = r.getResultItem(registryAccess);
            } catch (Exception e) {
                continue;
            }
            if (out == null || out.isEmpty()) continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(out.getItem());
            if (id != null) sc.add(id);
        }

        // Rarity bonuses scale with the deepest craft chain, with fixed minimums.
        int maxOps = g.maxCraftOps();
        // With a deepest chain of 20 craft ops the bonuses are round(2.4)=2, round(6)=6 and
        // round(11)=11; the minimums of 1/2/3 keep the rarity order when the chain count is small
        // or zero.
        bonusUncommon = Math.max(1, Math.round(maxOps * 0.12f));
        bonusRare = Math.max(2, Math.round(maxOps * 0.3f));
        bonusEpic = Math.max(3, Math.round(maxOps * 0.55f));

        Map<Item, Integer> scores = new HashMap<>();
        Map<Integer, List<Item>> byScore = new HashMap<>();
        int eligibleCount = 0;
        int localMax = 1;

        for (Item item : g.allObtainable()) {
            int depth = g.depthOf(item);
            // Items with depth 0, which need no crafting, and items marked Integer.MAX_VALUE,
            // which are unreachable, never get a score, so they cannot be drawn from the score
            // buckets.
            if (depth < 1 || depth == Integer.MAX_VALUE) continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null) continue;
            if (!eligible(item, id, g, bl, sc, excludeStonecutter, excludeVariantMods)) continue;

            int score = g.craftOpsOf(item) + rarityBonus(item);
            scores.put(item, score);
            byScore.computeIfAbsent(score, k -> new ArrayList<>()).add(item);
            if (score > localMax) localMax = score;
            eligibleCount++;
        }

        Map<Integer, List<Item>> frozen = new HashMap<>();
        for (Map.Entry<Integer, List<Item>> e : byScore.entrySet()) {
            frozen.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
        }

        // Publication order: all tables are assigned before ready is set back to true. The
        // non-volatile fields are written before the volatile write, so a thread that reads ready
        // as true also sees the new tables.
        graph = g;
        banList = bl;
        stonecutterOutputs = Collections.unmodifiableSet(sc);
        scoreCache = Collections.unmodifiableMap(scores);
        eligibleByScore = Collections.unmodifiableMap(frozen);
        maxScore = localMax;
        ready = true;

        DailyBingo.LOGGER.info("ProgressionEngine ready: {} eligible items, score 1..{} (rarity U+{}/R+{}/E+{}), {} stonecutter outputs excluded.",
                eligibleCount, maxScore, bonusUncommon, bonusRare, bonusEpic, sc.size());
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * One-line summary of the engine state and the related config values.
     */
    public static String engineDiagnostic() {
        int eligible = 0;
        for (List<Item> bucket : eligibleByScore.values()) {
            eligible += bucket.size();
        }
        return "items=" + BingoConfig.COMMON.source().id()
                + " | mode=craftable-now/recipe"
                + " | ready=" + ready
                + " | eligibleItems=" + eligible
                + " | scoreBuckets=" + eligibleByScore.size()
                + " | maxScore=" + maxScore
                + " | craftableMaxSteps=" + BingoConfig.COMMON.craftableMaxSteps.get()
                + " | firstGrid=" + BingoConfig.COMMON.firstGridItems.get().size()
                + " items until " + BingoConfig.COMMON.firstGridUntilHistory.get() + " history";
    }

    public static int getMaxDepth() {
        return maxScore;
    }

    private static int rarityBonus(Item item) {
        try {
            Rarity r = new ItemStack(item).getRarity();
            return switch (r) {
                case UNCOMMON -> bonusUncommon;
                case RARE -> bonusRare;
                case EPIC -> bonusEpic;
                default -> 0;
            };
        } catch (Exception e) {
            return 0;
        }
    }

    // --- queries -----------------------------------------------------------------------------

    /** Craft-cost of any item (cache hit for eligible items, recipe query otherwise). */
    public static int scoreOf(Item item) {
        Integer cached = scoreCache.get(item);
        if (cached != null) return cached;
        int d = graph.depthOf(item);
        // The Integer.MAX_VALUE sentinel means the item cannot be reached and is returned as-is,
        // so adding a rarity bonus cannot overflow it. Callers must check for this sentinel.
        return d == Integer.MAX_VALUE ? Integer.MAX_VALUE : graph.craftOpsOf(item) + rarityBonus(item);
    }

    /**
     * The score band around a player of score {@code tier}: asymmetric and
     * biased upward, at least three scores wide, never below 1.
     */
    public static int[] bandFor(int tier) {
        int below = BingoConfig.COMMON.depthBandBelow.get();
        int above = BingoConfig.COMMON.depthBandAbove.get();
        // Example with depthBandBelow=1 and depthBandAbove=2 at tier 10: lo = round(4)-1 = 3 and
        // hi = round(15)+2 = 17. At tier 0 lo is clamped to 1, and hi is forced to at least lo+2.
        int lo = Math.max(1, Math.round(tier * 0.4f) - below);
        int hi = Math.max(lo + 2, Math.round(tier * 1.5f) + above);
        return new int[]{lo, hi};
    }

    public static int depthOf(Item item) {
        return graph.depthOf(item);
    }

    /** Difficulty tier band derived from an item's score vs the pack's maximum. */
    public static Difficulty difficultyOf(Item item) {
        int s = scoreOf(item);
        if (s == Integer.MAX_VALUE) return Difficulty.INSANE;
        return Difficulty.fromDepth(s, maxScore);
    }

    public static boolean isEligible(Item item) {
        if (item == null || item == Items.AIR) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return false;
        return eligible(item, id, graph, banList, stonecutterOutputs, excludeStonecutter, excludeVariantMods);
    }

    private static boolean eligible(Item item, ResourceLocation id, RecipeGraph g, BanList bl, Set<ResourceLocation> sc, boolean exclSc, boolean exclVariant) {
        int depth = g.depthOf(item);
        if (depth < 1 || depth == Integer.MAX_VALUE) return false;
        if (bl.isBanned(id)) return false;
        // The item source setting is read live from the config, so isEligible can disagree with
        // the score tables if the config changed since the last rebuild.
        if (!BingoConfig.COMMON.source().accepts(id.getNamespace())) return false;
        if (exclSc && sc.contains(id)) return false;
        if (exclVariant && VARIANT_NAMESPACES.contains(id.getNamespace())) return false;
        return true;
    }

    /**
     * The player's tier: the best reachable score among the items in their
     * obtained history, clamped to the pack's maximum.
     */
    public static int playerTier(BingoPlayerData data) {
        if (data == null) return 0;
        int tier = 0;
        for (String id : data.getObtainedHistory()) {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            if (rl == null) continue;
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item == null || item == Items.AIR) continue;
            int s = scoreOf(item);
            if (s == Integer.MAX_VALUE) continue;
            if (s > tier) tier = s;
        }
        // An empty history, or one with only unknown or unreachable ids, gives tier 0. The clamp
        // keeps the tier within 0..maxScore even for cached scores taken from the previous build.
        return Math.max(0, Math.min(tier, maxScore));
    }

    /**
     * Score-based grid generation: draws from the band around the player's
     * tier (only items reachable from what they own), widening the band until
     * it can fill the grid, then falls back to all eligible items and finally
     * tops up with the lowest-score items.
     */
    public static List<BingoCell> generateGrid(BingoPlayerData data, long seed, int size, Set<ResourceLocation> excludeIds) {
        int needed = size * size;
        Random rng = new Random(seed);
        Set<ResourceLocation> exclude = excludeIds != null ? excludeIds : Collections.emptySet();
        Set<String> owned = new HashSet<>();
        if (data != null) owned.addAll(data.getObtainedHistory());
        owned.addAll(BingoConfig.COMMON.starterItems.get());
        Map<Item, Boolean> reachMemo = new HashMap<>();

        int tier = playerTier(data);
        int[] band = bandFor(tier);
        int lo = band[0];
        int hi = band[1];
        // The memo is shared across all passes of one call, so each item's reachability is
        // computed at most once even as the band widens.
        List<Item> pool = reachableFilter(collectBand(lo, hi, exclude), owned, reachMemo, true);
        // The band grows by one score at each end per pass and stops once it covers 1..maxScore.
        // The break exits early when that full range is reached inside the loop, so the final pass
        // is not repeated.
        while (pool.size() < needed && (lo > 1 || hi < maxScore)) {
            lo = Math.max(1, lo - 1);
            hi = Math.min(maxScore, hi + 1);
            pool = reachableFilter(collectBand(lo, hi, exclude), owned, reachMemo, true);
            if (lo == 1 && hi == maxScore) break;
        }
        if (pool.size() < needed) {
            pool = reachableFilter(collectAllEligible(exclude), owned, reachMemo, true);
        }
        // Last resort before topping up: the reachability requirement is dropped, so the grid can
        // include items the player cannot yet make from what they own.
        if (pool.size() < needed) {
            pool = collectAllEligible(exclude);
        }

        List<Item> chosen = pickWeighted(pool, needed, rng);
        if (chosen.size() < needed) {
            DailyBingo.LOGGER.warn("generateGrid: only {} of {} cells filled; topping up with low-score fallbacks.",
                    chosen.size(), needed);
            Set<Item> already = new HashSet<>(chosen);
            // These items go in ascending score order, so any shortfall is filled with the
            // cheapest goals. Entries already chosen are skipped, and the grid stays short only if
            // every eligible item is excluded.
            for (Item item : lowestScoreEligible(exclude)) {
                if (chosen.size() >= needed) break;
                if (already.add(item)) chosen.add(item);
            }
        }

        List<BingoCell> cells = new ArrayList<>(chosen.size());
        for (Item item : chosen) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            BingoCell cell = new BingoCell(id, 1, Difficulty.fromDepth(scoreOf(item), maxScore));
            String hint = hints.get(id);
            if (hint != null) cell.setHint(hint);
            cells.add(cell);
        }
        return cells;
    }

    /**
     * Full per-player grid generation: the onboarding grid first, then the
     * craftable-now grid, and {@link #generateGrid} when neither fills the grid
     * or the engine is not ready.
     */
    public static List<BingoCell> generateGridForPlayer(ServerPlayer player, BingoPlayerData data, long seed, int size, Set<ResourceLocation> excludeIds) {
        Set<ResourceLocation> exclude = excludeIds != null ? excludeIds : Collections.emptySet();
        if (ready) {
            try {
                List<BingoCell> starter = generateStarterGrid(data, seed, size, exclude);
                // Only a completely filled grid is accepted. A null or partial result moves on to
                // the next strategy, so the player never gets a mix of partial grids.
                if (starter != null && starter.size() == size * size) {
                    return starter;
                }
                List<BingoCell> cells = generateGridCraftableNow(data, seed, size, exclude);
                if (cells != null && cells.size() == size * size) {
                    return cells;
                }
            } catch (Throwable t) {
                DailyBingo.LOGGER.warn("Craftable-now generation failed; falling back to recipe scoring.", t);
            }
        }
        // The excludeIds passed here may be null, not the normalized set, and generateGrid does
        // its own null handling. This path also runs when ready is false, in which case it draws
        // from the empty tables left in place during a rebuild.
        return generateGrid(data, seed, size, excludeIds);
    }

    /**
     * The onboarding grid: while the player's history is below the threshold,
     * draw the grid from a fixed pool of configured items
     * ({@code first_grid_items}). Returns null once history reaches the
     * threshold or when the pool can't fill a whole grid.
     */
    private static List<BingoCell> generateStarterGrid(BingoPlayerData data, long seed, int size, Set<ResourceLocation> exclude) {
        int threshold = BingoConfig.COMMON.firstGridUntilHistory.get();
        if (threshold <= 0 || data == null) return null;
        // Once the obtained history reaches the threshold the onboarding grid is never used again,
        // even if the player could still complete it.
        if (data.getObtainedHistory().size() >= threshold) return null; // past onboarding → engine

        List<? extends String> configured = BingoConfig.COMMON.firstGridItems.get();
        if (configured.isEmpty()) return null;
        LinkedHashSet<Item> pool = new LinkedHashSet<>();
        for (String raw : configured) {
            ResourceLocation id = ResourceLocation.tryParse(raw.trim());
            if (id == null || exclude.contains(id) || banList.isBanned(id)) continue;
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == null || item == Items.AIR) continue;
            pool.add(item);
        }
        int needed = size * size;
        if (pool.size() < needed) return null; // can't fill a whole grid → general engine

        List<Item> shuffled = new ArrayList<>(pool);
        // The same seed and the same configured pool always produce the same grid; the
        // LinkedHashSet keeps the configured order before the shuffle, and it also drops duplicate
        // entries.
        Collections.shuffle(shuffled, new Random(seed));
        List<BingoCell> cells = new ArrayList<>(needed);
        for (int i = 0; i < needed; i++) {
            Item item = shuffled.get(i);
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            BingoCell cell = new BingoCell(id, 1, difficultyOf(item));
            String hint = hints.get(id);
            if (hint != null) cell.setHint(hint);
            cells.add(cell);
        }
        return cells;
    }

    /**
     * The craftable-now grid: goals the player can craft from their obtained
     * history plus the starter items within {@code craftable_max_steps} steps.
     * Returns null when not even a widened step budget fills a whole grid.
     */
    private static List<BingoCell> generateGridCraftableNow(BingoPlayerData data, long seed, int size, Set<ResourceLocation> exclude) {
        int needed = size * size;
        Random rng = new Random(seed);

        Set<Item> available = resolveAvailable(data);
        int maxSteps = BingoConfig.COMMON.craftableMaxSteps.get();
        Map<Item, Integer> craftable = graph.craftableWithin(available, maxSteps);

        LinkedHashSet<Item> pool = new LinkedHashSet<>();
        addEligible(pool, new ArrayList<>(craftable.keySet()), exclude);

        // Widen the step budget by 2, at most twice, while the pool can't fill the grid.
        int widen = maxSteps;
        // maxSteps+4 allows at most two widenings of 2 steps each. The pool is rebuilt from
        // scratch on each pass because craftableWithin returns the full set for the wider budget.
        while (pool.size() < needed && widen < maxSteps + 4) {
            widen += 2;
            craftable = graph.craftableWithin(available, widen);
            pool.clear();
            addEligible(pool, new ArrayList<>(craftable.keySet()), exclude);
        }
        if (pool.size() < needed) return null;

        List<Item> chosen = pickWeighted(new ArrayList<>(pool), needed, rng);
        if (chosen.size() < needed) return null;

        List<BingoCell> cells = new ArrayList<>(chosen.size());
        for (Item item : chosen) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            BingoCell cell = new BingoCell(id, 1, difficultyOf(item));
            String hint = hints.get(id);
            if (hint != null) cell.setHint(hint);
            cells.add(cell);
        }
        return cells;
    }

    private static Set<Item> resolveAvailable(BingoPlayerData data) {
        Set<Item> available = new HashSet<>();
        if (data != null) {
            for (String id : data.getObtainedHistory()) addResolved(available, id);
        }
        for (String id : BingoConfig.COMMON.starterItems.get()) addResolved(available, id);
        return available;
    }

    private static void addResolved(Set<Item> set, String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return;
        Item item = BuiltInRegistries.ITEM.get(rl);
        if (item != null && item != Items.AIR) set.add(item);
    }

    private static Difficulty stepDifficulty(int step) {
        // A step of 0 or less counts as 1, and anything above 4 is INSANE.
        return switch (Math.max(1, step)) {
            case 1 -> Difficulty.EASY;
            case 2 -> Difficulty.MEDIUM;
            case 3 -> Difficulty.HARD;
            case 4 -> Difficulty.VERY_HARD;
            default -> Difficulty.INSANE;
        };
    }

    private static void addEligible(LinkedHashSet<Item> pool, List<Item> items, Set<ResourceLocation> exclude) {
        for (Item item : items) {
            if (!isEligible(item)) continue;
            if (!isExcluded(item, exclude)) pool.add(item);
        }
    }

    /**
     * How many eligible items the player can craft right now within the step
     * budget; {@code -1} while the engine is not ready or if the query fails.
     */
    public static int craftableNowCount(BingoPlayerData data) {
        // Returns -1 rather than 0 so callers can tell "not ready or failed" apart from "nothing
        // craftable".
        if (!ready) return -1;
        try {
            Map<Item, Integer> craftable = graph.craftableWithin(
                    resolveAvailable(data), BingoConfig.COMMON.craftableMaxSteps.get());
            int n = 0;
            for (Item item : craftable.keySet()) {
                if (isEligible(item)) n++;
            }
            return n;
        } catch (Throwable t) {
            return -1;
        }
    }

    private static List<Item> reachableFilter(List<Item> items, Set<String> owned, Map<Item, Boolean> memo, boolean enabled) {
        if (!enabled) return items;
        List<Item> out = new ArrayList<>();
        for (Item item : items) {
            if (graph.isReachable(item, owned, memo)) out.add(item);
        }
        return out;
    }

    // --- pools -------------------------------------------------------------------------------

    private static List<Item> collectBand(int lo, int hi, Set<ResourceLocation> excludeIds) {
        List<Item> out = new ArrayList<>();
        for (int s = Math.max(1, lo); s <= hi; s++) {
            List<Item> bucket = eligibleByScore.get(s);
            if (bucket == null) continue;
            for (Item item : bucket) {
                if (!isExcluded(item, excludeIds)) out.add(item);
            }
        }
        return out;
    }

    private static List<Item> collectAllEligible(Set<ResourceLocation> excludeIds) {
        List<Item> out = new ArrayList<>();
        for (List<Item> bucket : eligibleByScore.values()) {
            for (Item item : bucket) {
                if (!isExcluded(item, excludeIds)) out.add(item);
            }
        }
        return out;
    }

    private static List<Item> lowestScoreEligible(Set<ResourceLocation> excludeIds) {
        List<Item> out = new ArrayList<>();
        for (int s = 1; s <= maxScore; s++) {
            List<Item> bucket = eligibleByScore.get(s);
            if (bucket == null) continue;
            for (Item item : bucket) {
                if (!isExcluded(item, excludeIds)) out.add(item);
            }
        }
        return out;
    }

    private static boolean isExcluded(Item item, Set<ResourceLocation> excludeIds) {
        // The empty-set check avoids a registry lookup per item in the common case where nothing
        // is excluded.
        if (excludeIds.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id != null && excludeIds.contains(id);
    }

    /**
     * Shuffled draw of up to {@code count} distinct items, soft-capped per
     * namespace so one mod doesn't fill the grid; items over the cap are used
     * afterwards, in shuffled order, only if the grid is still short.
     */
    private static List<Item> pickWeighted(List<Item> pool, int count, Random rng) {
        // The pool is deduplicated in order before shuffling, so the result is fixed by the pool
        // order and the rng seed.
        List<Item> shuffled = new ArrayList<>(new LinkedHashSet<>(pool));
        Collections.shuffle(shuffled, rng);
        // Per-namespace cap grows about one per nine cells, plus two: a 5x5 grid (count 25) gives
        // (25+8)/9+2 = 5, a 3x3 grid gives 3, and it never drops below 2.
        int softCap = Math.max(2, (count + 8) / 9 + 2);
        List<Item> chosen = new ArrayList<>(count);
        List<Item> deferred = new ArrayList<>();
        Map<String, Integer> perNamespace = new HashMap<>();
        Set<Item> used = new HashSet<>();
        for (Item item : shuffled) {
            if (chosen.size() >= count) break;
            if (!used.add(item)) continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            String ns = id != null ? id.getNamespace() : "unknown";
            int seen = perNamespace.getOrDefault(ns, 0);
            // Items over the cap are deferred, not dropped; they are appended in shuffled order
            // only while the grid is still short.
            if (seen >= softCap) {
                deferred.add(item);
            } else {
                perNamespace.put(ns, seen + 1);
                chosen.add(item);
            }
        }
        for (Item item : deferred) {
            if (chosen.size() >= count) break;
            chosen.add(item);
        }
        return chosen;
    }
}
