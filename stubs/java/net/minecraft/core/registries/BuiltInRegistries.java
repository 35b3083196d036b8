// Stand-in for Minecraft 1.21.1's BuiltInRegistries (net.minecraft.core.registries): the item, sound and particle registries.
package net.minecraft.core.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Vanilla data: the first use of this class (directly or through {@code Items}) reads the classpath
 * resource {@code host/vanilla_data.json} once per JVM and registers every item of its {@code "items"}
 * list under {@code minecraft:}, with the rarity given by its {@code "rarity"} lists (else COMMON).
 * The same file's {@code "recipes"} are read by {@code RecipeManager}. ITEM is defaulted to {@code minecraft:air}.
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "root")));
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", "air")));
    /**
     * Left empty; vanilla registers every sound event here.
     */
    public static final Registry<SoundEvent> SOUND_EVENT = add(new Registry<>(Registries.SOUND_EVENT));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new Registry<>(Registries.PARTICLE_TYPE));

    static {
        JsonObject data = readVanillaData();
        Map<String, Rarity> rarities = new HashMap<>();
        for (Map.Entry<String, JsonElement> r : data.getAsJsonObject("rarity").entrySet()) {
            for (JsonElement id : r.getValue().getAsJsonArray()) rarities.put(id.getAsString(), Rarity.valueOf(r.getKey().toUpperCase()));
        }
        for (JsonElement e : data.getAsJsonArray("items")) {
            String path = e.getAsString();
            // Every item is a plain Item with only its rarity set; vanilla items have their own
            // classes and properties.
            Item item = new Item(new Item.Properties().rarity(rarities.getOrDefault(path, Rarity.COMMON)));
            Registry.register(ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", path), item);
        }
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> add(Registry<T> registry) {
        return Registry.register(REGISTRY, registry.key().location(), registry);
    }

    /** Host helper: the parsed {@code host/vanilla_data.json} (also used by RecipeManager). */
    public static JsonObject readVanillaData() {
        try (InputStream in = BuiltInRegistries.class.getClassLoader().getResourceAsStream("host/vanilla_data.json")) {
            if (in == null) throw new IllegalStateException("host/vanilla_data.json is not on the classpath");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
