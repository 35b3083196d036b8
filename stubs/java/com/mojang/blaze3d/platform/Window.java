// Stand-in for Minecraft 1.21.1's Window (com.mojang.blaze3d.platform): a fixed-size window (GUI 427x240).
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiWidth;
    private final int guiHeight;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int getGuiScaledWidth() {
        // Fixed here, unlike Minecraft, where it follows resizing.
        return guiWidth;
    }

}
