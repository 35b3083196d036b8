/*
 * Checks the mod's server-side behaviour end to end. Every test begins with boot("server"), then
 * drives the host with scripted lines such as "join", "leave", "tick", "respawn", "as <player>
 * /cmd" and plain console commands. The assertions look at the chat and payload lines that run
 * returns, at per-player bingo data, at the common TOML written to disk, and at packets captured
 * from a player's connection. The private helpers capture those packets and pick out feedback
 * kinds or the last sync. They also list grid item ids, read the saved config, and count the ticks
 * left before a periodic job. The last helper finds the leaderboard armor stands. Several tests
 * also read static state directly: config values, the progression engine and ServerEvents' tick
 * counter.
 */
package fr.evbeno.dailybingo.server;

import static org.junit.jupiter.api.Assertions.*;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.HostSupport;
import fr.evbeno.dailybingo.core.BingoCell;
import fr.evbeno.dailybingo.core.BingoGrid;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.network.packet.*;
import fr.evbeno.dailybingo.network.packet.S2CFeedbackPacket.Kind;
import fr.evbeno.dailybingo.progression.ProgressionEngine;

import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.*;
import net.minecraft.world.item.crafting.*;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** One test per server job S1..S18 of JOBS.md, driven through the launcher's host calls in server mode. */
class ServerJobsTest extends HostSupport {

    /**
     * Joins a player at the given permission level. The callback receives the new player and
     * points its connection's clientSink at a fresh list, so the returned list collects every
     * payload sent through that sink, in order.
     */
    private List<CustomPacketPayload> join(String name, int perm) {
        List<CustomPacketPayload> got = new ArrayList<>();
        server().join(name, perm, p -> p.connection.clientSink = got::add);
        return got;
    }

    private static List<Kind> kinds(List<CustomPacketPayload> got) {
        // Drops every payload that is not a feedback packet and keeps the arrival order, which is
        // why s4 can compare the exact sequence of kinds.
        return got.stream().filter(p -> p instanceof S2CFeedbackPacket).map(p -> ((S2CFeedbackPacket) p).kind()).toList();
    }

    private static S2CSyncDataPacket lastSync(List<CustomPacketPayload> got) {
        // reduce((a, b) -> b) keeps only the last sync packet. orElseThrow makes the test fail
        // with NoSuchElementException when no sync was sent at all.
        return (S2CSyncDataPacket) got.stream().filter(p -> p instanceof S2CSyncDataPacket).reduce((a, b) -> b).orElseThrow();
    }

    private static List<String> ids(BingoGrid g) {
        // Returns ids in cell order, so index i matches getGrid().get(i); tests index into this
        // list to pick the item for a given cell.
        return g.getCells().stream().map(c -> c.getItemId().toString()).toList();
    }

    private String toml() throws Exception {
        // Reads the file rather than the in-memory values, so assertions prove that a command
        // persisted its change.
        return Files.readString(gameDir.resolve("config/dailybingo-common.toml"));
    }

    /** Ticks left until ServerEvents' shared tick counter reaches the next multiple of {@code every}. */
    private static int ticksTo(int every) throws Exception {
        // The counter is a private static field, so it is read by reflection; getInt(null) works
        // because no instance is needed.
        var f = ServerEvents.class.getDeclaredField("tickCounter");
        f.setAccessible(true);
        // Worked example: with the counter at 47 and every = 20, this gives 20 - 7 = 13. At an
        // exact multiple such as 40 it gives 20, a full period, never 0. Tests tick one less than
        // this value, check that nothing happened, then tick once more to reach the job.
        return every - f.getInt(null) % every;
    }

    private List<ArmorStand> stands() {
        List<ArmorStand> out = new ArrayList<>();
        for (Entity e : server().overworld().getAllEntities())
            if (e instanceof ArmorStand a && !a.isRemoved() && a.getTags().contains("dailybingo_board")) out.add(a);
        return out;
    }

    private static String daysAgo(int n) {
        // today() must be an ISO yyyy-MM-dd string for LocalDate.parse. Tests store yesterday as
        // lastResetDay to make the next rollover treat the player as due for a new day.
        return java.time.LocalDate.parse(DailyResetManager.today()).minusDays(n).toString();
    }

    private static boolean eligible(String id) {
        // Looks the item up by id and asks the current engine; the result changes only once the
        // engine is rebuilt, as s11 shows.
        return ProgressionEngine.isEligible(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    @Test
    void s1ModLoadsOnServerWithoutClientClasses() throws Exception {
        boot("server");
        String t = toml();
        // These are the defaults written on the first server boot.
        assertTrue(t.contains("gridSize = 3") && t.contains("resetTimezone = \"Europe/Paris\"") && t.contains("marketEnabled = false"), t);
        // A dedicated server must not create the client config file.
        assertFalse(Files.exists(gameDir.resolve("config/dailybingo-client.toml")));
        List<String> out = run("/bingo top");
        assertTrue(out.contains("[chat console] ✦ CLASSEMENT BINGO ✦"), out.toString());
        // Joining, opening the menu and ticking through a 20-tick scan exercises the server code
        // paths that could pull in client classes.
        run("join Alex", "as Alex /bingo", "tick 20");
        // Collects the packages the mod's class loader has defined under the listed prefixes that
        // are client-side: any ".client" segment, com.mojang.blaze3d or mezz.jei. The list must
        // stay empty.
        List<String> client = Arrays.stream(DailyBingo.class.getClassLoader().getDefinedPackages()).map(Package::getName)
                .filter(n -> n.matches("(fr\\.evbeno|net\\.minecraft|net\\.neoforged|com\\.mojang|mezz)\\..*")
                        && (n.matches(".*\\.client(\\..*)?") || n.startsWith("com.mojang.blaze3d") || n.startsWith("mezz.jei")))
                .toList();
        assertEquals(List.of(), client);
    }

    @Test
    void s2EngineBuiltAtServerStart() {
        boot("server");
        List<String> out = run("/bingo admin enginestatus");
        // Only the first output line is parsed; the eligible item count must be a positive number.
        Matcher m = Pattern.compile("ready=true \\| eligibleItems=(\\d+)").matcher(out.get(0));
        assertTrue(m.find(), out.toString());
        assertTrue(Integer.parseInt(m.group(1)) > 0);
    }

    @Test
    void s3LoginGivesGridsWelcomeAndSync() {
        boot("server");
        // With weekendOnly off, the weekly grid is active on any weekday, which the asserts below
        // rely on.
        BingoConfig.COMMON.weekendOnly.set(false);
        List<String> out = run("join Alex");
        BingoPlayerData d = data("Alex");
        // The first daily grid is drawn only from the configured firstGridItems list.
        assertTrue(BingoConfig.COMMON.firstGridItems.get().containsAll(ids(d.getGrid())));
        // 9 cells is the 3x3 grid from the default gridSize = 3 that s1 checks; the weekly grid
        // below is 5x5 = 25.
        assertEquals(9, d.getGrid().total());
        assertTrue(d.getWeeklyGrid().isInitialized());
        assertEquals(25, d.getWeeklyGrid().total());
        assertTrue(out.contains("[chat Alex] ✦ Un nouveau bingo journalier t'attend !"), out.toString());
        assertTrue(out.contains("[chat Alex] 9 case(s) restante(s). Appuie sur B ou tape /bingo."));
        // At streak 0 no streak line is sent.
        assertFalse(has(out, "Série en cours"));
        assertTrue(out.contains("[payload Alex] dailybingo:sync_data") && d.isWeeklyActive());

        // Streak 2 makes the next login add the "Série en cours" line.
        d.setStreak(2);
        out = run("leave Alex", "join Alex");
        assertTrue(out.contains("[chat Alex] Série en cours : 2 jour(s) — continue comme ça !"), out.toString());
        assertTrue(out.contains("[payload Alex] dailybingo:sync_data"));
        data("Alex").setCompletedToday(true);
        // Once today's grid is done, a login sends no chat line to the player at all.
        assertFalse(has(run("leave Alex", "join Alex"), "[chat Alex]"));
    }

    @Test
    void s4ObtainingItemsCompletesCellsAndTheGrid() {
        boot("server");
        // Bob joins too so the test can check that he receives the first-finish broadcast.
        List<CustomPacketPayload> alex = join("Alex", 0), bob = join("Bob", 0);
        // The daily reward runs at grid completion with {player} replaced, which gives Alex the 2
        // bonus rerolls checked below.
        run("/bingo admin reward daily add bingo admin giverolls {player} 2");
        List<String> c = ids(data("Alex").getGrid());
        // Cells 0 to 2 are obtained three ways: given, crafted and smelted. Each path must
        // complete its cell.
        run("/give Alex " + c.get(0), "craft " + c.get(1) + " 1 Alex", "smelt " + c.get(2) + " 1 Alex");
        BingoPlayerData d = data("Alex");
        for (int i = 0; i < 3; i++) assertTrue(d.getGrid().get(i).isCompleted(), "cell " + i);
        assertFalse(d.getGrid().get(3).isCompleted());
        assertTrue(d.getObtainedHistory().containsAll(c.subList(0, 3)));
        // Cells 0, 1 and 2 form the first row of the 3x3 grid, so the third cell also yields LINE.
        // That XP then crosses into level 2.
        assertEquals(List.of(Kind.CELL, Kind.CELL, Kind.CELL, Kind.LINE, Kind.LEVEL_UP), kinds(alex));
        assertEquals(150, d.getLifetimeXp());
        assertEquals(2, d.getLevel());

        List<String> out = new ArrayList<>();
        // Gives the six remaining cells one by one and gathers every chat line they produce.
        for (String id : c.subList(3, 9)) out.addAll(run("/give Alex " + id));
        assertTrue(d.getGrid().isFull());
        assertTrue(d.isCompletedToday());
        assertEquals(1, d.getTotalBingosCompleted());
        // Alex is the first player to finish today, so the first-finish counter and broadcast
        // fire.
        assertEquals(1, d.getFirstFinishCount());
        assertTrue(kinds(alex).containsAll(List.of(Kind.BINGO, Kind.FIRST_FINISH)));
        assertEquals(2, d.getBonusRerolls());
        for (String n : List.of("Alex", "Bob"))
            assertTrue(out.contains("[chat " + n + "] 🎉 Alex est le premier à compléter le bingo du jour !"), out.toString());
        assertTrue(bob.contains(new S2CBroadcastPacket("Alex", "broadcast.dailybingo.first_finish_sub", true)));
        assertTrue(run("/bingo top").get(1).matches("\\[chat console] 1\\. Alex — Niveau \\d+ • 9 cases"));
    }

    @Test
    void s5TicksScanEvery20AndRollOverEvery200() throws Exception {
        boot("server");
        run("join Alex");
        BingoCell cell = data("Alex").getGrid().get(0);
        // Adds the item directly to the inventory, so only the periodic 20-tick scan can notice
        // it.
        player("Alex").getInventory().add(new ItemStack(cell.getItem()));
        // Stops one tick before the scan, so the cell must still be open.
        run("tick " + (ticksTo(20) - 1));
        assertFalse(cell.isCompleted());
        run("tick");
        assertTrue(cell.isCompleted());

        BingoPlayerData d = data("Alex");
        d.setStreak(2);
        d.setCompletedToday(true);
        // Yesterday's day, finished, with streak 2: the rollover at the next multiple of 200 ticks
        // must raise the streak to 3 and pay the 3-day milestone.
        d.setLastResetDay(daysAgo(1));
        List<String> out = run("tick " + (ticksTo(200) - 1));
        assertFalse(has(out, "nouvelle grille"));
        out = run("tick");
        assertTrue(out.contains("[chat Alex] Une nouvelle grille de bingo est disponible — bon craft !"), out.toString());
        assertTrue(out.contains("[chat Alex] ✦ Palier de série 3 jours atteint ! +100 XP bingo"));
        assertEquals(3, d.getStreak());
        assertEquals(DailyResetManager.today(), d.getLastResetDay());
        assertFalse(d.isCompletedToday());
        // lastResetDay is now today, so another 200 ticks must not produce a new grid.
        assertTrue(run("tick 200").stream().noneMatch(l -> l.contains("nouvelle grille")));
    }

    @Test
    void s6OpenByCommandAndByPayloadSyncsWithOpenFlag() {
        boot("server");
        run("join Alex");
        List<CustomPacketPayload> got = new ArrayList<>();
        // The sink is attached after the join, so only packets sent from here on are recorded.
        player("Alex").connection.clientSink = got::add;
        run("as Alex /bingo");
        assertTrue(lastSync(got).openScreen());
        got.clear();
        NetworkRegistry.deliverToServer(player("Alex"), C2SOpenRequestPacket.INSTANCE);
        // The open request is not handled at delivery; the next tick processes it and sends the
        // sync.
        assertTrue(got.isEmpty());
        run("tick");
        assertTrue(lastSync(got).openScreen());
        // The synced data carries the same daily grid that the server holds.
        assertEquals(ids(data("Alex").getGrid()), ids(lastSync(got).data().getGrid()));
    }

    @Test
    void s7RerollByCommandAndPayload() {
        boot("server");
        List<CustomPacketPayload> got = join("Alex", 0);
        BingoGrid g = data("Alex").getGrid();
        List<String> before = ids(g);
        // The reroll must put into cell 4 an item that was nowhere in the grid before.
        run("as Alex /bingo reroll 4");
        assertFalse(before.contains(ids(g).get(4)));
        assertEquals(1, data("Alex").getRerollsUsedToday());
        assertTrue(got.contains(new S2CFeedbackPacket(Kind.REROLL, 4)));

        run("/bingo admin giverolls Alex 1");
        before = ids(g);
        // With the day's reroll already used, the packet reroll draws on the bonus roll and leaves
        // 0.
        NetworkRegistry.deliverToServer(player("Alex"), new C2SRerollPacket(5));
        run("tick");
        assertFalse(before.contains(ids(g).get(5)));
        assertEquals(0, data("Alex").getBonusRerolls());

        before = ids(g);
        List<String> out = run("as Alex /bingo reroll 6");
        assertTrue(out.contains("[chat Alex] Plus de relance disponible aujourd'hui."), out.toString());
        // The give completes cell 0, and one bonus roll is added. Rerolling cell 0 and index 9
        // (past a 3x3 grid's 0..8) must both be refused, and so must the packet with -1 below.
        run("/give Alex " + before.get(0), "/bingo admin giverolls Alex 1", "as Alex /bingo reroll 0", "as Alex /bingo reroll 9");
        NetworkRegistry.deliverToServer(player("Alex"), new C2SRerollPacket(-1));
        run("tick");
        // None of those attempts changed the grid or spent the bonus roll.
        assertEquals(before, ids(g));
        assertEquals(1, data("Alex").getBonusRerolls());
    }

    @Test
    void s8LanguageStoredAndUsed() {
        boot("server");
        run("join Alex");
        // The upper-case code EN is accepted and stored as "en".
        assertTrue(run("as Alex /bingo lang EN").contains("[chat Alex] Bingo language: English."));
        assertEquals("en", data("Alex").getLanguage());
        // An unknown code leaves the stored language unchanged.
        assertTrue(run("as Alex /bingo lang de").contains("[chat Alex] Langue inconnue: de (fr, en)"));
        assertEquals("en", data("Alex").getLanguage());
        List<String> out = run("leave Alex", "join Alex");
        // After a rejoin, the welcome text comes out in the stored language.
        assertTrue(out.contains("[chat Alex] ✦ A new daily bingo is waiting for you!"), out.toString());
        assertTrue(run("as Alex /bingo lang fr").contains("[chat Alex] Langue du bingo : Français."));
    }

    @Test
    void s9TopRanksByLevelThenCells() {
        boot("server");
        assertEquals(List.of("[chat console] ✦ CLASSEMENT BINGO ✦", "[chat console] Aucun joueur classé pour l'instant."), run("/bingo top"));
        run("join Alex", "join Bob", "join Carl");
        data("Alex").setLevel(2);
        data("Alex").addCellsCompleted(1);
        data("Bob").setLevel(3);
        data("Carl").setLevel(2);
        data("Carl").addCellsCompleted(5);
        // All three leave first, so the ranking is built from saved data and not only from online
        // players.
        List<String> out = run("leave Alex", "leave Bob", "leave Carl", "/bingo top");
        // Bob ranks first on level 3. Carl and Alex tie at level 2, and Carl's 5 cells beat Alex's
        // 1.
        assertEquals(List.of("[chat console] ✦ CLASSEMENT BINGO ✦", "[chat console] 1. Bob — Niveau 3 • 0 cases",
                "[chat console] 2. Carl — Niveau 2 • 5 cases", "[chat console] 3. Alex — Niveau 2 • 1 cases"), out);
    }

    @Test
    void s10ProgressKeptAcrossLeaveRespawnAndRestart() {
        boot("server");
        run("join Alex", "/bingo admin setlevel Alex 4", "/bingo admin giverolls Alex 2");
        List<String> grid = ids(data("Alex").getGrid());
        // A respawn must keep the level and the exact grid.
        run("respawn Alex");
        assertEquals(4, data("Alex").getLevel());
        assertEquals(grid, ids(data("Alex").getGrid()));
        assertTrue(run("leave Alex", "/bingo top").contains("[chat console] 1. Alex — Niveau 4 • 0 cases"));
        // Stopping and booting again checks that the saved player data reloads from the game
        // directory.
        run("stop");
        boot("server");
        assertTrue(run("/bingo top").contains("[chat console] 1. Alex — Niveau 4 • 0 cases"));
        run("join Alex");
        assertEquals(4, data("Alex").getLevel());
        assertEquals(2, data("Alex").getBonusRerolls());
        assertEquals(grid, ids(data("Alex").getGrid()));
    }

    @Test
    void s11DatapackReloadRebuildsEngine() {
        boot("server");
        String id = "minecraft:stone_pickaxe";
        assertTrue(eligible(id));
        List<String> bans = new ArrayList<>(BingoConfig.COMMON.bannedItems.get());
        bans.add(id);
        // Changing the config alone leaves the engine as it was; the item stays eligible until
        // /reload rebuilds it.
        BingoConfig.COMMON.bannedItems.set(bans);
        BingoConfig.COMMON.baseXpPerLevel.set(50);
        assertTrue(eligible(id));
        run("/reload");
        // The reload also pushes baseXpPerLevel into LevelCurve.
        assertEquals(50, fr.evbeno.dailybingo.core.LevelCurve.baseXp);
        assertTrue(ProgressionEngine.isReady());
        assertFalse(eligible(id));
    }

    @Test
    void s12WeeklyMegaBingo() throws Exception {
        boot("server");
        BingoConfig.COMMON.weekendOnly.set(false);
        List<CustomPacketPayload> got = join("Alex", 0);
        run("/bingo admin reward weekly add bingo admin giverolls {player} 3");
        BingoPlayerData d = data("Alex");
        BingoGrid w = d.getWeeklyGrid();
        List<String> daily = ids(d.getGrid()), weekly = ids(w);
        // Finds the first weekly item that is not also on the daily grid, so giving it affects
        // only the weekly grid.
        int i = 0;
        while (daily.contains(weekly.get(i))) i++;
        run("/give Alex " + weekly.get(i));
        // Weekly cells are not completed when an item is obtained; only the 20-tick scan completes
        // them, which then pays 25 XP.
        assertEquals(0, d.getLifetimeXp());
        run("tick 20");
        assertTrue(w.get(i).isCompleted());
        assertEquals(25, d.getLifetimeXp());

        // Gives every weekly item, so the next scan completes the whole weekly grid at once.
        for (String id : weekly) run("/give Alex " + id);
        got.clear();
        List<String> out = run("tick 20");
        assertTrue(out.contains("[chat Alex] 🏆 Tu as complété le méga-bingo hebdomadaire ! +1500 XP"), out.toString());
        assertTrue(w.isFull() && d.isWeeklyCompleted());
        assertEquals(3, d.getBonusRerolls());
        assertTrue(kinds(got).contains(Kind.BINGO));
        // 25 for the first cell, 24 more cells at 25 each, and the 1500 bonus give the lower
        // bound. It is only a bound because the gives may also complete daily cells that pay XP.
        assertTrue(d.getLifetimeXp() >= 25 + 24 * 25 + 1500);
        // The mega-bingo is paid once; a later scan must not repeat it.
        assertFalse(has(run("tick 20"), "méga-bingo"));
        // The inventory is emptied so the regenerated weekly grid is not completed at once. The
        // stale weekly id then forces a new grid on the next scan.
        player("Alex").getInventory().clearContent();
        d.setWeeklyId("2000-W01");
        run("tick 20");
        assertEquals(DailyResetManager.weeklyId(), d.getWeeklyId());
        assertFalse(d.isWeeklyCompleted() || d.getWeeklyGrid().isFull());
    }

    @Test
    void s13StreakMilestonesPaidOnce() {
        boot("server");
        run("join Alex");
        BingoPlayerData d = data("Alex");
        // Jumping to streak 7 pays both the 3-day and 7-day milestones at once: 100 + 300 = 400
        // XP.
        List<String> out = run("/bingo admin setstreak Alex 7");
        assertTrue(out.contains("[chat console] §aStrike de Alex = 7 (paliers vérifiés)"), out.toString());
        assertTrue(out.contains("[chat Alex] ✦ Palier de série 3 jours atteint ! +100 XP bingo"));
        assertTrue(out.contains("[chat Alex] ✦ Palier de série 7 jours atteint ! +300 XP bingo"));
        assertEquals(400, d.getLifetimeXp());
        assertEquals(1, d.getBonusRerolls());
        assertEquals(Set.of(3, 7), d.getClaimedMilestones());

        // Milestones already in claimedMilestones are not paid again.
        assertFalse(has(run("/bingo admin setstreak Alex 7"), "Palier"));
        d.setCompletedToday(true);
        d.setLastResetDay(daysAgo(1));
        // The rollover lifts the streak from 7 to 8, which pays no milestone, so XP and rolls stay
        // the same.
        out = run("tick 200");
        assertTrue(has(out, "nouvelle grille") && !has(out, "Palier"), out.toString());
        assertEquals(8, d.getStreak());
        assertEquals(400, d.getLifetimeXp());
        assertEquals(1, d.getBonusRerolls());
    }

    @Test
    void s14AdminPlayerTools() {
        boot("server");
        run("join Alex", "tick");
        BingoPlayerData d = data("Alex");
        // reload draws a new grid and reports its seed. The seed must differ from the day seed
        // that the normal draw uses.
        List<String> out = run("/bingo admin reload Alex");
        Matcher m = Pattern.compile("New grid for Alex \\(seed (-?\\d+)\\)").matcher(out.toString());
        assertTrue(m.find(), out.toString());
        assertEquals(Long.parseLong(m.group(1)), d.getGrid().getSeed());
        assertNotEquals(DailyResetManager.daySeed(player("Alex").getUUID(), DailyResetManager.today()), d.getGrid().getSeed());
        assertTrue(run("/bingo admin seed Alex 42").contains("[chat console] Grid of Alex set from seed 42"));
        assertEquals(42, d.getGrid().getSeed());
        assertTrue(run("/bingo admin setlevel Alex 5").contains("[chat console] Bingo level of Alex set to 5"));
        assertTrue(run("/bingo admin addxp Alex 30").contains("[chat console] XP ajoutée à Alex"));
        assertEquals(5, d.getLevel());
        assertEquals(30, d.getXp());
        out = run("/bingo admin giverolls Alex 2");
        assertTrue(out.contains("[chat console] §a+2 re-roll(s) pour Alex (bonus total: 2)"), out.toString());
        assertTrue(out.contains("[chat Alex] §b✦ +2 re-roll(s) de bingo reçu(s) !"));
        assertTrue(has(run("/bingo admin setstreak Alex 2"), "Strike de Alex = 2"));
        assertEquals(2, d.getStreak());
        assertTrue(has(run("/bingo admin debug Alex"), "=== Bingo debug: Alex ==="));
        assertTrue(has(run("/bingo admin weekly Alex"), "§aMéga-bingo hebdo régénéré pour Alex"));
        assertTrue(d.getWeeklyGrid().isInitialized());

        run("/give Alex minecraft:stick");
        // The stick given above goes into history before the reset; the reset then clears level,
        // XP, streak, rolls and history.
        assertTrue(run("/bingo admin reset Alex").contains("[chat console] Données bingo réinitialisées pour Alex"));
        d = data("Alex");
        assertEquals(List.of(1, 0, 0, 0), List.of(d.getLevel(), d.getXp(), d.getStreak(), d.getBonusRerolls()));
        assertTrue(d.getGrid().isInitialized() && d.getObtainedHistory().isEmpty());
        // learn rebuilds history from the player's inventory, which holds only the stick.
        assertTrue(has(run("/bingo admin learn Alex"), "§a1 items appris depuis Alex."));
        assertEquals(Set.of("minecraft:stick"), d.getObtainedHistory());

        // Run as Alex, the admin command returns 0 and leaves the level unchanged.
        assertEquals(0, server().runCommand(player("Alex"), "bingo admin setlevel Alex 9"));
        assertEquals(1, d.getLevel());
    }

    @Test
    void s15ScoreboardHologram() {
        boot("server");
        // Op joins at permission level 4 so it can run the scoreboard command and anchor the board
        // at its position.
        server().join("Op", 4);
        run("join Bob");
        List<String> out = run("as Op /bingo admin scoreboard show");
        assertTrue(out.contains("[chat Op] Bingo leaderboard placed here"), out.toString());
        List<ArmorStand> s = stands();
        // 3 stands: the title plus one row each for Op and Bob.
        assertEquals(3, s.size());
        // Sorts top to bottom, so index 0 is the title.
        s.sort(Comparator.comparingDouble(Entity::getY).reversed());
        assertEquals("✦ CLASSEMENT BINGO ✦", s.get(0).getCustomName().getString());
        assertTrue(s.get(1).getCustomName().getString().matches("1\\. (Op|Bob) Nv\\.1 \\(0 cases\\)"));
        // The title floats 2.6 blocks above the Op's Y, and each row sits 0.28 below the one above
        // it.
        assertEquals(player("Op").getY() + 2.6, s.get(0).getY(), 1e-9);
        assertEquals(0.28, s.get(0).getY() - s.get(1).getY(), 1e-9);
        assertTrue(s.get(0).isMarker() && s.get(0).isInvisible() && s.get(0).isCustomNameVisible());

        run("join Carl");
        // Carl has joined since, so the rebuild adds a fourth stand.
        assertTrue(run("/bingo admin scoreboard reload").contains("[chat console] Bingo leaderboard rebuilt"));
        assertEquals(4, stands().size());
        assertTrue(run("/bingo admin scoreboard hide").contains("[chat console] Bingo leaderboard removed"));
        assertEquals(0, stands().size());
        // After a hide, a reload must not bring the board back.
        run("/bingo admin scoreboard reload");
        assertEquals(0, stands().size());
    }

    @Test
    void s16ItemModeRebuildsEngineAndRegeneratesGrids() throws Exception {
        boot("server");
        ResourceLocation gizmo = ResourceLocation.fromNamespaceAndPath("testmod", "gizmo");
        // Registers a test item and a two-stick crafting recipe for it, so it is the only
        // craftable item outside the vanilla namespace.
        Item item = Registry.register(BuiltInRegistries.ITEM, gizmo, new Item(new Item.Properties()));
        Item stick = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:stick"));
        List<RecipeHolder<?>> recipes = new ArrayList<>(server().getRecipeManager().getRecipes());
        recipes.add(new RecipeHolder<>(gizmo, new DataRecipe(RecipeType.CRAFTING, new ItemStack(item),
                List.of(Ingredient.of(stick), Ingredient.of(stick)))));
        server().getRecipeManager().replaceRecipes(recipes);
        // The tick lets the login grid settle before its seed is recorded.
        run("join Alex", "tick");
        long seed = data("Alex").getGrid().getSeed();

        List<String> out = run("/bingo admin mode modded");
        assertTrue(has(out, "§6Bingo: §rall §7->§r modded"), out.toString());
        // Alex is the one online player, so one daily grid is regenerated.
        assertTrue(out.contains("[chat console] §71 grille(s) du jour regeneree(s). La grille hebdo suivra a sa prochaine generation."));
        assertTrue(toml().contains("itemSource = \"modded\""));
        assertEquals(BingoConfig.ItemSource.MODDED, BingoConfig.COMMON.source());
        assertTrue(eligible("testmod:gizmo"));
        assertFalse(eligible("minecraft:stone_pickaxe"));
        assertNotEquals(seed, data("Alex").getGrid().getSeed());
        // In modded mode, gizmo is the single eligible item.
        assertTrue(run("/bingo admin enginestatus").get(0).contains("items=modded | mode=craftable-now/recipe | ready=true | eligibleItems=1 "));

        run("/bingo admin mode vanilla");
        assertTrue(toml().contains("itemSource = \"vanilla\""));
        assertFalse(eligible("testmod:gizmo"));
        assertTrue(eligible("minecraft:stone_pickaxe"));
        // reloadengine reports the rebuilt engine's max score.
        out = run("/bingo admin reloadengine");
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[chat console] Bingo engine rebuilt \\(max score \\d+\\)")), out.toString());
        assertTrue(ProgressionEngine.isReady());
    }

    @Test
    void s17RewardListsSavedAndTested() throws Exception {
        boot("server");
        server().join("Op", 4);
        String give = "give {player} minecraft:diamond 2";
        assertTrue(run("/bingo admin reward daily list").contains("[chat console] §7Aucune récompense 'daily' configurée."));
        run("/bingo admin reward daily add " + give);
        assertTrue(toml().contains(give));
        assertEquals(List.of("[chat console] §6Récompenses 'daily' (1) :", "[chat console] §71. §f" + give),
                run("/bingo admin reward daily list"));
        List<String> out = run("as Op /bingo admin reward daily test");
        assertTrue(out.contains("[chat Op] §aRécompenses 'daily' exécutées sur toi (test)."), out.toString());
        // The test command ran the daily reward on Op with {player} filled in, giving 2 diamonds.
        assertEquals(2, count("Op", "minecraft:diamond"));
        // From the console (a null player), the test command returns 0.
        assertEquals(0, server().runCommand(null, "bingo admin reward daily test"));
        run("/bingo admin reward daily clear");
        assertFalse(toml().contains(give));
        assertEquals(List.of(), BingoConfig.COMMON.dailyCompletionCommands.get());

        run("/bingo admin reward weekly add give {player} minecraft:apple 1");
        assertTrue(toml().contains("weeklyCompletionCommands = [\"give {player} minecraft:apple 1\"]"), toml());
        run("as Op /bingo admin reward weekly test");
        assertEquals(1, count("Op", "minecraft:apple"));

        run("/bingo admin reward streak clear", "/bingo admin reward streak add 5 give {player} minecraft:bread 1");
        // Streak rewards are stored as "days|command".
        assertTrue(toml().contains("streakMilestoneCommands = [\"5|give {player} minecraft:bread 1\"]"), toml());
        assertTrue(run("as Op /bingo admin reward streak test 5").contains("[chat Op] §aPalier 5j : 1 commande(s) exécutée(s) sur toi (test)."));
        // No command is set for day 6, so nothing runs and the bread count stays 1.
        assertTrue(has(run("as Op /bingo admin reward streak test 6"), "Palier 6j : 0 commande(s)"));
        assertEquals(1, count("Op", "minecraft:bread"));
    }

    @Test
    void s18ConfigCommands() throws Exception {
        boot("server");
        List<CustomPacketPayload> got = join("Alex", 0);
        assertTrue(run("/bingo admin config rerolls 3").contains("[chat console] rerollsPerDay = 3"));
        assertTrue(toml().contains("rerollsPerDay = 3"));
        List<String> out = run("/bingo admin config rerolls 12");
        // 12 is refused by the argument's 9 upper bound, and the stored value stays 3.
        assertTrue(has(out, "Integer must not be more than 9, found 12"), out.toString());
        assertEquals(3, BingoConfig.COMMON.rerollsPerDay.get());
        // An unknown zone id is rejected and leaves Europe/Paris in place.
        assertTrue(run("/bingo admin config timezone Mars").contains("[chat console] Fuseau invalide: Mars"));
        assertEquals("Europe/Paris", BingoConfig.COMMON.resetZone.get());
        run("/bingo admin config timezone \"Asia/Tokyo\"");
        assertTrue(toml().contains("resetTimezone = \"Asia/Tokyo\""));

        got.clear();
        // Changing weekendOnly pushes a fresh sync to online players; there the weekly grid turns
        // active.
        run("/bingo admin config weekendonly false");
        assertTrue(lastSync(got).data().isWeeklyActive());
        assertTrue(data("Alex").getWeeklyGrid().isInitialized());
        assertTrue(toml().contains("weekendOnly = false"));
        got.clear();
        run("/bingo admin config weeklyenabled false");
        assertFalse(lastSync(got).data().isWeeklyActive());
        out = run("/bingo admin config show");
        assertTrue(out.get(0).contains("rerolls=3") && out.get(0).contains("tz=Asia/Tokyo"), out.toString());
        assertTrue(out.get(1).contains("weeklyEnabled=false weekendOnly=false"), out.toString());
        // The grid size applies only to new grids, so the current one stays at 9 cells.
        run("/bingo admin config gridsize 4");
        assertEquals(9, data("Alex").getGrid().total());
        data("Alex").setLastResetDay(daysAgo(1));
        // With lastResetDay set to yesterday, opening the menu triggers a new day's grid at 4x4 =
        // 16 cells.
        run("as Alex /bingo");
        assertEquals(16, data("Alex").getGrid().total());
    }

    @Test
    void rankingAndHologramKeepTheTopOnly() {
        boot("server");
        server().join("Op", 4);
        // Ten players at levels 2 to 11 leave after joining; Op stays at level 1, which ranks it
        // last of 11.
        for (int i = 0; i < 10; i++) {
            run("join P" + i);
            data("P" + i).setLevel(i + 2);
            run("leave P" + i);
        }
        List<String> out = run("/bingo top");
        // The title line plus 10 ranked lines: the top list stops at 10, so Op is dropped and P0
        // comes tenth.
        assertEquals(11, out.size());
        assertEquals("[chat console] 10. P0 — Niveau 2 • 0 cases", out.get(10));
        run("as Op /bingo admin scoreboard show");
        // Ten stands, with one of them the title (as in s15), so the board shows 9 rows.
        assertEquals(10, stands().size());
    }
}
