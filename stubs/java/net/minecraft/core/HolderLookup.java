// Stand-in for Minecraft 1.21.1's HolderLookup (net.minecraft.core): only the Provider type the mod passes around.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
