package fr.evbeno.dailybingo;

import fr.evbeno.dailybingo.attachment.BingoAttachments;
import fr.evbeno.dailybingo.core.BingoPlayerData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Boots the stand-in host the way the launcher does, in a fresh game dir per test. */
public abstract class HostSupport {

    /**
     * JUnit gives each test its own temporary directory, so saved game state never carries over
     * between tests.
     */
    @TempDir
    protected Path gameDir;
    protected Launcher host;

    /** Boots in the given mode ("server" or "client") plus options, on this test's game dir. */
    protected Launcher boot(String... args) {
        List<String> all = new ArrayList<>(Arrays.asList(args));
        all.add("--game-dir");
        all.add(gameDir.toString());
        host = Launcher.boot(all.toArray(new String[0]));
        return host;
    }

    /** Runs launcher lines and returns what they printed. */
    protected List<String> run(String... lines) {
        // The output log is shared, so its size is noted first and only this call's lines are
        // returned.
        int from = Launcher.output().size();
        for (String line : lines) host.run(line);
        List<String> all = Launcher.output();
        // The result is copied because a subList view would keep following the shared log.
        return new ArrayList<>(all.subList(from, all.size()));
    }

    protected MinecraftServer server() {
        return host.server();
    }

    protected ServerPlayer player(String name) {
        // Throws when no online player has exactly this name.
        return server().getPlayerList().getPlayers().stream()
                .filter(p -> p.getGameProfile().getName().equals(name)).findFirst().orElseThrow();
    }

    protected BingoPlayerData data(String name) {
        return BingoAttachments.get(player(name));
    }

    /** How many of item {@code id} (namespace "minecraft" when none) the player holds. */
    protected int count(String name, String id) {
        var inv = player(name).getInventory();
        var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        int n = 0;
        // Counts every slot of the inventory container and adds up the stack sizes.
        for (int i = 0; i < inv.getContainerSize(); i++)
            if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    protected static boolean has(List<String> out, String part) {
        return out.stream().anyMatch(l -> l.contains(part));
    }

    @AfterEach
    void stopHost() {
        // Skipped when the test never booted a host.
        if (host != null) host.run("stop");
    }
}
