// Stand-in for Minecraft 1.21.1's Rarity (net.minecraft.world.item): an item's rarity.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
