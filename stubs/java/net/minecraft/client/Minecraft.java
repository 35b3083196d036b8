// Stand-in for Minecraft 1.21.1's Minecraft (net.minecraft.client): the client singleton, plus the host's client hooks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.HostJeiRuntime;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host hooks (not Minecraft API): {@link #hostStart}, {@link #hostTick}, {@link #hostInput}, {@link #hostStop}.
 * The GUI is 427x240; a shot is saved at twice that size.
 */
public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger("client");
    private static final int GUI_W = 427;
    private static final int GUI_H = 240;
    private static final int KEY_F1 = 290;
    /**
     * Starts as a client with no server and no player, and hostStart puts a new object here,
     * unlike Minecraft, whose one instance lasts the whole run; a reference taken from getInstance
     * before hostStart goes stale.
     */
    private static Minecraft instance = new Minecraft(null, null);

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui();

    @Nullable private final MinecraftServer server;
    @Nullable private final UUID playerId;
    @Nullable private ClientPacketListener connection;
    private final Window window = new Window(GUI_W, GUI_H);
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> work = new ArrayDeque<>();
    private final Consumer<CustomPacketPayload> sink = this::receive;
    private final List<IModPlugin> jeiPlugins = new ArrayList<>();
    private int mouseX;
    private int mouseY;

    private Minecraft(@Nullable MinecraftServer server, @Nullable UUID playerId) {
        this.server = server;
        this.playerId = playerId;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Closes the open screen and opens {@code next} (null: none), initialised at the GUI size. */
    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        // Unlike Minecraft, the old screen gets no removed() call, a null target stays null
        // instead of becoming the title screen (no level) or the death screen (dead player), and
        // init always gets the fixed 427x240 size.
        screen = next;
        if (next != null) {
            Launcher.print("[screen] " + next.getClass().getSimpleName());
            next.init(this, GUI_W, GUI_H);
        } else if (old != null) {
            Launcher.print("[screen] none");
        }
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    // ---- host hooks -------------------------------------------------------------------------

    /** Host: builds the client for the integrated server's local player and joins it. */
    public static void hostStart(MinecraftServer server, ServerPlayer serverPlayer) {
        instance.hostStop();
        Minecraft mc = new Minecraft(server, serverPlayer.getGameProfile().getId());
        instance = mc;
        mc.level = new ClientLevel(server.overworld().dimension(), server.registryAccess());
        mc.player = new LocalPlayer(mc.level, serverPlayer.getGameProfile(), mc::serverPlayer);
        mc.connection = new ClientPacketListener(server, mc::serverPlayer);
        serverPlayer.connection.clientSink = mc.sink;
        if (ModList.get().isLoaded("jei")) {
            HostJeiRuntime runtime = new HostJeiRuntime();
            for (Class<?> c : ModList.get().annotatedClasses(JeiPlugin.class)) {
                try {
                    IModPlugin plugin = (IModPlugin) c.getDeclaredConstructor().newInstance();
                    mc.jeiPlugins.add(plugin);
                    // Only onRuntimeAvailable reaches the plugin; JEI calls the plugin's
                    // registration methods before the runtime exists, and this host does not.
                    plugin.onRuntimeAvailable(runtime);
                    Launcher.print("[jei] runtime available to " + plugin.getPluginUid());
                } catch (ReflectiveOperationException e) {
                    LOGGER.error("Could not load JEI plugin {}", c.getName(), e);
                }
            }
        }
    }

    /** Host: the client leaves (JEI plugins told the runtime is gone, screen closed, payloads no longer taken). */
    public void hostStop() {
        for (IModPlugin plugin : jeiPlugins) {
            plugin.onRuntimeUnavailable();
            Launcher.print("[jei] runtime unavailable to " + plugin.getPluginUid());
        }
        jeiPlugins.clear();
        ServerPlayer sp = findServerPlayer();
        if (sp != null && sp.connection.clientSink == sink) sp.connection.clientSink = null;
        screen = null;
    }

    /** Host: one client tick: ClientTickEvent.Post, then the queued client work, then the particles. */
    public void hostTick() {
        // A respawn makes a new server player: the client follows it.
        ServerPlayer sp = findServerPlayer();
        if (sp != null && sp.connection.clientSink != sink) sp.connection.clientSink = sink;
        // Only the Post phase is posted; NeoForge's client also posts ClientTickEvent.Pre at the
        // start of each tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Runnable r;
        while ((r = work.poll()) != null) r.run();
        if (level != null) {
            for (Map.Entry<String, Integer> e : level.hostDrainParticles().entrySet()) {
                Launcher.print("[particles] " + e.getKey() + " " + e.getValue());
            }
        }
    }

    /**
     * Host: a launcher input line split into words: {@code key <A-Z|F1-F12>}, {@code move <x> <y>},
     * {@code click <x> <y> [left|right]}, {@code esc}, {@code shot <file.png>}. Bad input throws IllegalArgumentException.
     */
    public void hostInput(String[] words) {
        try {
            switch (words[0]) {
                case "key" -> key(words[1]);
                case "move" -> {
                    mouseX = Integer.parseInt(words[1]);
                    mouseY = Integer.parseInt(words[2]);
                }
                case "click" -> {
                    mouseX = Integer.parseInt(words[1]);
                    mouseY = Integer.parseInt(words[2]);
                    int button = words.length > 3 && words[3].equals("right") ? 1 : 0;
                    if (screen != null) screen.mouseClicked(mouseX, mouseY, button);
                }
                case "esc" -> {
                    if (screen != null) screen.onClose();
                }
                case "shot" -> shot(new File(words[1]));
                default -> throw new IllegalArgumentException("unknown client input: " + words[0]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException(words[0] + ": missing argument");
        }
    }

    private void key(String name) {
        String k = name.toUpperCase(Locale.ROOT);
        int code;
        if (k.length() == 1 && k.charAt(0) >= 'A' && k.charAt(0) <= 'Z') {
            code = k.charAt(0);
        } else if (k.matches("F([1-9]|1[0-2])")) {
            code = KEY_F1 + Integer.parseInt(k.substring(1)) - 1;
        } else {
            throw new IllegalArgumentException("unknown key: " + name);
        }
        if (code == KEY_F1) options.hideGui = !options.hideGui;
        for (KeyMapping mapping : RegisterKeyMappingsEvent.hostMappings()) mapping.hostPress(code);
    }

    /** Draws the GUI layers, then the open screen, into a PNG (twice the GUI size), and prints the strings drawn. */
    private void shot(File file) {
        BufferedImage image = new BufferedImage(GUI_W * 2, GUI_H * 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.scale(2, 2);
        // The world behind: sky and grass.
        g2.setColor(new Color(0x7BA4D9));
        g2.fillRect(0, 0, GUI_W, GUI_H);
        g2.setColor(new Color(0x5D9B3F));
        g2.fillRect(0, GUI_H * 3 / 5, GUI_W, GUI_H);
        GuiGraphics graphics = new GuiGraphics(g2, GUI_W, GUI_H);
        for (LayeredDraw.Layer layer : RegisterGuiLayersEvent.hostLayers()) layer.render(graphics, DeltaTracker.ZERO);
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0f);
        g2.dispose();
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String s : graphics.hostStrings()) Launcher.print("[shot] " + s);
        Launcher.print("[shot] saved " + file.getPath());
    }

    /** The integrated server's current player for this client (a respawn replaces it). */
    private ServerPlayer serverPlayer() {
        ServerPlayer p = findServerPlayer();
        if (p == null) throw new IllegalStateException("The local player is not on the server");
        return p;
    }

    @Nullable
    private ServerPlayer findServerPlayer() {
        if (server == null) return null;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.getGameProfile().getId().equals(playerId)) return p;
        }
        return null;
    }

    /** A payload the server sent: the client handler runs with a client context. */
    private void receive(CustomPacketPayload payload) {
        NetworkRegistry.handle(payload, true, new IPayloadContext() {
            @Override
            public void enqueueWork(Runnable task) {
                work.add(task);
            }

            @Override
            public Player player() {
                return player;
            }
        });
    }
}
