// Stand-in for Minecraft 1.21.1's InputConstants (com.mojang.blaze3d.platform): GLFW key codes and input types.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_B = 66;

    private InputConstants() {}

    public enum Type {
        KEYSYM
    }
}
