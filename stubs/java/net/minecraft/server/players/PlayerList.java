// Stand-in for Minecraft 1.21.1's PlayerList (net.minecraft.server.players): the players online on a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's join, leave and respawn fill it through the host methods {@link #placeNewPlayer}, {@link #remove} and {@link #replace}. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The online players, in join order (read-only view). */
    public List<ServerPlayer> getPlayers() {
        // Writing through this view throws, unlike the real list, which hands out its own mutable
        // list.
        return Collections.unmodifiableList(players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The online player with this name, ignoring case, or null. */
    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** Host: adds a player who joined. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** Host: removes a player who left. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** Host: puts the respawned player in the old one's place. */
    public void replace(ServerPlayer old, ServerPlayer fresh) {
        int i = players.indexOf(old);
        if (i >= 0) {
            players.set(i, fresh);
        } else {
            players.add(fresh);
        }
    }
}
