// Stand-in for Minecraft 1.21.1's Options (net.minecraft.client): the client options the mod reads.
package net.minecraft.client;

public class Options {
    /** Toggled by F1. */
    public boolean hideGui;
}
