// Stand-in for Minecraft 1.21.1's EntityType (net.minecraft.world.entity): the kind of an entity.
package net.minecraft.world.entity;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

/**
 * Holds only the id; no factory, size or category.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("minecraft:armor_stand");
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player");

    private final String id;

    private EntityType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
