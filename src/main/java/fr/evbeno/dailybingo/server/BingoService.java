/*
 * Runs a player's bingo gameplay on the server: each entry point loads the player's attachment,
 * returns early when it is null, changes the daily or weekly grid, then stores the result with
 * BingoSavedData.updateEntry and pushes it to the client with sync. Opening the screen shows the
 * usual order: ensureDaily rolls the day, refreshWeekly builds and scans the weekly grid,
 * scanInventory marks cells and awards XP, and sync sends it all with openScreen true. Both scans
 * count matching stacks across the whole inventory, so cells complete by holding items, and
 * nothing is consumed. Grids are rebuilt from seeds made by DailyResetManager.daySeed, and
 * setCells is skipped whenever ProgressionEngine is not ready.
 */
package fr.evbeno.dailybingo.server;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.BingoI18n;
import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.attachment.BingoAttachments;
import fr.evbeno.dailybingo.core.BingoCell;
import fr.evbeno.dailybingo.core.BingoGrid;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.market.MarketRewards;
import fr.evbeno.dailybingo.network.BingoNetwork;
import fr.evbeno.dailybingo.network.packet.S2CBroadcastPacket;
import fr.evbeno.dailybingo.network.packet.S2CFeedbackPacket;
import fr.evbeno.dailybingo.network.packet.S2CSyncDataPacket;
import fr.evbeno.dailybingo.progression.ProgressionEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side gameplay actions.
 */
public final class BingoService {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private BingoService() {}

    /**
     * Every caller treats a null attachment as "no data" and returns without acting.
     */
    @Nullable
    private static BingoPlayerData data(ServerPlayer player) {
        return BingoAttachments.get(player);
    }

    /** Pushes the current state of the player's attachment to them. */
    public static void sync(ServerPlayer player, boolean openScreen) {
        BingoPlayerData data = data(player);
        if (data == null) {
            return;
        }
        // Each sync clears the solo flag and recomputes weekly availability, so the packet
        // reflects the current config and weekend rule.
        data.setSoloMode(false);
        data.setWeeklyActive(weeklyActive());
        BingoNetwork.toClient(player, new S2CSyncDataPacket(data, openScreen));
    }

    /** Refreshes the weekly grid of every online player and re-syncs them. */
    public static void resyncAll(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // The weekly grid is refreshed before sync so the packet carries its latest state.
            refreshWeekly(p);
            sync(p, false);
        }
    }

    /** Ensures today's grid exists for this player, rolling over if a new day started. */
    public static void ensureDaily(ServerPlayer player) {
        BingoPlayerData data = data(player);
        if (data == null) {
            return;
        }
        // Register today in the shared ledger.
        BingoSavedData.get(player.server).ensureDay(DailyResetManager.today());
        // needsRoll is true when the grid is uninitialized or was last reset on another date.
        // checkStreakRewards runs after rollOver, which calls data.onNewDay, so milestones read
        // the post-rollover streak.
        if (DailyResetManager.needsRoll(data)) {
            DailyResetManager.rollOver(data, player);
            checkStreakRewards(player, data);
            BingoSavedData.get(player.server).updateEntry(player, data);
        }
    }

    /** Handles a request to open the screen: ensure grid, refresh weekly, scan, send. */
    public static void handleOpenRequest(ServerPlayer player) {
        // Order matters: the daily grid must exist before scanInventory marks it, and sync comes
        // last so the opened screen shows the scanned result.
        ensureDaily(player);
        refreshWeekly(player);
        scanInventory(player);
        sync(player, true);
    }

    /** Short join reminder, skipped once today's grid is completed. */
    public static void sendWelcome(ServerPlayer player) {
        BingoPlayerData data = data(player);
        if (data == null) {
            return;
        }
        if (data.isCompletedToday()) {
            return;
        }
        String lang = data.getLanguage();
        // Cells left to do, e.g. a 25-cell grid with 7 completed gives 18.
        int remaining = data.getGrid().total() - data.getGrid().completedCount();
        player.sendSystemMessage(Component.literal("✦ ")
                .append(BingoI18n.component(lang, "msg.dailybingo.welcome"))
                .withStyle(ChatFormatting.AQUA));
        player.sendSystemMessage(BingoI18n.component(lang, "msg.dailybingo.welcome_detail", remaining)
                .withStyle(ChatFormatting.GRAY));
        // The streak line is only sent for a streak of at least one day.
        if (data.getStreak() > 0) {
            player.sendSystemMessage(BingoI18n.component(lang, "msg.dailybingo.streak", data.getStreak())
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Scans the player's inventory, marks completed cells, awards XP and handles
     * line/grid completion and the cross-player first-finish race.
     */
    public static void scanInventory(ServerPlayer player) {
        BingoPlayerData data = data(player);
        if (data == null) {
            return;
        }
        // Always feed the obtained-items history, even before today's grid exists.
        recordInventoryToHistory(player, data);

        BingoGrid grid = data.getGrid();
        // History is recorded above even when there is no grid yet; only marking needs an
        // initialized grid.
        if (!grid.isInitialized()) {
            return;
        }

        // Snapshot which lines were already complete.
        List<int[]> lines = grid.lines();
        // Line states before marking, so that only lines going from incomplete to complete earn XP
        // below.
        boolean[] lineBefore = new boolean[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            lineBefore[i] = grid.isLineComplete(lines.get(i));
        }
        // Lets the full-grid bonus fire only on the transition from not full to full.
        boolean wasFull = grid.isFull();

        List<Integer> newlyCompleted = new ArrayList<>();
        for (int i = 0; i < grid.total(); i++) {
            BingoCell cell = grid.get(i);
            if (cell.isCompleted() || cell.isEmpty()) {
                continue;
            }
            // countItem sums every matching stack, e.g. a cell needing 16 completes with stacks of
            // 10 and 8. The items stay in the inventory.
            if (countItem(player, cell.getItem()) >= cell.getRequiredCount()) {
                cell.setCompleted(true);
                newlyCompleted.add(i);
            }
        }
        // Nothing was marked, so no line or full-grid state changed; the method returns without
        // saving or syncing.
        if (newlyCompleted.isEmpty()) {
            return;
        }

        // Cell XP, e.g. xpPerCell 10 and three new cells give 30; line, grid and first-finish
        // bonuses are added on top.
        int totalXp = BingoConfig.COMMON.xpPerCell.get() * newlyCompleted.size();
        data.addCellsCompleted(newlyCompleted.size());
        for (int idx : newlyCompleted) {
            BingoNetwork.toClient(player, new S2CFeedbackPacket(S2CFeedbackPacket.Kind.CELL, idx));
        }

        // Multi-directional line tracking.
        for (int i = 0; i < lines.size(); i++) {
            // The LINE packet carries the index of the line in grid.lines().
            if (!lineBefore[i] && grid.isLineComplete(lines.get(i))) {
                totalXp += BingoConfig.COMMON.xpPerLine.get();
                BingoNetwork.toClient(player, new S2CFeedbackPacket(S2CFeedbackPacket.Kind.LINE, i));
            }
        }

        boolean firstFinish = false;
        // Grid XP is paid on each not-full to full transition, but the completed-today flag limits
        // the counter and completion commands to once a day.
        if (grid.isFull() && !wasFull) {
            totalXp += BingoConfig.COMMON.xpFullGrid.get();
            if (!data.isCompletedToday()) {
                data.setCompletedToday(true);
                data.incrementBingosCompleted();
                runCompletionRewards(player, BingoConfig.COMMON.dailyCompletionCommands.get());
            }
            BingoNetwork.toClient(player, new S2CFeedbackPacket(S2CFeedbackPacket.Kind.BINGO, 0));

            // Cross-player first-to-finish race for this day.
            if (BingoSavedData.get(player.server).claimFirst(DailyResetManager.today(), player)) {
                firstFinish = true;
                data.incrementFirstFinishCount();
                totalXp += BingoConfig.COMMON.xpFirstFinishBonus.get();
                announceFirstFinish(player);
            }
        }

        // All XP from this scan is added in one call. addXp returns the number of levels gained,
        // and LEVEL_UP carries the new level.
        int levels = data.addXp(totalXp);
        if (levels > 0) {
            BingoNetwork.toClient(player, new S2CFeedbackPacket(S2CFeedbackPacket.Kind.LEVEL_UP, data.getLevel()));
        }
        if (firstFinish) {
            BingoNetwork.toClient(player, new S2CFeedbackPacket(S2CFeedbackPacket.Kind.FIRST_FINISH, 0));
        }

        // Saves, syncs, then settles market contracts against the updated data.
        BingoSavedData.get(player.server).updateEntry(player, data);
        sync(player, false);
        MarketRewards.settle(player, data);
    }

    /**
     * Records a newly obtained survival-legit item and triggers an inventory scan
     * (which picks up the item if it matches an uncompleted cell).
     */
    public static void onItemObtained(ServerPlayer player, ItemStack stack) {
        // Null or empty stacks are ignored.
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // Only survival and adventure pickups are recorded (see isSurvival).
        if (!isSurvival(player)) {
            return;
        }
        BingoPlayerData data = data(player);
        if (data == null) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) {
            data.recordObtained(id.toString());
        }
        // A scan is only started when today's grid exists. scanInventory also re-records the whole
        // inventory into history. The weekly grid is not scanned here.
        if (data.getGrid().isInitialized()) {
            scanInventory(player);
        }
    }

    /**
     * Replaces an uncompleted cell of today's grid with a freshly rolled item.
     * Spends one daily reroll, or a carryover bonus reroll if the daily
     * allowance is exhausted.
     */
    public static void handleReroll(ServerPlayer player, int idx) {
        BingoPlayerData data = data(player);
        if (data == null) {
            return;
        }
        BingoGrid grid = data.getGrid();
        // Rejects an out-of-range index, or any index while the grid is uninitialized.
        if (!grid.isInitialized() || idx < 0 || idx >= grid.total()) {
            return;
        }
        // Completed cells cannot be rerolled.
        if (grid.get(idx).isCompleted()) {
            return;
        }
        // Spend the recurring daily reroll first; fall back to banked bonus rerolls.
        int dailyLeft = Math.max(0, BingoConfig.COMMON.rerollsPerDay.get() - data.getRerollsUsedToday());
        int available = dailyLeft + data.getBonusRerolls();
        if (available <= 0) {
            player.sendSystemMessage(BingoI18n.component(data.getLanguage(), "msg.dailybingo.no_reroll")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // When generation is unavailable, the method returns before spending a reroll and without
        // sending a message.
        if (!ProgressionEngine.isReady()) {
            return;
        }
        // Every item on the grid is excluded, including the one being replaced, so the new cell
        // gets a different item.
        java.util.Set<ResourceLocation> exclude = new java.util.HashSet<>();
        for (BingoCell c : grid.getCells()) {
            if (!c.isEmpty()) {
                exclude.add(c.getItemId());
            }
        }
        // Mixes the player's day seed, the cell index and the sum of used and bonus rerolls. The
        // shift binds tighter than ^, so that sum is moved left 20 bits before the XOR.
        long seed = DailyResetManager.daySeed(player.getUUID(), DailyResetManager.today()) ^ (((long) idx) * 0x100000001L)
                ^ ((long) (data.getRerollsUsedToday() + data.getBonusRerolls())) << 20;
        // Requests exactly one cell. An empty result below returns before any reroll is spent.
        List<BingoCell> one = ProgressionEngine.generateGridForPlayer(player, data, seed, 1, exclude);
        if (one.isEmpty()) {
            return;
        }
        // Replaces the cell in place in the grid's cell list.
        grid.getCells().set(idx, one.get(0));
        // The daily allowance is spent first, and a banked bonus reroll only when no daily reroll
        // is left.
        if (dailyLeft > 0) {
            data.incrementRerolls();
        } else {
            data.addBonusRerolls(-1);
        }

        BingoNetwork.toClient(player, new S2CFeedbackPacket(S2CFeedbackPacket.Kind.REROLL, idx));
        sync(player, false);
        // The new item may already be in the inventory, so the scan can complete it right away and
        // sync again.
        scanInventory(player);
    }

    /** Debug: replaces the player's grid with a fresh one built from the given seed. */
    public static long setGrid(ServerPlayer player, long seed) {
        // Returns 0 when the player has no data, otherwise the seed that was used.
        BingoPlayerData data = data(player);
        if (data == null) {
            return 0;
        }
        int size = BingoConfig.COMMON.gridSize.get();
        BingoGrid grid = new BingoGrid(size, seed);
        if (ProgressionEngine.isReady()) {
            grid.setCells(ProgressionEngine.generateGridForPlayer(player, data, seed, size, Collections.emptySet()));
        }
        data.setGrid(grid);
        // Marks the grid as today's, so needsRoll leaves it in place for the rest of the day once
        // it is initialized.
        data.setLastResetDay(DailyResetManager.today());
        // Clears the completed-today flag so finishing this grid can grant completion rewards
        // again. The streak is not touched.
        data.setCompletedToday(false);
        sync(player, false);
        scanInventory(player);
        return seed;
    }

    /** Grants milestone XP + completion commands when the streak reaches configured days. */
    public static void checkStreakRewards(ServerPlayer player, BingoPlayerData data) {
        int streak = data.getStreak();
        // XP milestones ("day:xp").
        java.util.Map<Integer, Integer> xpByDay = new java.util.HashMap<>();
        // Entries use the form "day:xp". Entries whose colon is missing or first are skipped, bad
        // numbers are silently ignored, and duplicate days are summed, e.g. "7:50" and "7:25" give
        // 75.
        for (String entry : BingoConfig.COMMON.streakMilestones.get()) {
            int colon = entry.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            try {
                int day = Integer.parseInt(entry.substring(0, colon).trim());
                int xp = Integer.parseInt(entry.substring(colon + 1).trim());
                xpByDay.merge(day, xp, Integer::sum);
            } catch (NumberFormatException ignored) {
            }
        }
        // Command milestones ("day|command").
        java.util.Map<Integer, List<String>> cmdsByDay = new java.util.HashMap<>();
        // Entries use the form "day|command", split at the first bar. Several commands for one day
        // keep their config order, and blank commands are dropped.
        for (String entry : BingoConfig.COMMON.streakMilestoneCommands.get()) {
            int bar = entry.indexOf('|');
            if (bar <= 0) {
                continue;
            }
            try {
                int day = Integer.parseInt(entry.substring(0, bar).trim());
                String cmd = entry.substring(bar + 1).trim();
                if (!cmd.isEmpty()) {
                    cmdsByDay.computeIfAbsent(day, k -> new ArrayList<>()).add(cmd);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // Apply newly reached milestones, ascending by day.
        java.util.TreeSet<Integer> days = new java.util.TreeSet<>();
        days.addAll(xpByDay.keySet());
        days.addAll(cmdsByDay.keySet());
        int totalXp = 0;
        for (int day : days) {
            // Each reached, unclaimed milestone is claimed once. Several can fire together, e.g. a
            // streak of 7 with unclaimed milestones 3 and 7 claims both.
            if (streak >= day && !data.isMilestoneClaimed(day)) {
                data.claimMilestone(day);
                int xp = xpByDay.getOrDefault(day, 0);
                totalXp += xp;
                List<String> cmds = cmdsByDay.get(day);
                if (cmds != null) {
                    runCompletionRewards(player, cmds);
                }
                // A milestone with only commands gets the generic message without an XP amount.
                if (xp > 0) {
                    player.sendSystemMessage(BingoI18n.component(data.getLanguage(),
                            "msg.dailybingo.streak_reward", day, xp).withStyle(ChatFormatting.GOLD));
                } else {
                    player.sendSystemMessage(BingoI18n.component(data.getLanguage(),
                            "msg.dailybingo.streak_reward_generic", day).withStyle(ChatFormatting.GOLD));
                }
            }
        }
        // Milestone XP is summed and added once, so a single LEVEL_UP packet covers it.
        if (totalXp > 0) {
            int levels = data.addXp(totalXp);
            if (levels > 0) {
                BingoNetwork.toClient(player, new S2CFeedbackPacket(S2CFeedbackPacket.Kind.LEVEL_UP, data.getLevel()));
            }
        }
    }

    /** Runs a list of commands as the server with the player's name substituted. */
    public static void runCompletionRewards(ServerPlayer player, List<? extends String> commands) {
        // A null or empty list runs nothing.
        if (commands == null || commands.isEmpty()) {
            return;
        }
        MinecraftServer server = player.server;
        // Commands run at permission level 4, in the player's level and at their position, with
        // output suppressed.
        CommandSourceStack source = server.createCommandSourceStack()
                .withPermission(4)
                .withLevel(player.serverLevel())
                .withPosition(player.position())
                .withSuppressedOutput();
        String name = player.getGameProfile().getName();
        for (String raw : commands) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            // Every {player} is replaced with the profile name, and a leading slash is removed
            // before dispatch.
            String cmd = raw.replace("{player}", name).trim();
            if (cmd.startsWith("/")) {
                cmd = cmd.substring(1);
            }
            try {
                // Each command has its own try, so one failure is logged and the rest still run.
                server.getCommands().performPrefixedCommand(source, cmd);
            } catch (Exception e) {
                DailyBingo.LOGGER.error("Bingo completion reward command failed: {}", cmd, e);
            }
        }
    }

    // ------------------------------------------------------------------ //
    //  Weekly mega-bingo
    // ------------------------------------------------------------------ //

    /** Whether the weekly challenge is currently offered (config + weekend rule). */
    public static boolean weeklyActive() {
        // Off when disabled in config. When weekendOnly is set, it is only on during a Saturday or
        // Sunday in the reset zone.
        return BingoConfig.COMMON.weeklyEnabled.get()
                && (!BingoConfig.COMMON.weekendOnly.get() || DailyResetManager.isWeekend());
    }

    /** (Re)rolls the weekly grid for a new week and applies weekly XP on completion. */
    public static void refreshWeekly(ServerPlayer player) {
        // Builds the grid before scanning so that a new week's grid is scanned right away.
        ensureWeekly(player);
        scanWeekly(player);
    }

    /** Ensures a weekly grid exists for the current ISO week (does not scan). */
    public static void ensureWeekly(ServerPlayer player) {
        // While weekly play is inactive, the stored weekly grid is left untouched.
        if (!weeklyActive()) {
            return;
        }
        BingoPlayerData data = data(player);
        if (data == null) {
            return;
        }
        String wid = DailyResetManager.weeklyId();
        // Regenerates when the ISO week id changes or the grid is uninitialized, and resets weekly
        // completion with it.
        if (!wid.equals(data.getWeeklyId()) || !data.getWeeklyGrid().isInitialized()) {
            int size = BingoConfig.COMMON.weeklyGridSize.get();
            // The seed comes from the player UUID and the week id, so every regeneration within
            // the same week uses the same seed.
            long seed = DailyResetManager.daySeed(player.getUUID(), wid) ^ 0x5EED5EEDL;
            BingoGrid grid = new BingoGrid(size, seed);
            if (ProgressionEngine.isReady()) {
                grid.setCells(ProgressionEngine.generateGridForPlayer(player, data, seed, size, Collections.emptySet()));
            }
            data.setWeeklyGrid(grid);
            data.setWeeklyId(wid);
            data.setWeeklyCompleted(false);
        }
    }

    /** Debug: force-regenerates the weekly grid (ignoring the weekend-only gate). */
    public static void debugForceWeekly(ServerPlayer player) {
        BingoPlayerData data = data(player);
        if (data == null) {
            return;
        }
        String wid = DailyResetManager.weeklyId();
        int size = BingoConfig.COMMON.weeklyGridSize.get();
        // Mixing in the server tick count gives each forced roll a different seed. Unlike
        // ensureWeekly, this ignores weeklyActive.
        long seed = DailyResetManager.daySeed(player.getUUID(), wid) ^ 0x5EED5EEDL ^ (player.server.getTickCount() * 0x2545F4914F6CDD1DL);
        BingoGrid grid = new BingoGrid(size, seed);
        if (ProgressionEngine.isReady()) {
            grid.setCells(ProgressionEngine.generateGridForPlayer(player, data, seed, size, Collections.emptySet()));
        }
        data.setWeeklyGrid(grid);
        data.setWeeklyId(wid);
        data.setWeeklyCompleted(false);
        BingoSavedData.get(player.server).updateEntry(player, data);
        sync(player, false);
    }

    /** Scans inventory against the weekly grid; awards cell XP and the weekly bonus on full clear. */
    public static void scanWeekly(ServerPlayer player) {
        if (!weeklyActive()) {
            return;
        }
        BingoPlayerData data = data(player);
        if (data == null) {
            return;
        }
        BingoGrid grid = data.getWeeklyGrid();
        if (!grid.isInitialized()) {
            return;
        }
        // Marks cells like the daily scan, but tracks no lines and has no first-finish race.
        int newly = 0;
        for (int i = 0; i < grid.total(); i++) {
            BingoCell cell = grid.get(i);
            if (cell.isCompleted() || cell.isEmpty()) continue;
            if (countItem(player, cell.getItem()) >= cell.getRequiredCount()) {
                cell.setCompleted(true);
                newly++;
            }
        }
        if (newly == 0) {
            return;
        }
        // Weekly cells add to the same cells-completed counter as daily ones.
        data.addCellsCompleted(newly);
        int totalXp = BingoConfig.COMMON.xpPerCell.get() * newly;
        // The weekly bonus, message and commands fire once per week, guarded by the
        // weekly-completed flag. The BINGO feedback kind is reused with argument 0.
        if (grid.isFull() && !data.isWeeklyCompleted()) {
            data.setWeeklyCompleted(true);
            int weeklyXp = BingoConfig.COMMON.weeklyXp.get();
            totalXp += weeklyXp;
            player.sendSystemMessage(BingoI18n.component(data.getLanguage(),
                    "msg.dailybingo.weekly_done", weeklyXp).withStyle(ChatFormatting.GOLD));
            runCompletionRewards(player, BingoConfig.COMMON.weeklyCompletionCommands.get());
            BingoNetwork.toClient(player, new S2CFeedbackPacket(S2CFeedbackPacket.Kind.BINGO, 0));
        }
        int levels = data.addXp(totalXp);
        if (levels > 0) {
            BingoNetwork.toClient(player, new S2CFeedbackPacket(S2CFeedbackPacket.Kind.LEVEL_UP, data.getLevel()));
        }
        // Same save, sync and market-settle sequence as the daily scan.
        BingoSavedData.get(player.server).updateEntry(player, data);
        sync(player, false);
        MarketRewards.settle(player, data);
    }

    /** Public hook: re-settles the player's market contracts. */
    public static void settleContracts(ServerPlayer player) {
        // Does nothing when the player has no data.
        BingoPlayerData data = data(player);
        if (data != null) {
            MarketRewards.settle(player, data);
        }
    }

    private static void announceFirstFinish(ServerPlayer player) {
        String name = player.getGameProfile().getName();
        // Sends the broadcast packet to every player with the finisher's name and a translation
        // key.
        BingoNetwork.toAll(player.server, new S2CBroadcastPacket(name, "broadcast.dailybingo.first_finish_sub", true));
        // Also mirror to the chat, each player in their own language.
        for (ServerPlayer p : player.server.getPlayerList().getPlayers()) {
            BingoPlayerData pd = BingoAttachments.get(p);
            // Players without an attachment get the chat line in "fr".
            String lang = pd != null ? pd.getLanguage() : "fr";
            p.sendSystemMessage(Component.literal("🎉 ")
                    .append(BingoI18n.component(lang, "msg.dailybingo.first_finish_chat", name))
                    .withStyle(ChatFormatting.YELLOW));
        }
    }


    /** Public hook for inventory recording (learn obtained items). */
    public static void recordInventory(ServerPlayer player) {
        BingoPlayerData data = data(player);
        // Skips players without data; otherwise follows the same config and game-mode gate as
        // scans.
        if (data != null) recordInventoryToHistory(player, data);
    }

    /** Snapshots the full inventory into the history without any grid. Returns new items learned. */
    public static int learnInventory(ServerPlayer player) {
        // Unlike recordInventoryToHistory, this ignores the recordInventory setting and the game
        // mode. It returns 0 without data.
        BingoPlayerData data = data(player);
        if (data == null) return 0;
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        int added = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(s.getItem());
            // Only counts ids that recordObtained reports as new through its boolean result.
            if (id != null && data.recordObtained(id.toString())) added++;
        }
        return added;
    }

    private static void recordInventoryToHistory(ServerPlayer player, BingoPlayerData data) {
        // History is only fed when the recordInventory setting is on and the player is in survival
        // or adventure.
        if (!BingoConfig.COMMON.recordInventory.get() || !isSurvival(player)) {
            return;
        }
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(s.getItem());
            if (id != null) {
                data.recordObtained(id.toString());
            }
        }
    }

    /**
     * Sums stack sizes over every slot the inventory exposes through getContainerSize. s.is(item)
     * matches by item type only.
     */
    private static int countItem(ServerPlayer player, Item item) {
        int count = 0;
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.is(item)) {
                count += s.getCount();
            }
        }
        return count;
    }

    /**
     * True for SURVIVAL and ADVENTURE, so creative and spectator players never add to history.
     */
    private static boolean isSurvival(ServerPlayer player) {
        var gt = player.gameMode.getGameModeForPlayer();
        return gt == net.minecraft.world.level.GameType.SURVIVAL
                || gt == net.minecraft.world.level.GameType.ADVENTURE;
    }

}
