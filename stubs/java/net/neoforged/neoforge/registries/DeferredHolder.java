// Stand-in for NeoForge's DeferredHolder (net.neoforged.neoforge.registries): a registry entry whose value exists once registration ran.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
        return value;
    }

    void bind(T value) {
        this.value = value;
    }
}
