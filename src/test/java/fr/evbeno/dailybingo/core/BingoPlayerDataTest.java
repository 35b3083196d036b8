/*
 * Covers BingoPlayerData's XP curve, new-day streak rules, copying, and the NBT and sync round
 * trips, including which fields each round trip keeps or drops, plus language validation.
 */
package fr.evbeno.dailybingo.core;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.Unpooled;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class BingoPlayerDataTest {

    @Test
    void addXpClimbsSeveralLevelsOnTheCurve() {
        BingoPlayerData d = new BingoPlayerData();
        // 300 XP: level 1 needs 100, leaving 200 at level 2, which needs 160, leaving 40 at level
        // 3. addXp returns the two levels gained, and zero or negative XP adds nothing.
        assertEquals(2, d.addXp(300));
        assertEquals(3, d.getLevel());
        assertEquals(40, d.getXp());
        assertEquals(300, d.getLifetimeXp());
        assertEquals(0, d.addXp(0));
        assertEquals(0, d.addXp(-5));
        assertEquals(300, d.getLifetimeXp());
    }

    @Test
    void newDayStreakRules() {
        BingoPlayerData d = new BingoPlayerData();
        d.setCompletedToday(true);
        d.setRerollsUsedToday(2);
        // With true, a completed day raises the streak and the best streak. With false, the streak
        // stays even though the day was completed. With true after an uncompleted day, it drops to
        // 0 while the best streak stays.
        d.onNewDay(true);
        assertEquals(1, d.getStreak());
        assertEquals(1, d.getBestStreak());
        assertFalse(d.isCompletedToday());
        assertEquals(0, d.getRerollsUsedToday());

        d.setCompletedToday(true);
        d.onNewDay(false);
        assertEquals(1, d.getStreak());

        d.onNewDay(true);
        assertEquals(0, d.getStreak());
        assertEquals(1, d.getBestStreak());
    }

    static BingoPlayerData filled() {
        BingoPlayerData d = new BingoPlayerData();
        d.addXp(500);
        d.setStreak(4);
        d.addCellsCompleted(7);
        d.incrementBingosCompleted();
        d.incrementFirstFinishCount();
        d.claimMilestone(3);
        d.setLanguage("EN");
        d.setLastResetDay("2026-12-12");
        d.setPaidDailyPeriod("2026-12-11");
        d.setWeeklyId("2026-W50");
        d.setWeeklyActive(true);
        d.addBonusRerolls(2);
        d.recordObtained("minecraft:stick");
        d.setGrid(BingoGridTest.grid(3, "minecraft:stick", "minecraft:dirt"));
        d.getGrid().get(4).setCompleted(true);
        d.setWeeklyGrid(BingoGridTest.grid(5, "minecraft:oak_planks"));
        return d;
    }

    @Test
    void copyFromTakesEveryPersistentFieldWithItsOwnGrids() {
        BingoPlayerData src = filled();
        BingoPlayerData copy = new BingoPlayerData();
        copy.copyFrom(src);
        // Equal save output compares the copied fields. The grids are separate objects, so editing
        // the source leaves the copy unchanged.
        assertEquals(src.save(), copy.save());
        assertTrue(copy.isWeeklyActive());
        assertNotSame(src.getGrid(), copy.getGrid());
        src.getGrid().get(0).setCompleted(true);
        assertFalse(copy.getGrid().get(0).isCompleted());
    }

    @Test
    void nbtRoundTrip() {
        BingoPlayerData src = filled();
        BingoPlayerData back = new BingoPlayerData();
        // After the NBT round trip the language reads lowercase and weeklyActive reads false,
        // whereas copyFrom keeps it true.
        back.deserializeNBT(null, src.serializeNBT(null));
        CompoundTag saved = src.save();
        assertEquals(saved, back.save());
        assertEquals("en", back.getLanguage());
        assertTrue(back.getGrid().get(4).isCompleted());
        assertFalse(back.isWeeklyActive());
    }

    @Test
    void syncRoundTripLeavesNoBytes() {
        BingoPlayerData src = filled();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Sync carries level, XP, both grids, claimed milestones and weeklyActive, and XP-to-next
        // comes from the curve. The reset day comes back empty and the obtained history is not
        // sent.
        src.encodeSync(buf);
        BingoPlayerData d = BingoPlayerData.decodeSync(buf);
        assertEquals(0, buf.readableBytes());
        assertEquals(src.getLevel(), d.getLevel());
        assertEquals(src.getXp(), d.getXp());
        assertEquals(LevelCurve.xpToNext(src.getLevel()), d.getXpToNext());
        assertEquals(src.getGrid().save(), d.getGrid().save());
        assertEquals(src.getWeeklyGrid().save(), d.getWeeklyGrid().save());
        assertEquals(src.getClaimedMilestones(), d.getClaimedMilestones());
        assertTrue(d.isWeeklyActive());
        assertEquals("", d.getLastResetDay());
        assertTrue(d.getObtainedHistory().isEmpty());
    }

    @Test
    void languageAcceptsOnlySupportedCodes() {
        BingoPlayerData d = new BingoPlayerData();
        // The default is "fr". "de" is ignored, "EN" is stored as "en", and after null the
        // language still reads "en".
        assertEquals("fr", d.getLanguage());
        d.setLanguage("de");
        assertEquals("fr", d.getLanguage());
        d.setLanguage("EN");
        assertEquals("en", d.getLanguage());
        d.setLanguage(null);
        assertEquals("en", d.getLanguage());
    }
}
