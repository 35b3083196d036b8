// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode (net.minecraft.server.level): a server player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    /** Returns false when the player already was in that mode. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameType) {
            return false;
        }
        gameType = type;
        return true;
    }
}
