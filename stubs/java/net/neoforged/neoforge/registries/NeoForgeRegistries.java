// Stand-in for NeoForge's NeoForgeRegistries (net.neoforged.neoforge.registries): NeoForge's own registries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    /**
     * This stub creates the registry and adds it to the root registry when the class loads, unlike
     * NeoForge, which adds it during NewRegistryEvent.
     */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = Registry.register(BuiltInRegistries.REGISTRY,
            ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"),
            new Registry<AttachmentType<?>>(ResourceKey.createRegistryKey(
                    ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"))));

    private NeoForgeRegistries() {
    }
}
