// Stand-in for NeoForge's Dist (net.neoforged.api.distmarker): which side of the game is running.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
