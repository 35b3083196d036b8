/*
 * Exercises grid generation on a booted server with one joined player, using a separately built
 * RecipeGraph to check reachability on its own terms. It covers the score band around a player
 * tier and the three ways a grid is filled. Those are the first-grid pool for new players, items
 * craftable now from the starter items, and a score band once history exists. It also checks how
 * the ban list merges configured ids, namespaces and an item tag.
 */
package fr.evbeno.dailybingo.progression;

import static org.junit.jupiter.api.Assertions.*;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.HostSupport;
import fr.evbeno.dailybingo.core.BingoCell;
import fr.evbeno.dailybingo.core.BingoPlayerData;

import java.util.*;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProgressionEngineTest extends HostSupport {
    /**
     * The live common config, which the tests change through set.
     */
    static final BingoConfig.Common C = BingoConfig.COMMON;
    /**
     * A graph kept apart from the engine's own; start builds it after boot, so it sees the booted
     * server's recipes.
     */
    final RecipeGraph g = new RecipeGraph();

    @BeforeEach
    void start() {
        boot("server");
        run("join Alex");
        g.build(server());
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    List<String> grid(BingoPlayerData d, Set<ResourceLocation> exclude) {
        List<String> ids = new ArrayList<>();
        // Seed 7 and size 3 give nine cells, and the set check proves they are all distinct.
        for (BingoCell c : ProgressionEngine.generateGridForPlayer(player("Alex"), d, 7L, 3, exclude)) ids.add(c.getItemId().toString());
        assertEquals(9, new HashSet<>(ids).size(), "nine distinct cells: " + ids);
        return ids;
    }

    Set<String> craftable(Set<String> ids, int steps) {
        Set<Item> seed = new HashSet<>();
        for (String id : ids) seed.add(item(id));
        Set<String> out = new HashSet<>();
        // craftableWithin leaves its seed items out of the result, so the returned set never holds
        // the starter items themselves.
        g.craftableWithin(seed, steps).keySet().forEach(i -> out.add(BuiltInRegistries.ITEM.getKey(i).toString()));
        return out;
    }

    @Test
    void bandIsBiasedUpwardAndAtLeastThreeWide() {
        // Tier 10 yields scores 3 to 17, and tier 0 yields 1 to 3, so here the band starts no
        // lower than 1 and spans at least three values.
        assertArrayEquals(new int[]{3, 17}, ProgressionEngine.bandFor(10));
        assertArrayEquals(new int[]{1, 3}, ProgressionEngine.bandFor(0));
    }

    @Test
    void gridPathsFirstPoolThenCraftableNowThenScoreBand() {
        BingoPlayerData fresh = new BingoPlayerData();
        // A new player's data has no history, so the grid is drawn from firstGridItems with the
        // excluded ids left out.
        List<String> first = grid(fresh, Set.of(ResourceLocation.parse("minecraft:diamond")));
        assertTrue(C.firstGridItems.get().containsAll(first), "first-grid pool: " + first);
        assertFalse(first.contains("minecraft:diamond"), "excluded ids stay out");

        // With the threshold at 0, the first-grid path is skipped. The grid must then come from
        // items craftable within craftableMaxSteps of the starter items, and each of those must
        // still be eligible.
        C.firstGridUntilHistory.set(0);
        List<String> now = grid(fresh, Set.of());
        Set<String> reach = craftable(new HashSet<>(C.starterItems.get()), C.craftableMaxSteps.get());
        assertTrue(reach.containsAll(now), "craftable now from the starter items: " + now);
        now.forEach(id -> assertTrue(ProgressionEngine.isEligible(item(id)), id));

        BingoPlayerData d = new BingoPlayerData();
        // Eight recorded items lift the tier above 1. Each generated cell must then score inside
        // that tier's band and be reachable from history plus the starter items.
        for (String id : List.of("cobblestone", "raw_iron", "iron_ingot", "coal", "iron_pickaxe", "redstone", "sand", "gold_ingot"))
            d.recordObtained("minecraft:" + id);
        int tier = ProgressionEngine.playerTier(d);
        assertTrue(tier > 1);
        int[] band = ProgressionEngine.bandFor(tier);
        Set<String> owned = new HashSet<>(d.getObtainedHistory());
        owned.addAll(C.starterItems.get());
        for (BingoCell c : ProgressionEngine.generateGrid(d, 11L, 2, Set.of())) {
            int s = ProgressionEngine.scoreOf(c.getItem());
            assertTrue(s >= band[0] && s <= band[1], c.getItemId() + " score " + s + " outside " + Arrays.toString(band));
            // Each call gets a fresh memo, so no answer carries over between cells.
            assertTrue(g.isReachable(c.getItem(), owned, new HashMap<>()), c.getItemId() + " not reachable");
        }

        // With no starter items nothing is craftable, yet the score path still yields nine
        // distinct cells.
        C.starterItems.set(List.of());
        assertEquals(9, grid(fresh, Set.of()).size(), "nothing craftable: the score path still fills the grid");
    }

    @Test
    void banListJoinsConfigIdsNamespacesAndTheBannedTag() {
        // "Not Valid!" is no parsable id, and " " is empty once trimmed; neither stops the valid
        // entries from applying. " tg " is trimmed, so it bans the whole tg namespace.
        C.bannedItems.set(List.of("minecraft:compass", "Not Valid!"));
        C.bannedNamespaces.set(List.of(" tg ", " "));
        BanList bl = new BanList();
        bl.rebuild(server());
        assertTrue(bl.isBanned(ResourceLocation.parse("minecraft:compass")));
        assertTrue(bl.isBanned(ResourceLocation.parse("minecraft:flower_pot")), "from the dailybingo:banned tag");
        assertTrue(bl.isBanned(ResourceLocation.parse("tg:anything")));
        // A null id counts as banned.
        assertTrue(bl.isBanned((ResourceLocation) null));
        assertFalse(bl.isBanned(ResourceLocation.parse("minecraft:clock")));
        assertFalse(bl.isBanned(ResourceLocation.parse("minecraft:bedrock")), "config list replaces the defaults");

        // The engine rebuilds from the same config and tag, so its eligibility follows the same
        // bans.
        ProgressionEngine.rebuild(server());
        assertFalse(ProgressionEngine.isEligible(item("minecraft:compass")));
        assertFalse(ProgressionEngine.isEligible(item("minecraft:flower_pot")));
        assertTrue(ProgressionEngine.isEligible(item("minecraft:clock")));
        List<String> nine = List.of("minecraft:compass", "minecraft:clock", "minecraft:bread", "minecraft:cake", "minecraft:book",
                "minecraft:ladder", "minecraft:chest", "minecraft:bow", "minecraft:shears");
        // Only eight of the nine pool items are allowed, and grid() still demands nine distinct
        // cells. At least one cell must therefore come from outside the pool.
        C.firstGridItems.set(nine);
        List<String> cells = grid(new BingoPlayerData(), Set.of());
        assertFalse(cells.contains("minecraft:compass"));
        assertFalse(nine.containsAll(cells), "eight allowed items cannot fill the first grid");
    }
}
