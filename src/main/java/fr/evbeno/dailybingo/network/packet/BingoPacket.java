package fr.evbeno.dailybingo.network.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * A typed packet that writes itself, so encoding and decoding of one packet
 * live side by side instead of being split between send sites and a reader.
 */
public interface BingoPacket {

    /** The channel this packet travels on. */
    ResourceLocation id();

    /** Encodes the payload (excluding the channel). */
    void write(FriendlyByteBuf buf);
}
