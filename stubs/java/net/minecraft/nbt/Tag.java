// Stand-in for Minecraft 1.21.1's Tag (net.minecraft.nbt): an NBT value; toString() writes text NBT (SNBT).
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    /** Matches any numeric tag in CompoundTag.contains(key, type). */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** The plain text of a string tag; the SNBT text of any other tag. */
    default String getAsString() { return toString(); }
}
