// Stand-in for Minecraft 1.21.1's DimensionDataStorage (net.minecraft.world.level.storage): a level's SavedData by name, kept as text NBT files.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/** Each SavedData lives in {@code <dataDir>/<name>.snbt}: the tag its {@code save} wrote, as text NBT. */
public class DimensionDataStorage {
    private final Path dataDir;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir, HolderLookup.Provider registries) {
        this.dataDir = dataDir;
        this.registries = registries;
    }

    /** The data already loaded under this name, else the one saved on disk, else a fresh one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData known = cache.get(name);
        if (known != null) {
            return (T) known;
        }
        Path file = file(name);
        T data;
        if (Files.isRegularFile(file)) {
            try {
                CompoundTag tag = TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8));
                data = factory.deserializer().apply(tag, registries);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (Exception e) {
                throw new IllegalStateException("Could not read saved data " + file, e);
            }
        } else {
            data = factory.constructor().get();
        }
        cache.put(name, data);
        return data;
    }

    /** Host: writes every dirty SavedData to its file. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) {
                continue;
            }
            try {
                Files.createDirectories(dataDir);
                // Minecraft instead writes compressed binary NBT with a data version to
                // <name>.dat.
                Files.writeString(file(e.getKey()), data.save(new CompoundTag(), registries).toString(), StandardCharsets.UTF_8);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            data.setDirty(false);
        }
    }

    private Path file(String name) {
        return dataDir.resolve(name + ".snbt");
    }
}
