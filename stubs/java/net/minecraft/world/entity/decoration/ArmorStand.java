// Stand-in for Minecraft 1.21.1's ArmorStand (net.minecraft.world.entity.decoration): an armor stand, with its marker and base-plate flags.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ArmorStand extends Entity {
    private boolean marker;
    private boolean noBasePlate;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public boolean isMarker() {
        return marker;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Saves only these two; vanilla also saves size, arms, pose, equipment and disabled slots.
        tag.putBoolean("Marker", marker);
        tag.putBoolean("NoBasePlate", noBasePlate);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        marker = tag.getBoolean("Marker");
        noBasePlate = tag.getBoolean("NoBasePlate");
    }
}
