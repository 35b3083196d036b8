/*
 * Keeps a leaderboard hologram made of armor stands in the world, with its anchor position,
 * dimension and active flag held in BingoSavedData. Each rebuild first discards every tagged stand
 * in every level. If the board is active, it then spawns one invisible marker stand per text line,
 * stacked downward from the anchor. show stores a new anchor and builds, hide clears the stored
 * state and removes the stands, and reload rebuilds from whatever state is stored.
 */
package fr.evbeno.dailybingo.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;

/**
 * Persistent hologram leaderboard built from plain armor stands.
 * One text line per stand, anchored at a single stored position in its dimension.
 */
public final class ScoreboardHologram {
    /**
     * Marks the stands that belong to the board; remove discards any armor stand carrying this
     * tag.
     */
    private static final String TAG = "dailybingo_board";
    /**
     * Counts the header too, so the board shows at most nine ranked players.
     */
    private static final int MAX_LINES = 10;
    /**
     * Line i sits at anchorY - i * 0.28, so the tenth line (i = 9) is 2.52 blocks below the
     * header.
     */
    private static final double LINE_GAP = 0.28d;

    private ScoreboardHologram() {
    }

    /** Anchor the board above the admin's position and activate it. */
    public static void show(ServerPlayer admin) {
        ServerLevel level = (ServerLevel) admin.level();
        // The dimension is stored as its resource-location string so that dimLevel can find the
        // level again on later rebuilds; the anchor is 2.6 blocks above the admin's feet.
        BingoSavedData.get(admin.server).setBoard(level.dimension().location().toString(), admin.getX(),
                admin.getY() + 2.6d, admin.getZ());
        build(admin.server);
    }

    /** Rebuild the board if it is currently active. */
    public static void reload(MinecraftServer server) {
        build(server);
    }

    /** Deactivate and clear the board. */
    public static void hide(MinecraftServer server) {
        BingoSavedData.get(server).clearBoard();
        remove(server);
    }

    /** Remove all board stands from every dimension. */
    public static void remove(MinecraftServer server) {
        // Every loaded level is scanned, not only the stored dimension, so stands left behind
        // after the board moves to another dimension are cleared as well.
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof ArmorStand && entity.getTags().contains(TAG)) {
                    entity.discard();
                }
            }
        }
    }

    public static boolean isActive(MinecraftServer server) {
        return BingoSavedData.get(server).isBoardActive();
    }

    /** Rebuild the board lines from the current persistent data (no-op if inactive). */
    private static void build(MinecraftServer server) {
        // Removal comes before the active check, so rebuilding an inactive board still clears any
        // leftover stands.
        remove(server);
        BingoSavedData sd = BingoSavedData.get(server);
        if (!sd.isBoardActive()) {
            return;
        }
        ServerLevel level = dimLevel(server, sd.getBoardDim());
        List<Component> lines = buildLines(sd);
        for (int i = 0; i < lines.size(); i++) {
            spawnLine(level, sd.getBoardX(), sd.getBoardY() - i * LINE_GAP, sd.getBoardZ(), lines.get(i));
        }
    }

    private static void spawnLine(ServerLevel level, double x, double y, double z, Component text) {
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        stand.setPos(x, y, z);
        // Marker and NoBasePlate are set by writing them into the stand's saved NBT and loading it
        // back.
        CompoundTag tag = stand.saveWithoutId(new CompoundTag());
        tag.putBoolean("Marker", true);
        tag.putBoolean("NoBasePlate", true);
        stand.load(tag);
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.setSilent(true);
        stand.setInvulnerable(true);
        stand.setCustomName(text);
        stand.setCustomNameVisible(true);
        stand.addTag(TAG);
        level.addFreshEntity(stand);
    }

    private static List<Component> buildLines(BingoSavedData sd) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("✦ CLASSEMENT BINGO ✦").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        // Asks for one fewer entry than MAX_LINES to leave room for the header.
        List<BingoSavedData.Entry> top = sd.top(MAX_LINES - 1);
        int rank = 1;
        for (BingoSavedData.Entry e : top) {
            // Ranks 1 to 3 get their own colours, and every later rank is gray.
            ChatFormatting col = switch (rank) {
                case 1 -> ChatFormatting.YELLOW;
                case 2 -> ChatFormatting.WHITE;
                case 3 -> ChatFormatting.GOLD;
                default -> ChatFormatting.GRAY;
            };
            lines.add(Component.literal(rank + ". ").withStyle(col)
                    .append(Component.literal(e.name + " ").withStyle(ChatFormatting.AQUA))
                    .append(Component.literal("Nv." + e.level + " ").withStyle(ChatFormatting.GREEN))
                    .append(Component.literal("(" + e.totalCells + " cases)").withStyle(ChatFormatting.DARK_GRAY)));
            rank++;
        }
        // With no ranked players the board shows the header plus this single placeholder line.
        if (top.isEmpty()) {
            lines.add(Component.literal("Aucun joueur classé").withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    private static ServerLevel dimLevel(MinecraftServer server, String dim) {
        for (ServerLevel l : server.getAllLevels()) {
            if (l.dimension().location().toString().equals(dim)) {
                return l;
            }
        }
        // If no loaded level matches the stored dimension string, the board is built in the
        // overworld.
        return server.overworld();
    }
}
