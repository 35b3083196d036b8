// Stand-in for Minecraft 1.21.1's LayeredDraw (net.minecraft.client.gui): only its Layer type, a GUI overlay layer.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
