// Stand-in for Minecraft 1.21.1's LocalPlayer (net.minecraft.client.player): the client's player; its inventory is the integrated server player's.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final Supplier<ServerPlayer> serverPlayer;

    /** Host: {@code serverPlayer} gives the integrated server's current player (a respawn replaces it). */
    public LocalPlayer(Level level, GameProfile profile, Supplier<ServerPlayer> serverPlayer) {
        super(level, profile);
        this.serverPlayer = serverPlayer;
    }

    @Override
    public Inventory getInventory() {
        return serverPlayer.get().getInventory();
    }

    @Override
    public double getX() {
        return serverPlayer.get().getX();
    }

    @Override
    public double getY() {
        return serverPlayer.get().getY();
    }

    @Override
    public double getZ() {
        return serverPlayer.get().getZ();
    }
}
