/*
 * Defines an empty client-to-server request to open the bingo screen. It has no fields, so one
 * shared instance serves as the value that is sent and as the value every decode yields.
 */
package fr.evbeno.dailybingo.network.packet;

import fr.evbeno.dailybingo.DailyBingo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Demande d'ouverture du bingo (client → serveur), sans contenu.
 */
public record C2SOpenRequestPacket() implements CustomPacketPayload {

    public static final C2SOpenRequestPacket INSTANCE = new C2SOpenRequestPacket();

    public static final Type<C2SOpenRequestPacket> TYPE =
        new Type<>(DailyBingo.rl("open_request"));

    /**
     * The unit codec writes no payload bytes and decodes to INSTANCE, so only the type id travels
     * on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SOpenRequestPacket> STREAM_CODEC =
        StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
