/*
 * Runs a booted server against a local MarketSite stub to check how completed daily and weekly
 * grids are paid in ReCoin. Each test writes the link config and the common TOML, boots, gives
 * players their grid items with /give, and then ticks until the expected French chat line appears.
 * The stub's request count and balances show whether a payout was sent once, skipped or left for a
 * retry. The paid-period fields on the player data show which periods count as settled.
 */
package fr.evbeno.dailybingo.market;

import static org.junit.jupiter.api.Assertions.*;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.BingoI18n;
import fr.evbeno.dailybingo.HostSupport;
import fr.evbeno.dailybingo.core.BingoGrid;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.market.MarketRewards.Contract;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import site.MarketSite;

class MarketRewardsTest extends HostSupport {

    /**
     * The stub started by start; stopSite stops it after each test, and it stays null when start
     * was never reached.
     */
    MarketSite site;

    @AfterEach
    void stopSite() {
        if (site != null) site.stop();
    }

    /**
     * This is the offline-mode UUID Minecraft derives from a player name, which is how the stub's
     * account list lines up with the players joined by name.
     */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Site on a free port, azlink config and common TOML (payouts on, season s9, + extra) written, then boot. */
    void start(int cap, String slash, String extra, String... accounts) throws Exception {
        // Port 0 lets the stub choose a free port, read back through site.port(). The accounts
        // become the UUIDs that hold a site account, and cap is handed to the stub; the capped
        // test shows a 50 payout being refused under a cap of 10.
        site = MarketSite.start(0, "k3y", Stream.of(accounts).map(MarketRewardsTest::uuid).toList(), cap);
        Path az = Files.createDirectories(gameDir.resolve("config/azlink")).resolve("config.json");
        // slash is appended to the URL, so the tests cover a site URL both with and without a
        // trailing slash.
        Files.writeString(az, "{\"siteUrl\":\"http://127.0.0.1:" + site.port() + slash + "\",\"siteKey\":\"k3y\"}");
        // The TOML turns the market on and fixes the season to s9, which makes reward keys
        // predictable. It also turns weekendOnly off, so the weekly grid exists on any day. extra
        // is spliced into the [market] table before [weekly] begins.
        Files.writeString(gameDir.resolve("config/dailybingo-common.toml"),
                "[market]\nmarketEnabled = true\nseasonOverride = \"s9\"\n" + extra + "\n[weekly]\nweekendOnly = false\n");
        boot("server");
    }

    /** Gives the player every item of the grid (the weekly one is scanned on the next periodic scan). */
    void fill(String name, BingoGrid grid) {
        // Each cell gets one /give of its item at its required count, so the next scan finds every
        // cell satisfied.
        run(grid.getCells().stream()
                .map(c -> "/give " + name + " " + c.getItemId() + " " + c.getRequiredCount()).toArray(String[]::new));
    }

    /** Ticks (bounded, the reply comes from another thread) until the printed lines satisfy done. */
    List<String> until(Predicate<List<String>> done) throws InterruptedException {
        // There are at most 50 rounds of a 50 ms sleep plus one tick, about 2.5 s in all, which
        // gives the other thread time to answer. done is tested before every round, so the method
        // returns at once if it already holds.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 50 && !done.test(out); i++) {
            Thread.sleep(50);
            out.addAll(run("tick"));
        }
        // When the bound runs out, the assertion fails and shows every line printed so far.
        assertTrue(done.test(out), out::toString);
        return out;
    }

    List<String> await(String name, String key, Object... args) throws InterruptedException {
        // The expected line is the "fr" translation of key with args, prefixed the way run prints
        // a chat message sent to that player.
        String line = "[chat " + name + "] " + BingoI18n.get("fr", key, args);
        return until(o -> o.contains(line));
    }

    @Test
    void fullDailyGridIsPaidOnceThenDuplicateSettlesSilently() throws Exception {
        start(500, "/", "", "Alex");
        run("join Alex");
        BingoPlayerData d = data("Alex");
        fill("Alex", d.getGrid());
        // The daily amount here is 50, the same figure the status line reports as daily=50, and it
        // is paid under the daily contract label.
        await("Alex", "msg.dailybingo.recoin_paid", 50, "Contrat du jour");
        assertEquals(d.getLastResetDay(), d.getPaidDailyPeriod());
        assertEquals(50, site.balance(uuid("Alex")));
        run("tick 40");
        assertEquals(1, site.requests());
        assertTrue(has(run("/bingo admin enginestatus"),
                "enabled=true | linked=true | site=http://127.0.0.1:" + site.port() + " | season=s9 | daily=50"));

        // Clearing the paid period forces a second request for the same period. The stub answers
        // it without crediting again, so the balance stays 50, the period settles, and no ReCoin
        // line is printed.
        d.setPaidDailyPeriod("");
        List<String> out = until(o -> d.getLastResetDay().equals(d.getPaidDailyPeriod()));
        assertEquals(2, site.requests());
        assertEquals(50, site.balance(uuid("Alex")));
        assertFalse(has(out, "ReCoin"));
    }

    @Test
    void capAndNoAccountSettleWithTheirLine() throws Exception {
        // A cap of 10 is below the 50 daily amount, so Alex is refused as capped, and Bob has no
        // site account. Both outcomes still mark the day paid with nothing credited, and 40 more
        // ticks bring no retry.
        start(10, "", "", "Alex");
        run("join Alex", "join Bob");
        fill("Alex", data("Alex").getGrid());
        await("Alex", "msg.dailybingo.recoin_capped", 10);
        fill("Bob", data("Bob").getGrid());
        await("Bob", "msg.dailybingo.recoin_no_account");
        for (String n : List.of("Alex", "Bob")) {
            assertEquals(data(n).getLastResetDay(), data(n).getPaidDailyPeriod());
            assertEquals(0, site.balance(uuid(n)));
        }
        run("tick 40");
        assertEquals(2, site.requests());
    }

    @Test
    void refusalWaitsForTheCooldownAndSiteDownIsUnreachable() throws Exception {
        start(500, "", "", "Alex", "Bob");
        run("join Alex", "join Bob");
        // A failing site leaves the period unpaid, yet 40 ticks send no second request. Once the
        // stub is stopped, Bob's request cannot connect and reports unreachable. Both players then
        // count as awaiting a retry, with none in flight.
        site.setFailing(true);
        fill("Alex", data("Alex").getGrid());
        await("Alex", "msg.dailybingo.recoin_failed");
        run("tick 40");
        assertEquals(1, site.requests());
        assertEquals("", data("Alex").getPaidDailyPeriod());
        site.stop();
        fill("Bob", data("Bob").getGrid());
        await("Bob", "msg.dailybingo.recoin_unreachable");
        assertEquals("", data("Bob").getPaidDailyPeriod());
        assertTrue(has(run("/bingo admin enginestatus"), "inFlight=0 | awaitingRetry=2"));
    }

    @Test
    void weeklyPaysOnceZeroAmountAndDisabledSendNothing() throws Exception {
        // dailyReCoin = 0 keeps the daily contract from sending anything, so the only payout is
        // the weekly 400.
        start(1000, "", "dailyReCoin = 0", "Alex");
        run("join Alex");
        BingoPlayerData d = data("Alex");
        fill("Alex", d.getGrid());
        fill("Alex", d.getWeeklyGrid());
        await("Alex", "msg.dailybingo.recoin_paid", 400, "Contrat de la semaine");
        assertEquals(d.getWeeklyId(), d.getPaidWeeklyPeriod());
        // With the market disabled, 40 ticks send nothing even though the daily amount is now 50.
        // Re-enabling it lets the daily payout go out, for two requests and 400 + 50 = 450
        // credited.
        BingoConfig.COMMON.marketDailyAmount.set(50);
        BingoConfig.COMMON.marketEnabled.set(false);
        run("tick 40");
        BingoConfig.COMMON.marketEnabled.set(true);
        await("Alex", "msg.dailybingo.recoin_paid", 50, "Contrat du jour");
        assertEquals(2, site.requests());
        assertEquals(450, site.balance(uuid("Alex")));
    }

    @Test
    void linkConfigAndRewardKey() throws Exception {
        // No accounts are needed, because this test only reads the link config and builds keys.
        start(500, "", "");
        Path az = gameDir.resolve("config/azlink/config.json");
        // A blank siteKey leaves the client not ready. Deleting the file then leaves MarketRewards
        // not ready and the status line showing the unconfigured site.
        Files.writeString(az, "{\"siteUrl\":\"http://127.0.0.1:1/\",\"siteKey\":\" \"}");
        MarketRewards.load();
        assertFalse(AzuriomClient.ready());
        Files.delete(az);
        MarketRewards.load();
        assertFalse(MarketRewards.ready());
        assertTrue(has(run("/bingo admin enginestatus"), "enabled=true | linked=false | site=(non configure) | season=s9"));
        UUID u = uuid("Alex");
        String hex = u.toString().replace("-", "");
        // The key is the season, the UUID hex without dashes, a contract label and the period,
        // joined by colons. In the weekly period the space, the '/' and the accented letter are
        // dropped, while letters, digits, '-', '_' and '.' are kept.
        assertEquals("s9:" + hex + ":bingo-jour:2026-05-04", MarketRewards.rewardKey(u, Contract.DAILY, "2026-05-04"));
        assertEquals("s9:" + hex + ":bingo-semaine:2026-W19x_y.z", MarketRewards.rewardKey(u, Contract.WEEKLY, "2026-W19 /x_y.z\u00e9"));
    }
}
