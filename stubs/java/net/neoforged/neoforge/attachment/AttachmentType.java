// Stand-in for NeoForge's AttachmentType (net.neoforged.neoforge.attachment): a kind of data attached to a holder, with a default and NBT form.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/** Host accessors: {@link #createDefault()}, {@link #serialize}, {@link #deserialize}, {@link #copy}, {@link #copiesOnDeath()}. */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final boolean copyOnDeath;

    private AttachmentType(Supplier<T> defaultValue, boolean copyOnDeath) {
        this.defaultValue = defaultValue;
        this.copyOnDeath = copyOnDeath;
    }

    public static <S extends INBTSerializable<T>, T extends Tag> Builder<S> serializable(Supplier<S> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public T createDefault() {
        return defaultValue.get();
    }

    public boolean copiesOnDeath() {
        return copyOnDeath;
    }

    @SuppressWarnings("unchecked")
    public Tag serialize(T value, HolderLookup.Provider provider) {
        return ((INBTSerializable<Tag>) value).serializeNBT(provider);
    }

    /** A fresh default value loaded from {@code tag}. */
    @SuppressWarnings("unchecked")
    public T deserialize(HolderLookup.Provider provider, Tag tag) {
        T value = createDefault();
        ((INBTSerializable<Tag>) value).deserializeNBT(provider, tag);
        return value;
    }

    /** A copy made through the NBT form. */
    public T copy(T value, HolderLookup.Provider provider) {
        return deserialize(provider, serialize(value, provider));
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> copyOnDeath() {
            copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue, copyOnDeath);
        }
    }
}
