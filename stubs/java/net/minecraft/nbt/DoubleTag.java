// Stand-in for Minecraft 1.21.1's DoubleTag (net.minecraft.nbt): a double NBT value.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public DoubleTag copy() { return this; }
    @Override public long getAsLong() { return (long) Math.floor(data); }
    @Override public int getAsInt() { return (int) Math.floor(data); }
    @Override public double getAsDouble() { return data; }
    @Override public String toString() { return data + "d"; }
    /**
     * Bitwise: NaN equals NaN, 0.0 differs from -0.0; the game's DoubleTag uses ==.
     */
    @Override public boolean equals(Object o) {
        return o instanceof DoubleTag t && Double.doubleToLongBits(t.data) == Double.doubleToLongBits(data);
    }
    @Override public int hashCode() { return Double.hashCode(data); }
}
