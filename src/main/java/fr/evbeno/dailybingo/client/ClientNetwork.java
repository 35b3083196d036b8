/*
 * Registers receivers for three server-to-client packets. Each receiver decodes its packet inside
 * the callback and captures only the decoded object in the task given to client.execute, which
 * runs the matching ClientPayloadHandler method. It also encodes and sends client packets, and
 * checks whether the server has the open-request channel.
 */
package fr.evbeno.dailybingo.client;

import fr.evbeno.dailybingo.network.packet.BingoPacket;
import fr.evbeno.dailybingo.network.packet.C2SOpenRequestPacket;
import fr.evbeno.dailybingo.network.packet.S2CBroadcastPacket;
import fr.evbeno.dailybingo.network.packet.S2CFeedbackPacket;
import fr.evbeno.dailybingo.network.packet.S2CSyncDataPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

/** Client side of the channel (decode + dispatch; handling in {@link ClientPayloadHandler}). */
public final class ClientNetwork {
    private ClientNetwork() {}

    /**
     * Each packet is read from the buffer before scheduling, so the queued task never touches the
     * buffer itself.
     */
    static void register() {
        ClientPlayNetworking.registerGlobalReceiver(S2CSyncDataPacket.ID, (client, handler, buf, sender) -> {
            S2CSyncDataPacket pkt = S2CSyncDataPacket.read(buf);
            client.execute(() -> ClientPayloadHandler.handleSync(pkt));
        });
        ClientPlayNetworking.registerGlobalReceiver(S2CFeedbackPacket.ID, (client, handler, buf, sender) -> {
            S2CFeedbackPacket pkt = S2CFeedbackPacket.read(buf);
            client.execute(() -> ClientPayloadHandler.handleFeedback(pkt));
        });
        ClientPlayNetworking.registerGlobalReceiver(S2CBroadcastPacket.ID, (client, handler, buf, sender) -> {
            S2CBroadcastPacket pkt = S2CBroadcastPacket.read(buf);
            client.execute(() -> ClientPayloadHandler.handleBroadcast(pkt));
        });
    }

    public static void toServer(BingoPacket msg) {
        // If the server has not registered this packet's channel, the message is dropped without
        // any error or feedback.
        if (!ClientPlayNetworking.canSend(msg.id())) return;
        class_2540 buf = PacketByteBufs.create();
        msg.write(buf);
        ClientPlayNetworking.send(msg.id(), buf);
    }

    /** True when the connected server accepts the DailyBingo open request channel. */
    public static boolean isServerBingoAware() {
        // Any Throwable from the check counts as the server not being bingo-aware, so callers only
        // ever get true or false.
        try {
            return ClientPlayNetworking.canSend(C2SOpenRequestPacket.ID);
        } catch (Throwable t) {
            return false;
        }
    }
}
