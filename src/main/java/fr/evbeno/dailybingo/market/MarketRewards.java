package fr.evbeno.dailybingo.market;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.BingoI18n;
import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.attachment.BingoAttachments;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.server.BingoSavedData;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Pays ReCoin on the site for completed daily and weekly bingo contracts.
 *
 * Site calls run asynchronously; a failed reward is tried again after a cooldown and is
 * deduplicated by its idempotency key {@code season:uuid:keyPart:period}.
 */
public final class MarketRewards {

    // Delay before a failed reward may be tried again.
    private static final long RETRY_COOLDOWN_MS = 60_000;

    /** A payable contract: site reference, display label and idempotency key part. */
    public enum Contract {
        DAILY("contrat:quotidien", "Contrat du jour", "bingo-jour"),
        WEEKLY("contrat:hebdomadaire", "Contrat de la semaine", "bingo-semaine");

        final String reference;
        final String label;
        final String keyPart;

        Contract(String reference, String label, String keyPart) {
            this.reference = reference;
            this.label = label;
            this.keyPart = keyPart;
        }
    }

    /** Rewards currently in the air, so a failing tick settle cannot stack requests. */
    private static final Set<String> inFlight = ConcurrentHashMap.newKeySet();

    /** Retry throttle: when each failed reward becomes eligible again. */
    private static final Map<String, Long> nextAttempt = new ConcurrentHashMap<>();

    private MarketRewards() {}

    /** Reloads the site link and the season, then logs the payout state. */
    public static void load() {
        // Cleared before relinking so pending or throttled keys from the previous link or season
        // cannot block new attempts.
        inFlight.clear();
        nextAttempt.clear();
        AzuriomClient.load();
        SeasonResolver.load();

        if (!BingoConfig.COMMON.marketEnabled.get()) {
            DailyBingo.LOGGER.info("ReCoin payouts disabled by config.");
        } else if (ready()) {
            DailyBingo.LOGGER.info("ReCoin payouts ready: season {}, {} per daily contract, {} per weekly.",
                    SeasonResolver.season(),
                    BingoConfig.COMMON.marketDailyAmount.get(),
                    BingoConfig.COMMON.marketWeeklyAmount.get());
        }
    }

    /** Whether ReCoin payouts are wired at all. A false here silently skips every reward. */
    public static boolean ready() {
        return BingoConfig.COMMON.marketEnabled.get() && AzuriomClient.ready() && SeasonResolver.ready();
    }

    /** One-line state summary for diagnostics. */
    public static String diagnostic() {
        return "enabled=" + BingoConfig.COMMON.marketEnabled.get()
                + " | linked=" + AzuriomClient.ready()
                + " | site=" + AzuriomClient.site()
                + " | season=" + (SeasonResolver.ready() ? SeasonResolver.season() : "(inconnue)")
                + " | daily=" + BingoConfig.COMMON.marketDailyAmount.get()
                + " | weekly=" + BingoConfig.COMMON.marketWeeklyAmount.get()
                + " | inFlight=" + inFlight.size()
                + " | awaitingRetry=" + nextAttempt.size();
    }

    /**
     * Requests a payout for each full daily or weekly grid whose period has not been paid yet
     * ({@code paidDailyPeriod} / {@code paidWeeklyPeriod}).
     */
    public static void settle(ServerPlayer player, BingoPlayerData data) {
        // Both contracts may be requested in the same call. Each is deduplicated separately
        // through inFlight and nextAttempt.
        if (!ready() || data == null) return;

        // Daily reward.
        if (data.getGrid().isFull() && !data.getLastResetDay().isEmpty()
                && !data.getLastResetDay().equals(data.getPaidDailyPeriod())) {
            attempt(player, Contract.DAILY, data.getLastResetDay());
        }
        // Weekly reward.
        if (data.getWeeklyGrid().isFull() && !data.getWeeklyId().isEmpty()
                && !data.getWeeklyId().equals(data.getPaidWeeklyPeriod())) {
            attempt(player, Contract.WEEKLY, data.getWeeklyId());
        }
    }

    private static void attempt(ServerPlayer player, Contract contract, String period) {
        int amount = contract == Contract.DAILY
                ? BingoConfig.COMMON.marketDailyAmount.get()
                : BingoConfig.COMMON.marketWeeklyAmount.get();
        // A zero or negative configured amount turns that contract off without any log line.
        if (amount <= 0) return;
        if (amount > AzuriomClient.MAX_REWARD) {
            // Configured amount above the per-reward cap: never sent.
            DailyBingo.LOGGER.error("ReCoin amount {} for {} exceeds the per-reward cap ({}).",
                    amount, contract.reference, AzuriomClient.MAX_REWARD);
            return;
        }

        UUID uuid = player.getUUID();
        String key = rewardKey(uuid, contract, period);

        // The throttle is checked before claiming inFlight, so a key still cooling down is never
        // claimed.
        Long earliest = nextAttempt.get(key);
        if (earliest != null && System.currentTimeMillis() < earliest) return;
        // add() returns false while a request for this key is pending, so settle running every
        // tick sends at most one request per reward.
        if (!inFlight.add(key)) return;

        MinecraftServer server = player.server;
        String name = player.getGameProfile().getName();
        // The reply arrives off-thread: capture the chat locale now, on the server thread.
        String lang = BingoAttachments.get(player).getLanguage();

        // The reward key doubles as the idempotency key, so a resend after a timeout or a logout
        // is deduplicated by the site.
        AzuriomClient.grant(uuid, amount, contract.reference, contract.label, key)
                .whenComplete((reply, error) -> server.execute(() ->
                        handle(server, uuid, name, lang, contract, period, amount, key, reply, error)));
    }

    // ─── Outcome ─────────────────────────────────────────────────────

    private static void handle(MinecraftServer server, UUID uuid, String name, String lang, Contract contract, String period,
                               int amount, String key, AzuriomClient.Reply reply, Throwable error) {
        // Released before branching so every outcome, failures included, frees the key for a later
        // attempt.
        inFlight.remove(key);
        // Null when the player logged out meanwhile. settled() and tell() both accept a null
        // player.
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);

        if (error != null) {
            // Site unreachable: retry after the cooldown.
            nextAttempt.put(key, System.currentTimeMillis() + RETRY_COOLDOWN_MS);
            DailyBingo.LOGGER.warn("ReCoin payout for {} ({}) did not reach the site, will retry ({}).",
                    name, contract.reference, error.getClass().getSimpleName());
            tell(player, lang, "msg.dailybingo.recoin_unreachable", ChatFormatting.YELLOW);
            return;
        }

        switch (reply.status()) {
            case "ok" -> {
                settled(server, player, uuid, contract, period);
                DailyBingo.LOGGER.info("ReCoin paid: {} to {} for {} (key {}).",
                        amount, name, contract.reference, key);
                tell(player, lang, "msg.dailybingo.recoin_paid", ChatFormatting.GOLD, amount, contract.label);
            }
            case "duplicate" -> {
                // Already paid under this key, still counts.
                settled(server, player, uuid, contract, period);
                DailyBingo.LOGGER.info("ReCoin payout for {} ({}) was already settled (key {}).",
                        name, contract.reference, key);
            }
            case "grant_limit_reached" -> {
                // Site daily cap reached: marked as settled, not retried.
                settled(server, player, uuid, contract, period);
                // Missing field gives 0. The cast truncates any fraction.
                int cap = (int) reply.number("daily_cap");
                DailyBingo.LOGGER.info("ReCoin payout for {} refused: daily cap reached (key {}).", name, key);
                tell(player, lang, "msg.dailybingo.recoin_capped", ChatFormatting.YELLOW, cap);
            }
            case "unknown_user" -> {
                // No site account for this UUID: marked as settled, not retried.
                settled(server, player, uuid, contract, period);
                DailyBingo.LOGGER.info("ReCoin payout for {} skipped: no linked site account.", name);
                tell(player, lang, "msg.dailybingo.recoin_no_account", ChatFormatting.YELLOW);
            }
            default -> {
                // Any other refusal: retry after the cooldown.
                nextAttempt.put(key, System.currentTimeMillis() + RETRY_COOLDOWN_MS);
                DailyBingo.LOGGER.warn("ReCoin payout for {} refused, HTTP {} '{}' {} (key {}), will retry.",
                        name, reply.code(), reply.status(), reply.message(), key);
                tell(player, lang, "msg.dailybingo.recoin_failed", ChatFormatting.RED);
            }
        }
    }

    private static void settled(MinecraftServer server, ServerPlayer player, UUID uuid, Contract contract, String period) {
        nextAttempt.remove(rewardKey(uuid, contract, period));
        // The throttle entry is already cleared above, so a later settle for an
        // offline-then-returning player resends and gets "duplicate".
        if (player == null) return; // Logged out: a later attempt is deduplicated by the idempotency key.

        BingoPlayerData data = BingoAttachments.get(player);
        if (contract == Contract.DAILY) {
            data.setPaidDailyPeriod(period);
        } else {
            data.setPaidWeeklyPeriod(period);
        }
        // Written after the attachment changes so the saved entry reflects the new paid period.
        BingoSavedData.get(server).updateEntry(player, data);
    }

    // ─── Helpers ─────────────────────────────────────────────────────

    private static void tell(ServerPlayer player, String lang, String key, ChatFormatting colour, Object... args) {
        if (player == null) return;
        player.sendSystemMessage(BingoI18n.component(lang, key, args).withStyle(colour));
    }

    /**
     * {@code season:uuid(no dash):keyPart:period}, stripped to the characters
     * {@code A-Z a-z 0-9 . _ : -}.
     */
    static String rewardKey(UUID uuid, Contract contract, String period) {
        // The key includes the season, so the same period under a new season produces a different
        // key. Example: "s9:" + 32 hex digits + ":bingo-jour:" + period.
        String raw = SeasonResolver.season() + ":" + uuid.toString().replace("-", "")
                + ":" + contract.keyPart + ":" + period;
        // Characters outside the allowed set are removed, so periods differing only in such
        // characters map to the same key.
        return raw.replaceAll("[^A-Za-z0-9._:-]", "");
    }
}
