// Stand-in for NeoForge 21.1's KeyConflictContext (net.neoforged.neoforge.client.settings): when a key mapping is active.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/**
 * Only IN_GAME here; NeoForge also has UNIVERSAL and GUI.
 */
public enum KeyConflictContext {
    /** Active while no screen is open. */
    IN_GAME;

    public boolean isActive() {
        return Minecraft.getInstance().screen == null;
    }
}
