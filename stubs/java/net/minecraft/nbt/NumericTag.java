// Stand-in for Minecraft 1.21.1's NumericTag (net.minecraft.nbt): base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract double getAsDouble();

    public int getAsInt() { return (int) getAsLong(); }

    public byte getAsByte() { return (byte) getAsLong(); }
}
