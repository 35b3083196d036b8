// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl (net.minecraft.server.network): a player's connection, server side.
package net.minecraft.server.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    /** The player this connection belongs to (the new one after a respawn). */
    public ServerPlayer player;
    /** Host: where decoded payloads go when a client is attached (set by the client); null = no client. */
    public Consumer<CustomPacketPayload> clientSink;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** True when the server runs with the mod and the payload's type is registered. */
    public boolean hasChannel(CustomPacketPayload payload) {
        // Only the server's own registry is asked, not the channels the client negotiated, as the
        // real connection does.
        return server.hasMod() && NetworkRegistry.isKnown(payload.type().id());
    }

    /** Encodes and decodes the payload with its codec, then hands it to the client, or prints it when none is attached. */
    public void send(CustomPacketPayload payload) {
        CustomPacketPayload decoded = NetworkRegistry.roundTrip(payload);
        if (clientSink != null) {
            clientSink.accept(decoded);
        } else {
            Launcher.print("[payload " + player.getGameProfile().getName() + "] " + payload.type().id());
        }
    }
}
