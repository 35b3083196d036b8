/*
 * Runs a daily bingo entirely on the client. ensureData and clientTick check that the stored
 * player data is in solo mode, has an initialized grid and is stamped with today's date in the
 * configured zone, and rebuild it through regenerate when it is not. The grid is seeded from the
 * date text, so clients with the same recipes, config and zone can arrive at the same grid. On
 * every twentieth qualifying tick, validate checks the player's inventory against the cells,
 * awards XP for new cells, lines and a full grid, and plays UI sounds.
 */
package fr.evbeno.dailybingo.client;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.core.BingoCell;
import fr.evbeno.dailybingo.core.BingoGrid;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.core.Difficulty;
import fr.evbeno.dailybingo.registry.ModSounds;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * Fully client-side daily bingo for players without the server mod. Generates the grid from the
 * client's recipe book and tracks completion against the player's own inventory.
 */
public final class SoloManager {
    /**
     * Counts only ticks that reach the throttle in clientTick, meaning solo data exists and the
     * day has not changed.
     */
    private static int tick = 0;

    private SoloManager() {}

    /**
     * Regenerates when there is no data, the data is not solo, the grid is uninitialized, or the
     * stored day is not today.
     */
    public static void ensureData() {
        BingoPlayerData data = ClientBingoState.get();
        boolean valid = data != null && data.isSoloMode() && data.getGrid().isInitialized() && today().equals(data.getLastResetDay());
        if (!valid) regenerate();
    }

    public static void clientTick() {
        BingoPlayerData data = ClientBingoState.get();
        if (data == null || !data.isSoloMode()) return;
        // The date is checked on every tick before the throttle, so a new day regenerates at once.
        if (!today().equals(data.getLastResetDay())) {
            regenerate();
            return;
        }
        // Pre-increment then modulo runs validate on the 20th, 40th and later qualifying calls.
        if (++tick % 20 != 0) return;
        validate(data);
    }

    private static void regenerate() {
        // Existing solo data is reused so its counters carry over, while non-solo data is replaced
        // by a fresh object.
        BingoPlayerData data = ClientBingoState.get() != null && ClientBingoState.get().isSoloMode()
                ? ClientBingoState.get() : new BingoPlayerData();
        data.setSoloMode(true);
        String today = today();
        // A rollover needs a recorded previous day that differs from today, so brand-new data
        // skips onNewDay.
        boolean rollover = !data.getLastResetDay().isEmpty() && !today.equals(data.getLastResetDay());
        if (rollover) data.onNewDay(true);

        int size = BingoConfig.COMMON.gridSize.get();
        // The seed is the String hash of the ISO date returned by today(), so one calendar day
        // always gives the same seed.
        long seed = today.hashCode();
        BingoGrid grid = new BingoGrid(size, seed);
        // generateCells may return fewer than size * size cells, or none when there is no
        // connection or level.
        grid.setCells(generateCells(size, seed));
        data.setGrid(grid);
        data.setLastResetDay(today);
        ClientBingoState.set(data);
        ClientBingoState.setServerHasMod(false);
    }

    /**
     * Scans every recipe the client knows and keeps result items allowed by the source and ban
     * lists. For each item it keeps the smallest ingredient count, shuffles with the seed, and
     * turns the first size * size items into cells.
     */
    private static List<BingoCell> generateCells(int size, long seed) {
        List<BingoCell> cells = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null || mc.level == null) return cells;
        RecipeManager rm = mc.getConnection().getRecipeManager();
        RegistryAccess ra = mc.level.registryAccess();
        BingoConfig.ItemSource source = BingoConfig.COMMON.source();
        Set<String> banned = new HashSet<>(BingoConfig.COMMON.bannedItems.get());
        Set<String> bannedNs = new HashSet<>(BingoConfig.COMMON.bannedNamespaces.get());

        // Insertion order keeps the pre-shuffle list stable, so a fixed seed gives a fixed order
        // as long as the recipe iteration order is the same.
        Map<Item, Integer> candidates = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : rm.getRecipes()) {
            Recipe<?> r = holder.value();
            ItemStack out;
            // A recipe whose result lookup throws is skipped rather than stopping generation.
            try { out = r.getResultItem(ra); } catch (Exception e) { continue; }
            if (out == null || out.isEmpty()) continue;
            Item item = out.getItem();
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null || !source.accepts(id.getNamespace()) || bannedNs.contains(id.getNamespace())
                    || banned.contains(id.toString())) continue;
            // Ingredient slots are clamped to at least 1. merge with min keeps the cheapest
            // recipe, so an item made by both a 9-slot and a 1-slot recipe is recorded as 1.
            int ing = Math.max(1, r.getIngredients().size());
            candidates.merge(item, ing, Math::min);
        }

        List<Item> list = new ArrayList<>(candidates.keySet());
        Collections.shuffle(list, new Random(seed));
        int need = size * size;
        for (Item item : list) {
            if (cells.size() >= need) break;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            int ing = candidates.getOrDefault(item, 2);
            // 1 ingredient gives EASY, 2–3 MEDIUM, 4–5 HARD and 6 or more VERY_HARD; for example,
            // 4 ingredients gives HARD.
            Difficulty d = ing <= 1 ? Difficulty.EASY : ing <= 3 ? Difficulty.MEDIUM : ing <= 5 ? Difficulty.HARD : Difficulty.VERY_HARD;
            cells.add(new BingoCell(id, 1, d));
        }
        return cells;
    }

    /**
     * Snapshots which lines were complete, and whether the grid was full, before marking cells.
     * Line and full-grid rewards therefore go only to transitions made in this pass.
     */
    private static void validate(BingoPlayerData data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        BingoGrid grid = data.getGrid();
        if (!grid.isInitialized()) return;

        List<int[]> lines = grid.lines();
        boolean[] lineBefore = new boolean[lines.size()];
        for (int i = 0; i < lines.size(); i++) lineBefore[i] = grid.isLineComplete(lines.get(i));
        boolean wasFull = grid.isFull();

        boolean changed = false;
        for (int i = 0; i < grid.total(); i++) {
            BingoCell cell = grid.get(i);
            if (cell.isCompleted() || cell.isEmpty()) continue;
            // The count sums every matching stack, so 1 item split across slots still counts; each
            // cell needs the required count from BingoCell.
            if (countItem(mc, cell.getItem()) >= cell.getRequiredCount()) {
                cell.setCompleted(true);
                data.addCellsCompleted(1);
                data.addXp(BingoConfig.COMMON.xpPerCell.get());
                // Pitch rises 0.04 per completed cell, capped at 12 steps, so it tops out at 1.48.
                playUi(ModSounds.CELL_CHECK.get(), 1.0f + 0.04f * Math.min(12, grid.completedCount()));
                changed = true;
            }
        }
        // With no newly completed cell, no line or full-grid state can have changed.
        if (!changed) return;

        for (int i = 0; i < lines.size(); i++) {
            if (!lineBefore[i] && grid.isLineComplete(lines.get(i))) {
                data.addXp(BingoConfig.COMMON.xpPerLine.get());
                playUi(ModSounds.LINE_COMPLETE.get(), 1.0f);
            }
        }
        if (grid.isFull() && !wasFull) {
            data.addXp(BingoConfig.COMMON.xpFullGrid.get());
            // Full-grid XP is added on each transition to full, but the bingo counter goes up at
            // most once while completedToday stays set.
            if (!data.isCompletedToday()) {
                data.setCompletedToday(true);
                data.incrementBingosCompleted();
            }
            playUi(ModSounds.BINGO_COMPLETE.get(), 1.0f);
        }
    }

    /**
     * Adds the counts of matching stacks over every slot the inventory reports.
     */
    private static int countItem(Minecraft mc, Item item) {
        int count = 0;
        Inventory inv = mc.player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.is(item)) count += s.getCount();
        }
        return count;
    }

    private static void playUi(SoundEvent event, float pitch) {
        if (!BingoConfig.CLIENT.enableSounds.get()) return;
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, pitch));
    }

    /**
     * Returns the ISO local date in the configured zone; an invalid zone id makes ZoneId.of throw,
     * and the UTC date is used instead.
     */
    private static String today() {
        try {
            return LocalDate.now(ZoneId.of(BingoConfig.COMMON.resetZone.get())).toString();
        } catch (Exception e) {
            return LocalDate.now(ZoneId.of("UTC")).toString();
        }
    }
}
