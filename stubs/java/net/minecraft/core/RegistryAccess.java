// Stand-in for Minecraft 1.21.1's RegistryAccess (net.minecraft.core): an opaque provider; the host uses RegistryAccess.EMPTY.
package net.minecraft.core;

/** The host's registries are all static (BuiltInRegistries), so the server and client levels hand out {@link #EMPTY}. */
public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new Frozen() {
    };

    interface Frozen extends RegistryAccess {
    }
}
