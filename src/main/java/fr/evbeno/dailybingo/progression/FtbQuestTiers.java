package fr.evbeno.dailybingo.progression;

import dev.ftb.mods.ftbquests.api.FTBQuestsAPI;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.ItemReward;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.ItemTask;
import dev.ftb.mods.ftbquests.quest.task.Task;

import fr.evbeno.dailybingo.DailyBingo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Derives a generic progression tier per item from an FTB Quests tree.
 *
 * <p>Tier = <b>chapter index</b> (0-based, in {@code getAllChapters()} order).
 * For items appearing in several quests, the <b>lowest</b> chapter wins
 * ("accessible from tier N").
 *
 * <p>If no quest file is available, {@link #build()} returns an empty map.
 */
public final class FtbQuestTiers {

    private FtbQuestTiers() { }

    /** The quest file from the API, falling back to the server instance (may be null). */
    private static BaseQuestFile serverFile() {
        // The API call may throw or return null before the quests are loaded; either case falls
        // back to the static instance, which can itself be null.
        try {
            BaseQuestFile file = FTBQuestsAPI.api().getQuestFile(false);
            if (file != null) {
                return file;
            }
        } catch (Throwable ignored) {
            // fall through to the server instance
        }
        return ServerQuestFile.INSTANCE;
    }

    /** Number of chapters (tree depth). */
    public static int chapterCount() {
        BaseQuestFile file = serverFile();
        // Zero when no quest file is found, the same as an empty file.
        return file == null ? 0 : file.getAllChapters().size();
    }

    public static boolean isAvailable() {
        BaseQuestFile file = serverFile();
        return file != null && !file.getAllChapters().isEmpty();
    }

    /**
     * The frontier: items from the ItemTasks of quests the player can start
     * but has not yet completed.
     */
    public static List<Item> frontierItems(ServerPlayer player) {
        return collectItems(player, true);
    }

    /**
     * Items from the ItemTasks of quests the player can start or has completed;
     * quests that are still locked are excluded.
     */
    public static List<Item> availableItems(ServerPlayer player) {
        return collectItems(player, false);
    }

    /** Collects ItemTask items from the player's quests, either the frontier only or all unlocked/completed ones. */
    private static List<Item> collectItems(ServerPlayer player, boolean frontierOnly) {
        List<Item> out = new ArrayList<>();
        BaseQuestFile file = serverFile();
        if (file == null) return out;
        TeamData data = TeamData.get(player);
        if (data == null) return out;
        // The list is not deduplicated, so an item shared by several quests appears once per task.
        for (Chapter chapter : file.getAllChapters()) {
            for (Quest quest : chapter.getQuests()) {
                try {
                    boolean completed = data.isCompleted(quest);
                    boolean unlocked = data.canStartTasks(quest);
                    // Frontier keeps quests that are startable but not done; the other mode keeps
                    // startable or done ones. A quest that is completed but not startable appears
                    // only in the second mode.
                    boolean include = frontierOnly ? unlocked && !completed : unlocked || completed;
                    if (!include) continue;
                    for (Task task : quest.getTasks()) {
                        // Only item tasks give an item; every other task kind is skipped.
                        if (!(task instanceof ItemTask itemTask)) continue;
                        ItemStack stack = itemTask.getItemStack();
                        if (stack != null && !stack.m_41619_()) {
                            out.add(stack.m_41720_());
                        }
                    }
                } catch (Throwable ignored) {
                    // this quest's shape differs; skip it.
                }
            }
        }
        return out;
    }

    /** One-line self-test for debugging the quest file lookup. */
    public static String diagnostic() {
        BaseQuestFile api = null;
        BaseQuestFile instance = ServerQuestFile.INSTANCE;
        BaseQuestFile file;
        try {
            api = FTBQuestsAPI.api().getQuestFile(false);
            file = api != null ? api : instance;
        } catch (Throwable t) {
            // Unlike serverFile(), this reports the throw instead of falling back, so the message
            // shows which lookup failed.
            return "getQuestFile(false) threw: " + t;
        }
        if (file == null) return "questFile = NULL (api=" + (api != null) + ", instance=" + (instance != null) + ")";
        int chapters = file.getAllChapters().size();
        // This runs a full build(), which also writes its info log line.
        int items = build().size();
        return "questFile=OK (api=" + (api != null) + ", instance=" + (instance != null) + ") chapters=" + chapters
                + " rawTieredItems=" + items;
    }

    /**
     * @return item → tier (chapter index, 0-based, lower = earlier).
     *         Empty map if no quest file is available.
     */
    public static Map<Item, Integer> build() {
        Map<Item, Integer> tiers = new HashMap<>();
        BaseQuestFile file = serverFile();
        if (file == null) return tiers;
        List<Chapter> chapters = file.getAllChapters();
        // The tier is the position in getAllChapters(), so reordering chapters shifts every item's
        // tier.
        for (int tier = 0; tier < chapters.size(); tier++) {   // one chapter at a time
            for (Quest quest : chapters.get(tier).getQuests()) {
                try {
                    // Objectives: the item a task gates on.
                    for (Task task : quest.getTasks()) {
                        if (task instanceof ItemTask itemTask) {
                            record(tiers, itemTask.getItemStack(), tier);
                        }
                    }
                    // Rewards: the item reward case.
                    for (Reward reward : quest.getRewards()) {
                        if (reward instanceof ItemReward itemReward) {
                            record(tiers, itemReward.getItem(), tier);
                        }
                    }
                } catch (Throwable ignored) {
                    // this quest's shape differs; skip it.
                }
            }
        }
        // Logged on every build, including diagnostic() calls.
        DailyBingo.LOGGER.info("FTB Quests: {} chapters -> {} tiered items.", chapters.size(), tiers.size());
        return tiers;
    }

    /**
     * A player's current progression tier = the deepest chapter containing at least
     * one quest they have <b>completed</b> (0 when untouched or no quest file).
     */
    public static int playerTier(ServerPlayer player) {
        BaseQuestFile file = serverFile();
        if (file == null) return 0;
        TeamData data = TeamData.get(player);
        if (data == null) return 0;
        int tier = 0;
        List<Chapter> chapters = file.getAllChapters();
        for (int t = 0; t < chapters.size(); t++) {
            for (Quest quest : chapters.get(t).getQuests()) {
                // The break only leaves the inner quest loop, so later chapters overwrite the
                // value and the deepest completed chapter wins. Finishing a quest in chapter 0
                // also yields 0, the same as untouched.
                if (data.isCompleted(quest)) { tier = t; break; }
            }
        }
        return tier;
    }

    private static void record(Map<Item, Integer> tiers, ItemStack stack, int tier) {
        if (stack == null || stack.m_41619_()) return;
        Item item = stack.m_41720_();
        Integer previous = tiers.get(item);
        // Chapters run in ascending order, so a later chapter never replaces an earlier one. An
        // item seen in chapter 1 and then chapter 3 keeps tier 1.
        if (previous == null || tier < previous) {
            tiers.put(item, tier);   // the lowest chapter wins
        }
    }
}
