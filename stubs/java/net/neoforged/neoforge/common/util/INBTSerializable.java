// Stand-in for NeoForge's INBTSerializable (net.neoforged.neoforge.common.util): an object saved to and loaded from an NBT tag.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT(HolderLookup.Provider provider);

    void deserializeNBT(HolderLookup.Provider provider, T nbt);
}
