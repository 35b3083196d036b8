/*
 * Runs a scripted sequence of checks against the live server and logs a PASS or FAIL summary.
 * run() wraps runChecks(), then always calls the server's stop method. runChecks() calls check()
 * for each assertion, and check() and fail() feed two shared static tallies. The steps build on
 * one another: the daily grid must exist before the reroll, eight cells are filled before the
 * ninth, and the serialisation and leaderboard checks reuse the finished player data.
 */
package fr.evbeno.dailybingo.server;

import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.attachment.BingoAttachments;
import fr.evbeno.dailybingo.core.BingoCell;
import fr.evbeno.dailybingo.core.BingoGrid;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.network.packet.S2CSyncDataPacket;
import fr.evbeno.dailybingo.progression.ProgressionEngine;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2540;
import net.minecraft.server.MinecraftServer;

/**
 * Runtime smoke test, opt-in via -Ddailybingo.selftest=true.
 *
 * Exercises each part against the live server with a fake player: the daily
 * grid, the real NBT round-trip, the network codec, the leaderboard and the
 * floating board, then stops the server.
 */
public final class SelfTest {

    /**
     * Static and never reset, so a second run in the same JVM would report the earlier results as
     * well.
     */
    private static final List<String> failures = new ArrayList<>();
    private static int passed = 0;

    private SelfTest() {}

    public static boolean enabled() {
        // True only when the property is set to "true", ignoring case; any other value, or no
        // value, leaves the test off.
        return Boolean.getBoolean("dailybingo.selftest");
    }

    public static void run(MinecraftServer server) {
        DailyBingo.LOGGER.info("[selftest] starting");
        // A Throwable from any step becomes a single "unexpected" failure, and the steps after it
        // are skipped, but the summary is still logged and the server is still stopped.
        try {
            runChecks(server);
        } catch (Throwable t) {
            fail("unexpected " + t);
            DailyBingo.LOGGER.error("[selftest] crashed", t);
        }
        if (failures.isEmpty()) {
            DailyBingo.LOGGER.info("[selftest] RESULT PASS ({} checks)", passed);
        } else {
            DailyBingo.LOGGER.error("[selftest] RESULT FAIL ({} passed, {} failed): {}",
                    passed, failures.size(), failures);
        }
        server.method_3747(false);
    }

    private static void runChecks(MinecraftServer server) {
        check("engine ready", ProgressionEngine.isReady());

        FakePlayer player = FakePlayer.get(server.method_30002());
        player.method_7336(class_1934.field_9215);
        BingoPlayerData data = BingoAttachments.get(player);
        // Calling get twice and comparing identity shows the attachment is one stable object, not
        // rebuilt on each lookup.
        check("data attached to server player", data != null && data == BingoAttachments.get(player));
        check("fake player is not treated as connected", !BingoService.isConnected(player));

        // Every later grid check depends on this call having generated and stamped the daily grid.
        BingoService.ensureDaily(player);
        BingoGrid grid = data.getGrid();
        check("daily grid generated 3x3", grid.isInitialized() && grid.total() == 9);
        check("daily day stamped", DailyResetManager.today().equals(data.getLastResetDay()));
        for (BingoCell c : grid.getCells()) {
            check("cell item resolves (" + c.getItemId() + ")", !c.isEmpty());
        }

        // String.valueOf turns a null id into "null", so the comparison cannot throw.
        String before = String.valueOf(grid.get(0).getItemId());
        BingoService.handleReroll(player, 0);
        check("reroll replaced the cell", !before.equals(String.valueOf(grid.get(0).getItemId())));
        // Expecting exactly 1 assumes this fake player had used no rerolls today before the test.
        check("reroll counted", data.getRerollsUsedToday() == 1);

        for (int i = 0; i < 8; i++) {
            // Cells 0 to 7 are filled with their exact required counts; cell 0 now holds the item
            // it was rerolled to.
            player.method_31548().method_7394(new class_1799(grid.get(i).getItem(), grid.get(i).getRequiredCount()));
        }
        BingoService.scanInventory(player);
        check("8 cells validated", grid.completedCount() == 8);
        check("not complete yet", !data.isCompletedToday());
        // This is truncated to int; the full-grid check below compares against it.
        int xpBefore = (int) data.getLifetimeXp();
        check("xp awarded for cells and lines", xpBefore > 0);

        // fill the last cell → full grid + first finisher + bonus
        player.method_31548().method_7394(new class_1799(grid.get(8).getItem(), grid.get(8).getRequiredCount()));
        BingoService.scanInventory(player);
        check("grid full", grid.isFull());
        check("completed today", data.isCompletedToday());
        // This only holds if no other player has already finished today's grid in this saved data.
        check("first finisher claimed", BingoSavedData.get(server).hasFirstFinisher());
        check("bingo counted", data.getTotalBingosCompleted() == 1);
        check("full grid xp added", data.getLifetimeXp() > xpBefore);

        // real NBT round trip through the player save data
        class_2487 saved = data.save();
        BingoPlayerData reloaded = new BingoPlayerData();
        reloaded.load(saved);
        // Equal tags mean that load followed by save reproduces every field that save writes.
        check("player nbt round trip", saved.equals(reloaded.save()));

        // the player NBT carries the data through our addAdditionalSaveData mixin
        class_2487 playerTag = new class_2487();
        // Writing the player's NBT runs the addAdditionalSaveData injection, so the key checked
        // next comes from the mixin.
        player.method_5652(playerTag);
        check("mixin writes dailybingo:player_data", playerTag.method_10573("dailybingo:player_data", 10));

        // network codec round trip
        class_2540 buf = PacketByteBufs.create();
        // The true open flag is what shouldOpenScreen() must return after decoding.
        new S2CSyncDataPacket(data, true).write(buf);
        S2CSyncDataPacket back = S2CSyncDataPacket.read(buf);
        check("sync round trip: open flag", back.shouldOpenScreen());
        check("sync round trip: level", back.getData().getLevel() == data.getLevel());
        // By now all nine cells are done, so the decoded grid must report 9 and match the centre
        // cell's item.
        check("sync round trip: grid", back.getData().getGrid().completedCount() == 9
                && back.getData().getGrid().get(4).getItemId().equals(grid.get(4).getItemId()));
        // Zero readable bytes means read() consumed exactly what write() produced.
        check("sync round trip: nothing left over", buf.readableBytes() == 0);
        buf.release();

        // leaderboard — saved inside the BingoSavedData NBT
        BingoSavedData.get(server).updateEntry(player, data);
        // The saved data is written into a fresh compound, the same path it takes when it is
        // persisted.
        class_2487 dat = BingoSavedData.get(server).method_75(new class_2487());
        class_2499 board = dat.method_10554("leaderboard", 10);
        check("leaderboard present", board.size() >= 1);
        if (!board.isEmpty()) {
            class_2487 e = board.method_10602(0);
            // 11 and 3 are the NBT type ids for an int array and an int.
            check("leaderboard id is TAG_Int_Array",
                    e.method_10580("id") != null && e.method_10580("id").method_10711() == 11);
            check("leaderboard level is TAG_Int",
                    e.method_10580("level") != null && e.method_10580("level").method_10711() == 3);
        }

        // floating board: one armor stand per line, rebuilt in place, removed cleanly
        player.method_5814(0.5, 100, 0.5);
        ScoreboardHologram.show(player);
        int lines = countBoard(server);
        // The same count after reload shows that reload replaces the stands rather than adding
        // to them.
        check("board shown as armor stands", lines > 0);
        ScoreboardHologram.reload(server);
        // An unchanged count shows that reload replaces the stands rather than adding more.
        check("board reloaded in place", countBoard(server) == lines);
        ScoreboardHologram.hide(server);
        check("board removed", countBoard(server) == 0);

        // command tree present
        check("/bingo registered", server.method_3734().method_9235().getRoot().getChild("bingo") != null);

        // run the admin status commands from the server source
        server.method_3734().method_44252(server.method_3739(), "bingo admin enginestatus");
        // Only an exception thrown by these commands would register, as an "unexpected" failure in
        // run(); their output is not checked.
        server.method_3734().method_44252(server.method_3739(), "bingo admin config show");
    }

    /** Counts our board armor stands by their marker tag. */
    private static int countBoard(MinecraftServer server) {
        int n = 0;
        // Only armor stands in the same level the fake player was created in are counted.
        for (class_1297 e : server.method_30002().method_27909()) {
            if (e instanceof class_1531
                    && e.method_5752().contains("dailybingo_board")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Each passing check bumps the shared counter; a failing one is recorded by name through
     * fail().
     */
    private static void check(String name, boolean ok) {
        if (ok) {
            passed++;
            DailyBingo.LOGGER.info("[selftest] PASS {}", name);
        } else {
            fail(name);
        }
    }

    private static void fail(String name) {
        failures.add(name);
        DailyBingo.LOGGER.error("[selftest] FAIL {}", name);
    }
}
