// Stand-in for Minecraft 1.21.1's GameType (net.minecraft.world.level): a player's game mode.
package net.minecraft.world.level;

import net.minecraft.network.chat.Component;

public enum GameType {
    SURVIVAL("survival", "Survival Mode"),
    CREATIVE("creative", "Creative Mode"),
    ADVENTURE("adventure", "Adventure Mode"),
    SPECTATOR("spectator", "Spectator Mode");

    private final String name;
    private final String longName;

    GameType(String name, String longName) {
        this.name = name;
        this.longName = longName;
    }

    /** The command word, e.g. "survival". */
    public String getName() {
        return name;
    }

    /** The name shown in command feedback, e.g. "Survival Mode". */
    public Component getLongDisplayName() {
        return Component.literal(longName);
    }
}
