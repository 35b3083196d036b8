package fr.evbeno.dailybingo.network.packet;

import fr.evbeno.dailybingo.DailyBingo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Évènement visuel côté client.
 *
 * @param kind  type d'évènement.
 * @param value valeur associée à l'évènement.
 */
public record S2CFeedbackPacket(S2CFeedbackPacket.Kind kind, int value) implements CustomPacketPayload {

    /**
     * Encoded by ordinal, so reordering or inserting constants changes the meaning of packets
     * exchanged with an older build; append only.
     */
    public enum Kind {
        CELL,           // une case vient d'être complétée
        LINE,           // une ligne vient d'être complétée
        BINGO,          // la grille entière vient d'être accomplie
        LEVEL_UP,       // le joueur vient de passer un niveau
        REROLL,         // un reroll vient d'être utilisé
        FIRST_FINISH
    }

    public static final Type<S2CFeedbackPacket> TYPE =
        new Type<>(DailyBingo.rl("feedback"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CFeedbackPacket> STREAM_CODEC =
        StreamCodec.of(S2CFeedbackPacket::write, S2CFeedbackPacket::read);

    private static void write(RegistryFriendlyByteBuf buf, S2CFeedbackPacket pkt) {
        // writeEnum sends the ordinal as a VarInt, e.g. BINGO travels as 2.
        buf.writeEnum(pkt.kind);
        // VarInt takes 1 byte for 0..127 and 5 bytes for negative numbers.
        buf.writeVarInt(pkt.value);
    }

    private static S2CFeedbackPacket read(RegistryFriendlyByteBuf buf) {
        Kind kind = buf.readEnum(Kind.class);
        int value = buf.readVarInt();
        return new S2CFeedbackPacket(kind, value);
    }

    /**
     * Returns the kind field; named getType, distinct from the type() payload id below.
     */
    public Kind getType() { return kind; }
    public int getValue() { return value; }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
