// Stand-in for Minecraft 1.21.1's ServerLevel (net.minecraft.server.level): a server dimension holding entities and saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;
    private final List<Entity> entities = new ArrayList<>();

    /** {@code dataDir} is where this level's SavedData files live. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(dimension, server.registryAccess());
        this.dataStorage = new DimensionDataStorage(dataDir, server.registryAccess());
    }

    /** The SavedData of this level (the mod's world-wide data uses the overworld's). */
    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** A snapshot of the entities in this level, so callers may discard while iterating. */
    public Iterable<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }

    public boolean addFreshEntity(Entity entity) {
        // Only a removed or already-held object is refused; the real level also refuses an entity
        // whose UUID is already present.
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }
}
