// Stand-in for Minecraft 1.21.1's DataFixTypes (net.minecraft.util.datafix): the data-fixer kind of a save; the host does no data fixing and the mod passes null.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
