// Stand-in for NeoForge's AttachmentHolder (net.neoforged.neoforge.attachment): an object (entities) carrying attachment data.
package net.neoforged.neoforge.attachment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Host methods: {@link #serializeAttachments} (keys are the types' ids in {@code NeoForgeRegistries.ATTACHMENT_TYPES}),
 * {@link #deserializeAttachments} (unknown ids skipped) and {@link #copyAttachmentsOnDeath}.
 */
public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    /** The attachment, created from the type's default on first access. */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            if (id != null) tag.put(id.toString(), serialize(e.getKey(), e.getValue(), provider));
        }
        return tag;
    }

    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.tryParse(key));
            if (type != null) attachments.put(type, type.deserialize(provider, tag.get(key)));
        }
    }

    /** Copies the {@code copyOnDeath()} attachments of {@code from} (the dead entity) into this one. */
    public void copyAttachmentsOnDeath(AttachmentHolder from) {
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            if (e.getKey().copiesOnDeath()) attachments.put(e.getKey(), copy(e.getKey(), e.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag serialize(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        return type.serialize((T) value, provider);
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(AttachmentType<T> type, Object value) {
        return type.copy((T) value, RegistryAccess.EMPTY);
    }
}
