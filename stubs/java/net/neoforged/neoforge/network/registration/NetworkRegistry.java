// Stand-in for NeoForge's NetworkRegistry (net.neoforged.neoforge.network.registration): the registered payload types and their handlers.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Host class: filled by {@code PayloadRegistrar}, cleared by the loader before each load. */
public final class NetworkRegistry {
    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toClient) {
    }

    private static final Map<ResourceLocation, Registration> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> handler, boolean toClient) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload registered twice: " + type.id());
        PAYLOADS.put(type.id(), new Registration(codec, handler, toClient));
    }

    public static void clear() {
        PAYLOADS.clear();
    }

    public static boolean isKnown(ResourceLocation id) {
        return PAYLOADS.containsKey(id);
    }

    /** Encodes {@code payload} with its type's codec and decodes a new instance; fails when bytes are left over. */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload roundTrip(CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration(payload.type().id()).codec();
        // The buffer carries RegistryAccess.EMPTY, so a codec that looks up registry entries can
        // fail in this stub, unlike NeoForge, where the connection's buffer carries the registry
        // access of the game it belongs to.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        codec.encode(buf, payload);
        CustomPacketPayload decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + payload.type().id());
        }
        return decoded;
    }

    /** Runs the handler registered for {@code payload}'s type in that direction. */
    @SuppressWarnings("unchecked")
    public static void handle(CustomPacketPayload payload, boolean toClient, IPayloadContext context) {
        Registration reg = registration(payload.type().id());
        if (reg.toClient() != toClient) {
            throw new IllegalStateException(payload.type().id() + " is not registered " + (toClient ? "to the client" : "to the server"));
        }
        ((IPayloadHandler<CustomPacketPayload>) reg.handler()).handle(payload, context);
    }

    /** A client's payload reaching the server as {@code player}; dropped when the server runs without the mod. */
    public static void deliverToServer(ServerPlayer player, CustomPacketPayload payload) {
        if (!player.server.hasMod()) return;
        CustomPacketPayload decoded = roundTrip(payload);
        handle(decoded, false, new IPayloadContext() {
            @Override
            public void enqueueWork(Runnable task) {
                player.server.execute(task);
            }

            @Override
            public Player player() {
                return player;
            }
        });
    }

    private static Registration registration(ResourceLocation id) {
        Registration reg = PAYLOADS.get(id);
        if (reg == null) throw new IllegalStateException("Unknown payload type " + id);
        return reg;
    }
}
