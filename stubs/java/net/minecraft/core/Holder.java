// Stand-in for Minecraft 1.21.1's Holder (net.minecraft.core): a registry value with its key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();
}
