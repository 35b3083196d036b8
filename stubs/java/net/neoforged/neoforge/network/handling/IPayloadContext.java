// Stand-in for NeoForge's IPayloadContext (net.neoforged.neoforge.network.handling): the side a payload arrived on.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs {@code task} later on the receiving side's main thread (its next tick). */
    void enqueueWork(Runnable task);

    /** The player on the receiving side: the sender on the server, the local player on the client. */
    Player player();
}
