// Stand-in for Minecraft 1.21.1's MinecraftServer (net.minecraft.server): the in-process server (levels, players, commands, ticks, world save).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiFunction;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One thread, nothing ticks by itself: {@link #tickServer()} posts {@code ServerTickEvent.Post}, then runs the
 * queued work. The world lives in {@code <gameDir>/world/}: each level's SavedData in {@code data/} (overworld)
 * or {@code DIM-1/data/} (nether), each player's serializable attachments in {@code playerdata/<uuid>.snbt},
 * all as text NBT; written on {@link #stopServer()} (a player's also on leave), read back on the next start.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final Path worldDir;
    private final boolean withMod;
    private final IEventBus gameBus;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Map<UUID, Integer> permissions = new HashMap<>();
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private RecipeManager recipeManager;
    private Commands commands;
    private int tickCount;

    /** {@code gameBus} is NeoForge's game bus when the server runs with the mod, else an empty bus. */
    public MinecraftServer(Path gameDir, boolean withMod, IEventBus gameBus) {
        this.worldDir = gameDir.resolve("world");
        this.withMod = withMod;
        this.gameBus = gameBus;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDir.resolve("data")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldDir.resolve("DIM-1").resolve("data")));
    }

    // ---------------------------------------------------------------- host lifecycle

    /** Vanilla data and recipes, the commands (+ RegisterCommandsEvent), then ServerStartedEvent. */
    public void startServer() {
        recipeManager = new RecipeManager();
        commands = new Commands();
        gameBus.post(new RegisterCommandsEvent(commands.getDispatcher()));
        gameBus.post(new ServerStartedEvent(this));
    }

    /** One tick: ServerTickEvent.Post, then the work queued by execute(...) and payload handlers. */
    public void tickServer() {
        // Only the Post event is posted, and levels do not tick; the real server also posts
        // ServerTickEvent.Pre before ticking its levels.
        tickCount++;
        gameBus.post(new ServerTickEvent.Post(this));
        Runnable task;
        while ((task = pending.poll()) != null) {
            try {
                task.run();
            } catch (Exception e) {
                LOGGER.error("Queued server task failed", e);
            }
        }
    }

    /** The online players leave (their logout runs), then the world is saved. */
    public void stopServer() {
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) {
            leave(p);
        }
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
    }

    public boolean hasMod() {
        return withMod;
    }

    /** Host: the game bus this server posts its events on. */
    public IEventBus gameBus() {
        return gameBus;
    }

    // ---------------------------------------------------------------- host player actions

    /** A player joins (offline-mode UUID, survival, saved attachments restored); returns them. */
    public ServerPlayer join(String name, int permission) {
        return join(name, permission, null);
    }

    /** Host: as join; {@code connected} gets the new player before the login events (the launcher attaches the local client there). */
    public ServerPlayer join(String name, int permission, @Nullable java.util.function.Consumer<ServerPlayer> connected) {
        ServerPlayer online = playerList.getPlayerByName(name);
        if (online != null) {
            LOGGER.warn("{} is already online", name);
            return online;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        permissions.put(id, permission);
        ServerPlayer player = new ServerPlayer(this, overworld(), profile);
        player.connection = new ServerGamePacketListenerImpl(this, player);
        Path file = playerFile(id);
        if (Files.isRegularFile(file)) {
            try {
                player.deserializeAttachments(registryAccess(), TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8)));
            } catch (Exception e) {
                LOGGER.error("Could not read the saved data of {} ({})", name, file, e);
            }
        }
        playerList.placeNewPlayer(player);
        overworld().addFreshEntity(player);
        LOGGER.info("{} joined the game", name);
        if (connected != null) connected.accept(player);
        gameBus.post(new OnDatapackSyncEvent(playerList, player));
        gameBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The player leaves: PlayerLoggedOutEvent, their attachments saved, removed. */
    public void leave(String name) {
        leave(online(name));
    }

    private void leave(ServerPlayer player) {
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayer(player);
        playerList.remove(player);
        player.discard();
        LOGGER.info("{} left the game", player.getGameProfile().getName());
    }

    /** The player dies and respawns: a new ServerPlayer (same UUID and connection, empty inventory) with the copy-on-death attachments. */
    public ServerPlayer respawn(@Nullable String name) {
        ServerPlayer old = online(name);
        ServerPlayer fresh = new ServerPlayer(this, old.serverLevel(), old.getGameProfile());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        fresh.gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
        fresh.copyAttachmentsOnDeath(old);
        old.getInventory().clearContent();
        old.discard();
        playerList.replace(old, fresh);
        fresh.serverLevel().addFreshEntity(fresh);
        return fresh;
    }

    /** The player crafts n of the item: it goes into the inventory, then ItemCraftedEvent. */
    public void craft(String item, int n, @Nullable String name) {
        obtain(item, n, name, PlayerEvent.ItemCraftedEvent::new);
    }

    /** The player smelts n of the item: it goes into the inventory, then ItemSmeltedEvent. */
    public void smelt(String item, int n, @Nullable String name) {
        obtain(item, n, name, PlayerEvent.ItemSmeltedEvent::new);
    }

    private void obtain(String item, int n, @Nullable String name, BiFunction<Player, ItemStack, Event> event) {
        ServerPlayer player = online(name);
        ResourceLocation id = ResourceLocation.parse(item);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown item: " + item);
        }
        Item it = BuiltInRegistries.ITEM.get(id);
        ItemStack result = new ItemStack(it, n);
        player.getInventory().add(result.copy());
        gameBus.post(event.apply(player, result));
    }

    /** Runs a command (without or with its slash) as the player, or as the console when null; returns its result (0 on failure). */
    public int runCommand(@Nullable ServerPlayer player, String command) {
        CommandSourceStack source = player != null ? player.createCommandSourceStack() : createCommandSourceStack();
        return commands.performPrefixedCommand(source, command);
    }

    /** The named online player; with no name, the first one online. */
    private ServerPlayer online(@Nullable String name) {
        ServerPlayer player = name == null
                ? (playerList.getPlayers().isEmpty() ? null : playerList.getPlayers().get(0))
                : playerList.getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name == null ? "No player is online" : "No player named " + name + " is online");
        }
        return player;
    }

    private void savePlayer(ServerPlayer player) {
        Path file = playerFile(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, player.serializeAttachments(registryAccess()).toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path playerFile(UUID id) {
        return worldDir.resolve("playerdata").resolve(id + ".snbt");
    }

    // ---------------------------------------------------------------- Minecraft API

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess.Frozen registryAccess() {
        // This is always the empty registry access, unlike the real server, which returns its full
        // set of loaded registries.
        return RegistryAccess.EMPTY;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console as a command source: permission 4, in the overworld. */
    public CommandSourceStack createCommandSourceStack() {
        // Named console at the origin, unlike the real server's source, which is named Server and
        // sits at the overworld spawn.
        return new CommandSourceStack(this, null, "console", 4, overworld(), Vec3.ZERO, false);
    }

    /** The permission level a player joined with (0 for an unknown profile). */
    public int getProfilePermissions(GameProfile profile) {
        return permissions.getOrDefault(profile.getId(), 0);
    }

    /** Queues the task; it runs on the next tick, after ServerTickEvent.Post. Safe from any thread. */
    public void execute(Runnable task) {
        // The task is always queued, even on the server thread, where the real server runs it at
        // once.
        pending.add(task);
    }
}
