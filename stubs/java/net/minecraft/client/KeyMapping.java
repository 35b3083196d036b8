// Stand-in for Minecraft 1.21.1's KeyMapping (net.minecraft.client): a named key binding counting its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final KeyConflictContext context;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.context = context;
        this.key = key;
    }

    /** True once per queued click. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host: the bound key was pressed; counts a click when the mapping's context is active. */
    public boolean hostPress(int keyCode) {
        if (keyCode != key || !context.isActive()) return false;
        clickCount++;
        return true;
    }
}
