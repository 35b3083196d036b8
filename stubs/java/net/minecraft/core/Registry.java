// Stand-in for Minecraft 1.21.1's Registry (net.minecraft.core): an id <-> value map with tags read from the classpath.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Host class (the game's registry is an interface): {@code new Registry<>(key)} makes a plain registry,
 * {@code new Registry<>(key, defaultId)} a defaulted one whose {@code get} of an unknown id returns the
 * value under {@code defaultId} and whose {@code getKey} of an unknown value returns {@code defaultId}.
 * A new registry is listed in {@code BuiltInRegistries.REGISTRY} with {@code Registry.register(REGISTRY, key.location(), r)}.
 * Tags: {@code getTag} reads {@code data/<ns>/tags/<registry path>/<path>.json} from every classpath entry
 * when asked ({"values":["ns:id", "#ns:othertag"]}, entries merged, unknown ids skipped).
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Registers {@code value} under {@code id}; an id already present is replaced quietly. */
    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        // Vanilla throws on a duplicate id and once frozen; this stub never freezes.
        registry.put(id, value);
        return value;
    }

    private void put(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null && old != value) byValue.remove(old);
        ResourceLocation oldId = byValue.put(value, id);
        if (oldId != null && !oldId.equals(id)) byId.remove(oldId);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        if (value == null && defaultId != null) value = byId.get(defaultId);
        return value;
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }

    /** The tag's members read from the classpath now; empty when no tag file exists. */
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        if (!collect(tag.location(), ids, new HashSet<>())) return Optional.empty();
        List<Holder<T>> holders = new ArrayList<>();
        for (ResourceLocation id : ids) {
            T value = byId.get(id);
            if (value != null) holders.add(new Entry<>(ResourceKey.create(key, id), value));
        }
        return Optional.of(new HolderSet.Named<>(holders));
    }

    private boolean collect(ResourceLocation tagId, Set<ResourceLocation> out, Set<ResourceLocation> seen) {
        if (!seen.add(tagId)) return true;
        String path = "data/" + tagId.getNamespace() + "/tags/" + key.location().getPath() + "/" + tagId.getPath() + ".json";
        boolean found = false;
        try {
            Enumeration<URL> urls = Registry.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                found = true;
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    // "replace" is ignored, so files always merge; in vanilla, replace:true drops
                    // entries from earlier packs.
                    if (!json.has("values")) continue;
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        // An object entry's "required" flag is ignored; vanilla fails the whole
                        // tag when a required id is missing.
                        String s = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (s.startsWith("#")) {
                            ResourceLocation sub = ResourceLocation.tryParse(s.substring(1));
                            if (sub != null) collect(sub, out, seen);
                        } else {
                            ResourceLocation id = ResourceLocation.tryParse(s);
                            if (id != null && byId.containsKey(id)) out.add(id);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private record Entry<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }
    }
}
