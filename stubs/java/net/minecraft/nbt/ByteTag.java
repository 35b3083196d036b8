// Stand-in for Minecraft 1.21.1's ByteTag (net.minecraft.nbt): a byte (and boolean) NBT value.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * Makes a new tag on each call; the game's ByteTag hands out cached instances.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    public static ByteTag valueOf(boolean data) { return new ByteTag((byte) (data ? 1 : 0)); }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public ByteTag copy() { return this; }
    @Override public long getAsLong() { return data; }
    @Override public double getAsDouble() { return data; }
    @Override public String toString() { return data + "b"; }
    @Override public boolean equals(Object o) { return o instanceof ByteTag t && t.data == data; }
    @Override public int hashCode() { return data; }
}
