// Stand-in for Minecraft 1.21.1's Renderable (net.minecraft.client.gui.components): something a screen draws.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
