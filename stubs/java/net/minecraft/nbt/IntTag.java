// Stand-in for Minecraft 1.21.1's IntTag (net.minecraft.nbt): an int NBT value.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * Always allocates a new tag here, unlike Minecraft, which reuses cached instances for small
     * values.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override public byte getId() { return TAG_INT; }
    @Override public IntTag copy() { return this; }
    @Override public long getAsLong() { return data; }
    @Override public double getAsDouble() { return data; }
    @Override public String toString() { return Integer.toString(data); }
    @Override public boolean equals(Object o) { return o instanceof IntTag t && t.data == data; }
    @Override public int hashCode() { return data; }
}
