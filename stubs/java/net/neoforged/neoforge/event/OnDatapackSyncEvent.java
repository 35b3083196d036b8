// Stand-in for NeoForge 21.1's OnDatapackSyncEvent (net.neoforged.neoforge.event): datapacks synced to one player, or to all after a reload (null player).
package net.neoforged.neoforge.event;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    @Nullable private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, @Nullable ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The player who joined, or null when every player is synced after /reload. */
    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }
}
