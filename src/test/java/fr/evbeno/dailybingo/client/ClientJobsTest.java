/*
 * Runs the client jobs C1 to C8 against a booted client: opening by key through the server, solo
 * mode without the server mod, screen drawing and tooltips, recipe and reroll clicks, the HUD,
 * feedback sounds, the first-finish broadcast, and the JEI runtime's lifetime. Each test reads the
 * host's printed lines, tagged [screen], [sound], [shot], [jei], [title] and so on, rather than
 * inspecting render state.
 */
package fr.evbeno.dailybingo.client;

import static org.junit.jupiter.api.Assertions.*;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.client.compat.JeiBridge;
import fr.evbeno.dailybingo.core.BingoGrid;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** One test per client job C1 to C8. */
class ClientJobsTest extends ClientSupport {

    /** Gives every cell's item, one tick after each; returns what was printed. */
    List<String> fillGrid() {
        List<String> out = new ArrayList<>();
        // A tick after each give lets each cell be scored on its own, so its sound lands in order.
        for (int i = 0; i < 9; i++) out.addAll(run("/give Dev " + item(i), "tick"));
        return out;
    }

    static List<String> sounds(List<String> out, String id) {
        // The trailing space makes the id match exactly. The pitch is the last word of the line.
        return out.stream().filter(l -> l.startsWith("[sound] dailybingo:" + id + " ")).toList();
    }

    @Test
    void c1KeyBAsksTheServerThenOpensFromTheSync() {
        boot("client");
        run("tick");
        // B only sends the open request. The screen appears one tick later, once the server's sync
        // has arrived.
        List<String> out = run("key B", "tick");
        assertFalse(has(out, "[screen]"));
        assertTrue(run("tick").contains("[screen] BingoScreen"));
        assertFalse(state().isSoloMode());
        assertTrue(ClientBingoState.serverHasMod());
        // A second press while the screen is open prints no new screen line.
        assertFalse(run("key B", "tick 2").contains("[screen] BingoScreen"));
    }

    @Test
    void c2SoloModeWithoutTheServerMod() {
        boot("client", "--server-without-mod");
        assertTrue(run("key B", "tick").contains("[screen] BingoScreen"));
        BingoGrid grid = state().getGrid();
        assertTrue(state().isSoloMode());
        // Collects every recipe output the client knows. All nine cells must be distinct items
        // with a recipe, and none may be banned.
        Set<String> outputs = Minecraft.getInstance().getConnection().getRecipeManager().getRecipes().stream()
                .map(r -> BuiltInRegistries.ITEM.getKey(r.value().getResultItem(null).getItem()).toString())
                .collect(Collectors.toSet());
        assertEquals(9, grid.getCells().stream().map(c -> c.getItemId().toString()).filter(outputs::contains).distinct().count());
        assertTrue(grid.getCells().stream().noneMatch(c -> BingoConfig.COMMON.bannedItems.get().contains(c.getItemId().toString())));
        assertTrue(has(shot(), "Mode solo — serveur sans le mod"));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 9; i++) run("/give Dev " + item(i));
        // Solo scoring runs on the client's own schedule, so the loop ticks up to 20 times until
        // the grid is full.
        for (int t = 0; t < 20 && !grid.isFull(); t++) out.addAll(run("tick"));
        assertTrue(grid.isFull());
        assertEquals(9, sounds(out, "cell_check").size());
        assertEquals(8, sounds(out, "line_complete").size());
        assertEquals(1, sounds(out, "bingo_complete").size());
        // 9 cells at 25, 8 lines at 75 and 400 for the full grid: 225 + 600 + 400 = 1225.
        assertEquals(9 * 25 + 8 * 75 + 400, state().getLifetimeXp());
        assertTrue(state().isCompletedToday());
    }

    @Test
    void c3TheScreenDrawsItsPartsAndTooltips() {
        boot("client");
        run("tick", "key B", "tick 2");
        List<String> out = shot("move " + cell(4));
        for (String s : List.of("Dev", "Niveau 1", "0 / 9 cases", item(4), "Difficulté : ")) assertTrue(has(out, "[shot] " + s), s);
        // The countdown is drawn as HH:MM:SS.
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[shot\\] \\d\\d:\\d\\d:\\d\\d")));
        // tab(3, 100) is centred at x 174+3*26 = 252. Hovering it shows the Stats tooltip with the
        // /bingo top hint.
        out = shot("move " + tab(3, 100));
        assertTrue(out.contains("[shot] Stats") && out.contains("[shot] /bingo top"));
        // At level 1 the XP tooltip shows 0 / 100.
        assertTrue(shot("move 200 84").contains("[shot] XP totale: 0 / 100"));
        out = shot("click " + tab(3, 100), "move 200 100");
        assertTrue(out.contains("[shot] Niveau bingo") && !has(out, "0 / 9 cases"));
        // Coming from stats, whose content is 102 high, the rewards tab shows the default first
        // milestone as +300 XP toward a 3-day streak.
        out = shot("click " + tab(2, 102), "move 200 100");
        assertTrue(out.contains("[shot] +300 XP") && out.contains("[shot] Série actuelle: 0 / 3"));
    }

    @Test
    void c4CellClicksShowRecipesAndReroll() {
        boot("client", "--with-jei");
        run("tick", "key B", "tick 2");
        String bow = item(4);
        assertTrue(run("click " + cell(4)).contains("[jei] show OUTPUT " + bow));
        String before = item(2);
        // After a tick, the server's cell 2 matches the client's new item and one daily reroll is
        // counted.
        List<String> out = run("click " + cell(2) + " right", "tick");
        assertTrue(out.contains("[sound] dailybingo:reroll 1.00"));
        assertNotEquals(before, item(2));
        assertEquals(item(2), data("Dev").getGrid().get(2).getItemId().toString());
        assertEquals(1, data("Dev").getRerollsUsedToday());
    }

    @Test
    void c5HudShowsProgressAndTimerTopRight() throws Exception {
        boot("client");
        run("tick");
        run("/give Dev " + item(0), "tick");
        List<String> out = shot();
        assertTrue(out.contains("[shot] Bingo 1/9"));
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[shot\\] \\d\\d:\\d\\d:\\d\\d")));
        // The image is at twice GUI scale, so GUI point (375, 25) is pixel (750, 50). The
        // top-right HUD must differ from the sky sample, while the same height on the left at x 50
        // is untouched.
        var png = javax.imageio.ImageIO.read(gameDir.resolve("shot.png").toFile());
        int sky = png.getRGB(20, 20);
        assertNotEquals(sky, png.getRGB(2 * 375, 2 * 25));
        assertEquals(sky, png.getRGB(2 * 50, 2 * 25));
        BingoConfig.CLIENT.enableHud.set(false);
        assertFalse(has(shot(), "Bingo 1/9"));
    }

    @Test
    void c6FeedbackSounds() {
        boot("client");
        run("tick");
        // Using the free reroll through the command plays exactly one reroll sound.
        List<String> out = run("/bingo reroll 8", "tick");
        assertEquals(1, sounds(out, "reroll").size());
        out = fillGrid();
        // The pitch is the text after the last space. It must rise strictly with each checked
        // cell.
        List<Float> pitches = sounds(out, "cell_check").stream().map(l -> Float.parseFloat(l.substring(l.lastIndexOf(' ')))).toList();
        assertEquals(9, pitches.size());
        for (int i = 1; i < 9; i++) assertTrue(pitches.get(i) > pitches.get(i - 1), pitches.toString());
        assertEquals(8, sounds(out, "line_complete").size());
        assertTrue(sounds(out, "level_up").size() > 0);
        // A full grid plays bingo_complete twice, at 1.00 and then 1.20.
        assertEquals(List.of("[sound] dailybingo:bingo_complete 1.00", "[sound] dailybingo:bingo_complete 1.20"), sounds(out, "bingo_complete"));
    }

    @Test
    void c6NoSoundsWhenDisabled() {
        boot("client");
        BingoConfig.CLIENT.enableSounds.set(false);
        // Even a granted and spent reroll, a full grid and opening the screen produce no sound
        // line.
        run("tick", "/bingo admin giverolls Dev 1", "/bingo reroll 8", "tick");
        List<String> out = fillGrid();
        out.addAll(run("key B", "tick 2"));
        assertTrue(out.contains("[screen] BingoScreen"));
        assertFalse(has(out, "[sound]"));
    }

    @Test
    void c7FirstFinishBroadcast() {
        boot("client");
        // Switching the player to English makes the broadcast subtitle matchable.
        run("tick", "/bingo lang en", "tick");
        List<String> out = fillGrid();
        assertTrue(out.contains("[title] Dev"));
        assertTrue(out.contains("[subtitle] completed their bingo first!"));
        assertTrue(out.contains("[particles] minecraft:firework 60"));
    }

    @Test
    void c8JeiPluginGetsTheRuntimeUntilUnload() {
        boot("client", "--with-jei");
        run("tick", "key B", "tick 2");
        assertTrue(run("click " + cell(0)).contains("[jei] show OUTPUT " + item(0)));
        // Stopping the host unloads JEI and reports the runtime as unavailable to the plugin.
        // After that, showRecipe must print nothing.
        assertTrue(run("stop").contains("[jei] runtime unavailable to dailybingo:jei_plugin"));
        int n = net.neoforged.fml.loading.Launcher.output().size();
        JeiBridge.showRecipe(new ItemStack(Items.CHEST));
        assertEquals(n, net.neoforged.fml.loading.Launcher.output().size());
    }
}
