// Stand-in for the game's launcher (host only): boots the host with the mod and runs launcher lines from standard input.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Host launcher. {@code main} boots with its arguments and runs stdin lines until {@code stop} or EOF (EOF also
 * stops and saves). Options: {@code client} (default) | {@code server}, {@code --game-dir DIR} (default {@code run}),
 * {@code --name NAME} (default {@code Dev}), {@code --server-without-mod}, {@code --with-jei}.
 * Every host output line goes through {@link #print}; {@link #output()} returns them all. A bad line (unknown,
 * missing argument, unknown player, client line in server mode) prints {@code [error] ...}.
 */
public final class Launcher {
    private static final List<String> OUTPUT = new ArrayList<>();

    private final boolean client;
    private final String name;
    private final MinecraftServer server;
    private boolean stopped;

    private Launcher(boolean client, String name, MinecraftServer server) {
        this.client = client;
        this.name = name;
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        Launcher launcher = boot(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!launcher.run(line)) return;
        }
        launcher.run("stop");
    }

    /** Prints one host output line and keeps it. */
    public static synchronized void print(String line) {
        OUTPUT.add(line);
        System.out.println(line);
    }

    /** A copy of every line printed so far. */
    public static synchronized List<String> output() {
        return new ArrayList<>(OUTPUT);
    }

    public static Launcher boot(String... args) {
        boolean client = true;
        boolean withMod = true;
        boolean withJei = false;
        String gameDir = "run";
        String name = "Dev";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "client" -> client = true;
                case "server" -> client = false;
                case "--game-dir" -> gameDir = value(args, ++i);
                case "--name" -> name = value(args, ++i);
                case "--server-without-mod" -> withMod = false;
                case "--with-jei" -> withJei = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Path dir = Path.of(gameDir).toAbsolutePath().normalize();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + dir, e);
        }
        ModLoader.load(client ? Dist.CLIENT : Dist.DEDICATED_SERVER, dir, withJei);
        IEventBus gameBus = withMod ? NeoForge.EVENT_BUS : BusBuilder.builder().build();
        MinecraftServer server = new MinecraftServer(dir, withMod, gameBus);
        server.startServer();
        if (client) server.join(name, 4, player -> ClientSide.start(server, player));
        return new Launcher(client, name, server);
    }

    private static String value(String[] args, int i) {
        if (i >= args.length) throw new IllegalArgumentException(args[i - 1] + " needs a value");
        return args[i];
    }

    public MinecraftServer server() {
        return server;
    }

    /** Runs one launcher line; false once stopped. */
    public boolean run(String line) {
        if (stopped) return false;
        String trimmed = line.trim();
        if (trimmed.isEmpty()) return true;
        String[] w = trimmed.split("\\s+");
        try {
            switch (w[0]) {
                case "stop" -> {
                    if (client) ClientSide.stop();
                    server.stopServer();
                    stopped = true;
                    return false;
                }
                case "join" -> server.join(arg(w, 1), 0);
                case "leave" -> server.leave(arg(w, 1));
                case "respawn" -> server.respawn(w.length > 1 ? w[1] : name);
                case "as" -> {
                    String[] parts = trimmed.split("\\s+", 3);
                    if (parts.length < 3 || !parts[2].startsWith("/")) throw new IllegalArgumentException("usage: as <name> /<command>");
                    server.runCommand(player(parts[1]), parts[2].substring(1));
                }
                case "craft", "smelt" -> {
                    String item = arg(w, 1).contains(":") ? w[1] : "minecraft:" + w[1];
                    int n = w.length > 2 ? number(w[2]) : 1;
                    String who = w.length > 3 ? w[3] : name;
                    if (w[0].equals("craft")) server.craft(item, n, who);
                    else server.smelt(item, n, who);
                }
                case "tick" -> {
                    int n = w.length > 1 ? number(w[1]) : 1;
                    for (int i = 0; i < n; i++) {
                        server.tickServer();
                        if (client) ClientSide.tick();
                    }
                }
                case "key", "move", "click", "esc", "shot" -> {
                    if (!client) throw new IllegalArgumentException(w[0] + " needs client mode");
                    ClientSide.input(w);
                }
                default -> {
                    if (!trimmed.startsWith("/")) throw new IllegalArgumentException("unknown line: " + trimmed);
                    server.runCommand(client ? player(name) : null, trimmed.substring(1));
                }
            }
        } catch (IllegalArgumentException e) {
            print("[error] " + e.getMessage());
        }
        return true;
    }

    private static String arg(String[] w, int i) {
        if (i >= w.length) throw new IllegalArgumentException(w[0] + ": missing argument");
        return w[i];
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + s);
        }
    }

    private ServerPlayer player(String playerName) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(playerName);
        if (p == null) throw new IllegalArgumentException("No player named " + playerName + " is online");
        return p;
    }

    /** Client classes are referenced only from here, so server mode never loads them. */
    private static final class ClientSide {
        static void start(MinecraftServer server, ServerPlayer player) {
            Minecraft.hostStart(server, player);
        }

        static void tick() {
            Minecraft.getInstance().hostTick();
        }

        static void input(String[] words) {
            Minecraft.getInstance().hostInput(words);
        }

        static void stop() {
            Minecraft.getInstance().hostStop();
        }
    }
}
