// Stand-in for Minecraft 1.21.1's DeltaTracker (net.minecraft.client): frame timing handed to GUI layers.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {};
}
