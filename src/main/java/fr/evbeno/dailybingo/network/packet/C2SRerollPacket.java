package fr.evbeno.dailybingo.network.packet;

import fr.evbeno.dailybingo.DailyBingo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Demande de relance d'une case de la grille du jour (client → serveur).
 *
 * @param cellIndex index de la case, ligne par ligne.
 */
public record C2SRerollPacket(int cellIndex) implements CustomPacketPayload {

    public static final Type<C2SRerollPacket> TYPE =
        new Type<>(DailyBingo.rl("reroll"));

    /**
     * A VarInt keeps small indexes to one byte, such as 8 on a 3x3 grid. This codec does no range
     * check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRerollPacket> STREAM_CODEC =
        StreamCodec.of((buf, pkt) -> buf.writeVarInt(pkt.cellIndex), buf -> new C2SRerollPacket(buf.readVarInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
