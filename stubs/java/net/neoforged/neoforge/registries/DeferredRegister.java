// Stand-in for NeoForge's DeferredRegister (net.neoforged.neoforge.registries): entries registered when the loader resolves them.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Host: {@code register(IEventBus)} queues the register; the loader's {@link #resolvePending()} then creates
 * every entry's value, puts it in the registry and binds its holder. Resolving again (a second load in the
 * same JVM) makes fresh values and replaces the registry entries.
 */
public class DeferredRegister<T> {
    private static final List<DeferredRegister<?>> PENDING = new ArrayList<>();

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final Registry<T> registry;
    private final String namespace;
    private final Map<ResourceLocation, Entry<T>> entries = new LinkedHashMap<>();

    private record Entry<T>(DeferredHolder<T, T> holder, Supplier<? extends T> supplier) {
    }

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, Registry<T> registry, String namespace) {
        this.registryKey = registryKey;
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(null, registry, namespace);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, null, namespace);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        if (entries.containsKey(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        DeferredHolder<T, I> holder = new DeferredHolder<>(id);
        entries.put(id, new Entry<>((DeferredHolder<T, T>) (DeferredHolder<T, ?>) holder, supplier));
        return holder;
    }

    /**
     * Unlike NeoForge, the bus is ignored, and a second call does nothing instead of throwing.
     */
    public void register(IEventBus bus) {
        if (!PENDING.contains(this)) PENDING.add(this);
    }

    /** Host: resolves every register queued by {@code register(IEventBus)} since the last call. */
    public static void resolvePending() {
        List<DeferredRegister<?>> queued = new ArrayList<>(PENDING);
        PENDING.clear();
        for (DeferredRegister<?> r : queued) r.resolve();
    }

    @SuppressWarnings("unchecked")
    private void resolve() {
        Registry<T> target = registry;
        if (target == null) {
            target = (Registry<T>) BuiltInRegistries.REGISTRY.get(registryKey.location());
            if (target == null) throw new IllegalStateException("Unknown registry " + registryKey.location());
        }
        for (Map.Entry<ResourceLocation, Entry<T>> e : entries.entrySet()) {
            T value = e.getValue().supplier().get();
            Registry.register(target, e.getKey(), value);
            e.getValue().holder().bind(value);
        }
    }
}
