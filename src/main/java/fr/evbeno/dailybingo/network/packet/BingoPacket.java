package fr.evbeno.dailybingo.network.packet;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * A typed packet that writes itself, so encoding and decoding of one packet
 * live side by side instead of being split between send sites and a reader.
 */
public interface BingoPacket {

    /** The channel this packet travels on. */
    class_2960 id();

    /** Encodes the payload (excluding the channel). */
    void write(class_2540 buf);
}
