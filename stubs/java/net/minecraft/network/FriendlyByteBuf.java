// Stand-in for Minecraft 1.21.1's FriendlyByteBuf (net.minecraft.network): VarInt/VarLong/UTF/id/enum codecs over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceLocation;

/** Decode errors are thrown as IllegalStateException (netty's DecoderException is not served here). */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    /**
     * Wraps the buffer instead of extending ByteBuf as Minecraft's class does, so only the methods
     * defined here can be called.
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public int readableBytes() { return source.readableBytes(); }

    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeByte(int value) { source.writeByte(value); return this; }

    public byte readByte() { return source.readByte(); }

    public FriendlyByteBuf writeLong(long value) { source.writeLong(value); return this; }

    public long readLong() { return source.readLong(); }

    /** 7 bits per byte, low bits first, high bit set while more bytes follow (at most 5 bytes). */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /** Like writeVarInt, for longs (at most 10 bytes). */
    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            b = source.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }

    /** VarInt byte length then UTF-8 bytes; at most maxLength chars (and maxLength * 3 bytes). */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // Strings that are too long throw IllegalStateException here, where Minecraft throws
        // netty's EncoderException.
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        if (bytes > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + bytes + " > " + maxLength * 3 + ")");
        }
        if (bytes < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (bytes > source.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + bytes + ", but got " + source.readableBytes());
        }
        String s = source.toString(source.readerIndex(), bytes, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + bytes);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH)); }

    /** The ordinal as a VarInt. */
    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> enumClass) {
        T[] values = enumClass.getEnumConstants();
        int ordinal = readVarInt();
        // An out-of-range ordinal throws IllegalStateException here. Minecraft indexes the
        // constants array directly, so it throws ArrayIndexOutOfBoundsException instead.
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IllegalStateException("Invalid ordinal " + ordinal + " for enum " + enumClass.getSimpleName());
        }
        return values[ordinal];
    }
}
