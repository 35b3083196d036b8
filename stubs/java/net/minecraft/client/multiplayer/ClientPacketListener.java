// Stand-in for Minecraft 1.21.1's ClientPacketListener (net.minecraft.client.multiplayer): the client's connection to the integrated server.
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final Supplier<ServerPlayer> serverPlayer;

    /** Host: {@code serverPlayer} gives the integrated server's current player for this client. */
    public ClientPacketListener(MinecraftServer server, Supplier<ServerPlayer> serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    /** True when the server registered this payload type (never when it runs without the mod). */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return server.hasMod() && NetworkRegistry.isKnown(type.id());
    }

    /** Sends a payload to the server (round-trip through its codec, then the server's handler). */
    public void send(CustomPacketPayload payload) {
        NetworkRegistry.deliverToServer(serverPlayer.get(), payload);
    }

    /** The recipes the server sent: the server's recipe manager. */
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }
}
