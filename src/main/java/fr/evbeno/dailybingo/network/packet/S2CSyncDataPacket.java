/*
 * Carries the current player's bingo state to the client, plus a flag asking it to open the bingo
 * screen. BingoNetwork registers it as client-bound and queues each copy to
 * ClientPayloadHandler.handleSync. The flag goes first, then BingoPlayerData serializes itself
 * through encodeSync, and read mirrors this with decodeSync.
 */
package fr.evbeno.dailybingo.network.packet;

import fr.evbeno.dailybingo.DailyBingo;
import fr.evbeno.dailybingo.core.BingoPlayerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Synchronise l'état du bingo du joueur courant.
 *
 * @param data            état du joueur.
 * @param openScreen      si vrai, demande l'ouverture de l'écran du bingo.
 */
public record S2CSyncDataPacket(BingoPlayerData data, boolean openScreen) implements CustomPacketPayload {

    public static final Type<S2CSyncDataPacket> TYPE =
        new Type<>(DailyBingo.rl("sync_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CSyncDataPacket> STREAM_CODEC =
        StreamCodec.of(S2CSyncDataPacket::write, S2CSyncDataPacket::read);

    /**
     * The boolean is written before the data so read can take it first and then leave the
     * remaining bytes to decodeSync.
     */
    private static void write(RegistryFriendlyByteBuf buf, S2CSyncDataPacket pkt) {
        buf.writeBoolean(pkt.openScreen);
        pkt.data.encodeSync(buf);
    }

    /**
     * Must consume the flag before decodeSync, keeping the same order as write.
     */
    private static S2CSyncDataPacket read(RegistryFriendlyByteBuf buf) {
        boolean open = buf.readBoolean();
        BingoPlayerData data = BingoPlayerData.decodeSync(buf);
        return new S2CSyncDataPacket(data, open);
    }

    public BingoPlayerData getData() { return data; }
    public boolean shouldOpenScreen() { return openScreen; }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
