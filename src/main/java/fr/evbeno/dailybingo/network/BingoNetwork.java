package fr.evbeno.dailybingo.network;

import fr.evbeno.dailybingo.client.ClientPayloadHandler;
import fr.evbeno.dailybingo.network.packet.C2SOpenRequestPacket;
import fr.evbeno.dailybingo.network.packet.C2SRerollPacket;
import fr.evbeno.dailybingo.network.packet.S2CBroadcastPacket;
import fr.evbeno.dailybingo.network.packet.S2CFeedbackPacket;
import fr.evbeno.dailybingo.network.packet.S2CSyncDataPacket;
import fr.evbeno.dailybingo.server.BingoService;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Point unique d'enregistrement des payloads.
 * <p>
 * Tous les paquets sont marqués {@code .optional()} : le mod devient optionnel côté
 * client. Un client sans le mod peut toujours se connecter, il ne reçoit simplement
 * pas les payloads du serveur.
 */
public final class BingoNetwork {
    /**
     * Static holder only; never instantiated.
     */
    private BingoNetwork() {}

    /**
     * Protocol version passed to the registrar; raising it changes what clients must match to
     * exchange these payloads.
     */
    public static final String PROTOCOL = "1";

    public static void register(RegisterPayloadHandlersEvent event) {
        // Registrar optionnel : les clients sans le mod restent acceptés.
        PayloadRegistrar registrar = event.registrar(PROTOCOL).optional();

        // Client-bound handlers hop onto the main thread with enqueueWork before touching client
        // state, since network handlers run off-thread.
        registrar.playToClient(
            S2CSyncDataPacket.TYPE,
            S2CSyncDataPacket.STREAM_CODEC,
            (packet, ctx) -> ctx.enqueueWork(() -> ClientPayloadHandler.handleSync(packet))
        );
        registrar.playToClient(
            S2CFeedbackPacket.TYPE,
            S2CFeedbackPacket.STREAM_CODEC,
            (packet, ctx) -> ctx.enqueueWork(() -> ClientPayloadHandler.handleFeedback(packet))
        );
        registrar.playToClient(
            S2CBroadcastPacket.TYPE,
            S2CBroadcastPacket.STREAM_CODEC,
            (packet, ctx) -> ctx.enqueueWork(() -> ClientPayloadHandler.handleBroadcast(packet))
        );

        // Server-bound handlers are registered on this side too; clients send only these two
        // types.
        registrar.playToServer(
            C2SOpenRequestPacket.TYPE,
            C2SOpenRequestPacket.STREAM_CODEC,
            BingoNetwork::onOpenRequest
        );
        registrar.playToServer(
            C2SRerollPacket.TYPE,
            C2SRerollPacket.STREAM_CODEC,
            BingoNetwork::onReroll
        );
    }

    private static void onOpenRequest(C2SOpenRequestPacket packet, IPayloadContext ctx) {
        // Work is queued so BingoService runs on the server thread, never on the network thread.
        ctx.enqueueWork(() -> {
            Player p = ctx.player();
            // Anything other than a ServerPlayer is silently dropped.
            if (p instanceof ServerPlayer sp) BingoService.handleOpenRequest(sp);
        });
    }

    private static void onReroll(C2SRerollPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player p = ctx.player();
            // The cell index comes from the client unchecked here; range checking is left to
            // BingoService.
            if (p instanceof ServerPlayer sp) BingoService.handleReroll(sp, packet.cellIndex());
        });
    }

    /** Helper server-side : envoie un payload à un joueur précis. */
    public static void toClient(ServerPlayer player, CustomPacketPayload msg) {
        // Ne pas envoyer si le client n'a pas le channel (client sans le mod).
        if (!player.connection.hasChannel(msg)) return;
        // Reached only when the player's connection declared this payload's channel.
        PacketDistributor.sendToPlayer(player, msg);
    }

    /** Helper server-side : broadcast vers tous les clients joignables. */
    public static void toAll(MinecraftServer server, CustomPacketPayload msg) {
        // Each player goes through toClient, so players without the mod are skipped individually
        // rather than aborting the loop.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            toClient(p, msg);
        }
    }

    /** Helper client-side. */
    public static void toServer(CustomPacketPayload msg) {
        // No channel check on this side, unlike toClient.
        PacketDistributor.sendToServer(msg);
    }
}
