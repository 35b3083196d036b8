/*
 * Static NeoForge event handlers that connect server lifecycle and player events to the bingo
 * services. Server start and full datapack reloads copy config values into LevelCurve and rebuild
 * ProgressionEngine. Login runs the BingoService steps in a fixed order, and logout writes the
 * player's leaderboard entry. Pickup, crafting and smelting all feed the same onItemObtained path.
 * A shared tick counter drives a per-player inventory scan every 20 ticks and a daily-rollover
 * check every 200 ticks.
 */
package fr.evbeno.dailybingo.server;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.BingoI18n;
import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.attachment.BingoAttachments;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.core.LevelCurve;
import fr.evbeno.dailybingo.market.MarketRewards;
import fr.evbeno.dailybingo.progression.ProgressionEngine;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-logic events: login flow, daily rollover, item-based objectives, the
 * persistent leaderboard, and the periodic inventory scanner.
 * <p>
 * Item objectives react to pickup, crafting and smelting.
 */
@EventBusSubscriber(modid = "dailybingo")
public final class ServerEvents {
    /** Periodic inventory scan + contract settlement (1s). */
    private static final int SCAN_INTERVAL = 20;
    /** Daily rollover check (10s). */
    private static final int DAY_INTERVAL = 200;
    /**
     * Shared across all players and never reset. Because 200 is a multiple of 20, every tick that
     * checks the day is also a scan tick.
     */
    private static int tickCounter = 0;

    private ServerEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        applyConfig();
        ProgressionEngine.rebuild(event.getServer());
        MarketRewards.load();
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A null player means a full datapack reload rather than a single-player sync.
        if (event.getPlayer() == null) {
            applyConfig();
            ProgressionEngine.rebuild(event.getPlayerList().getServer());
            DailyBingo.LOGGER.info("ProgressionEngine rebuilt after datapack reload.");
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled; any other entity returns at once.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Login order matters: the inventory is recorded first, the daily and weekly state is
        // refreshed next, and only then is the inventory scanned, synced and the welcome sent.
        BingoService.recordInventory(player);
        BingoService.ensureDaily(player);
        BingoService.refreshWeekly(player);
        BingoService.scanInventory(player);
        BingoService.sync(player, false);
        BingoService.sendWelcome(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BingoPlayerData data = BingoAttachments.get(player);
        // A player without attachment data gets no leaderboard update.
        if (data != null) {
            BingoSavedData.get(player.server).updateEntry(player, data);
        }
    }

    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Post event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            // Uses the stack from before the pickup, as the event reports it.
            BingoService.onItemObtained(player, event.getOriginalStack());
        }
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            BingoService.onItemObtained(player, event.getCrafting());
        }
    }

    @SubscribeEvent
    public static void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            BingoService.onItemObtained(player, event.getSmelting());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        tickCounter++;
        // At tick 40 only the scan runs; at tick 200 both the scan and the day check run, with the
        // day check first.
        boolean doScan = tickCounter % SCAN_INTERVAL == 0;
        boolean doDay = tickCounter % DAY_INTERVAL == 0;
        if (!doScan && !doDay) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            try {
                if (doDay) {
                    BingoPlayerData data = BingoAttachments.get(player);
                    if (data != null && DailyResetManager.needsRoll(data)) {
                        // The previous reset day is captured before ensureDaily so the new-day
                        // message is sent only when the stored day actually changed, even when
                        // needsRoll returned true.
                        String previous = data.getLastResetDay();
                        BingoService.ensureDaily(player);
                        BingoService.sync(player, false);
                        if (!previous.equals(data.getLastResetDay())) {
                            player.sendSystemMessage(BingoI18n.component(data.getLanguage(), "msg.dailybingo.new_day")
                                    .withStyle(ChatFormatting.AQUA));
                        }
                    }
                }
                if (doScan) {
                    BingoService.scanInventory(player);
                    BingoService.refreshWeekly(player);
                    BingoService.settleContracts(player);
                }
            } catch (Exception e) {
                DailyBingo.LOGGER.error("Bingo tick failed for {}", player.getGameProfile().getName(), e);
            }
        }
    }

    private static void applyConfig() {
        // Copies the config values into LevelCurve's static fields; both the server-start handler
        // and the full-reload handler call this before rebuilding ProgressionEngine.
        LevelCurve.baseXp = BingoConfig.COMMON.baseXpPerLevel.get();
        LevelCurve.perLevel = BingoConfig.COMMON.xpPerLevelGrowth.get();
    }
}
