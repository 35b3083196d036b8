/*
 * Carries a server-to-client notice that names a player, gives a translation key for the subtitle
 * and says whether to show fireworks. BingoNetwork registers it as client-bound and queues each
 * received copy to ClientPayloadHandler.handleBroadcast on the client's work queue. The codec
 * writes the two strings as UTF and then the flag as one boolean.
 */
package fr.evbeno.dailybingo.network.packet;

import fr.evbeno.dailybingo.DailyBingo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Notification globale déclenchée quand un événement notable se passe.
 *
 * @param playerName  joueur concerné.
 * @param subtitleKey clé de traduction du sous-titre.
 * @param fireworks   true pour déclencher un feu d'artifice visuel.
 */
public record S2CBroadcastPacket(
    String playerName,
    String subtitleKey,
    boolean fireworks
) implements CustomPacketPayload {

    /**
     * The id "broadcast" under the mod's namespace must be the same on both sides, or the payload
     * cannot be matched to this codec.
     */
    public static final Type<S2CBroadcastPacket> TYPE =
        new Type<>(DailyBingo.rl("broadcast"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CBroadcastPacket> STREAM_CODEC =
        StreamCodec.of(S2CBroadcastPacket::write, S2CBroadcastPacket::read);

    /**
     * Field order must stay name, key, flag in both write and read, since the buffer carries no
     * field labels.
     */
    private static void write(RegistryFriendlyByteBuf buf, S2CBroadcastPacket pkt) {
        buf.writeUtf(pkt.playerName);
        buf.writeUtf(pkt.subtitleKey);
        buf.writeBoolean(pkt.fireworks);
    }

    private static S2CBroadcastPacket read(RegistryFriendlyByteBuf buf) {
        String name = buf.readUtf();
        String key = buf.readUtf();
        boolean fw = buf.readBoolean();
        return new S2CBroadcastPacket(name, key, fw);
    }

    public String getPlayerName()  { return playerName; }
    public String getSubtitleKey() { return subtitleKey; }
    public boolean hasFireworks()  { return fireworks; }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
