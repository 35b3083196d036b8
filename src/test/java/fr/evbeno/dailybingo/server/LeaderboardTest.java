/*
 * Checks the leaderboard order in BingoSavedData, its first-finisher claim and its board position,
 * including a round trip through text NBT. It also checks that ScoreboardHologram removes and
 * rebuilds only armor stands carrying its board tag, across all loaded levels.
 */
package fr.evbeno.dailybingo.server;

import static org.junit.jupiter.api.Assertions.*;

import fr.evbeno.dailybingo.HostSupport;
import fr.evbeno.dailybingo.core.BingoPlayerData;

import java.util.*;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.junit.jupiter.api.Test;

class LeaderboardTest extends HostSupport {

    static List<String> names(List<BingoSavedData.Entry> top) {
        // Flattens an entry to name:level:cells:xp:streak so whole lists compare in one assertion.
        return top.stream().map(e -> e.name + ":" + e.level + ":" + e.totalCells + ":" + e.lifetimeXp + ":" + e.bestStreak).toList();
    }

    @Test
    void topSortsByLevelThenCellsAndSurvivesTextNbt() {
        boot("server");
        BingoSavedData sd = new BingoSavedData();
        // Each pair is the level and then the cells for one player. XP is 7 * i and the streak is
        // i, so Alex has 0 XP and Dan 21.
        int[][] stats = {{2, 5}, {3, 1}, {2, 9}, {1, 50}};
        String[] who = {"Alex", "Bob", "Cid", "Dan"};
        for (int i = 0; i < 4; i++) {
            run("join " + who[i]);
            BingoPlayerData d = data(who[i]);
            d.setLevel(stats[i][0]);
            d.addCellsCompleted(stats[i][1]);
            d.addXp(7 * i);
            d.setStreak(i);
            sd.updateEntry(player(who[i]), d);
        }
        List<String> top = names(sd.top(10));
        // Level decides first: Bob at 3 leads, and Dan's 50 cells at level 1 come last. Cells
        // break the tie at level 2, Cid's 9 ahead of Alex's 5.
        assertEquals(List.of("Bob:3:1:7:1", "Cid:2:9:14:2", "Alex:2:5:0:0", "Dan:1:50:21:3"), top);
        assertEquals(top.subList(0, 2), names(sd.top(2)));
        // top(2) is the start of the full order, and top(0) is empty.
        assertTrue(sd.top(0).isEmpty());

        // The first claim for a day wins, and a second player on the same day is refused.
        assertTrue(sd.claimFirst("2030-01-01", player("Cid")));
        assertFalse(sd.claimFirst("2030-01-01", player("Alex")));
        sd.setBoard("minecraft:the_nether", 1.5, 70, -3.25);
        // Saving, printing as SNBT and parsing back checks that entries, the finisher and the
        // board position, including a negative fractional Z, survive the text form.
        CompoundTag saved = sd.save(new CompoundTag(), server().registryAccess());
        BingoSavedData back = BingoSavedData.load(TagParser.parseTag(saved.toString()), server().registryAccess());
        assertEquals(top, names(back.top(10)));
        assertEquals("Cid", back.getFirstFinisherName());
        assertTrue(back.isBoardActive());
        assertEquals("minecraft:the_nether", back.getBoardDim());
        assertEquals(-3.25, back.getBoardZ());
        assertFalse(back.claimFirst("2030-01-01", player("Bob")), "the same day keeps its finisher");
        assertTrue(back.claimFirst("2030-01-02", player("Bob")), "a new day has none");
    }

    /**
     * Counts entities carrying the board tag in the given levels.
     */
    static long tagged(Iterable<ServerLevel> levels) {
        long n = 0;
        for (ServerLevel l : levels) for (Entity e : l.getAllEntities()) if (e.getTags().contains("dailybingo_board")) n++;
        return n;
    }

    ArmorStand stand(ServerLevel level, String tag) {
        ArmorStand s = new ArmorStand(EntityType.ARMOR_STAND, level);
        if (tag != null) s.addTag(tag);
        level.addFreshEntity(s);
        return s;
    }

    @Test
    void hologramRemovesOnlyItsTaggedStandsInEveryDimension() {
        boot("server");
        run("join Alex");
        ServerLevel nether = null;
        // Keeps the last level that is not the overworld, since the test only needs a second
        // dimension.
        for (ServerLevel l : server().getAllLevels()) if (l != server().overworld()) nether = l;
        ArmorStand plain = stand(server().overworld(), null);
        ArmorStand other = stand(server().overworld(), "other_board");
        ArmorStand stale = stand(nether, "dailybingo_board");

        // show clears every dailybingo_board stand in all levels before placing its own lines: one
        // header and one per leaderboard entry.
        ScoreboardHologram.show(player("Alex"));
        assertTrue(stale.isRemoved(), "an old board stand in another dimension");
        assertEquals(2, tagged(server().getAllLevels()), "header + Alex");
        // reload rebuilds a shown board in place, so the count stays 2.
        ScoreboardHologram.reload(server());
        assertEquals(2, tagged(server().getAllLevels()), "a rebuild does not duplicate lines");

        // hide removes only tagged stands, leaving untagged and differently tagged ones, and after
        // it a reload places nothing.
        ScoreboardHologram.hide(server());
        assertEquals(0, tagged(server().getAllLevels()));
        assertFalse(plain.isRemoved());
        assertFalse(other.isRemoved());
        ScoreboardHologram.reload(server());
        assertEquals(0, tagged(server().getAllLevels()), "a hidden board stays hidden");
    }
}
