// Stand-in for Minecraft 1.21.1's Entity (net.minecraft.world.entity): a thing in a level with a position, tags, flags and attachments.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/** No physics: an entity stays where it is put. NBT keys are the vanilla ones ("Pos", "Tags", "CustomName" as plain text...). */
public abstract class Entity extends AttachmentHolder {
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private final Set<String> tags = new HashSet<>();
    private boolean removed;
    private boolean invisible;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    @Nullable private Component customName;
    private boolean customNameVisible;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        // Only stores the coordinates; vanilla also moves the bounding box and the entity's block
        // and chunk position.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The entity's own (mutable) tag set. */
    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        // Adds with no limit, unlike vanilla, which refuses a new tag once the entity already has
        // 1024.
        return tags.add(tag);
    }

    /** Removes the entity from the world; its level drops it. */
    public void discard() {
        // Only sets the flag, unlike vanilla, which also records a removal reason and notifies the
        // level; ServerLevel drops flagged entities the next time it lists them.
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    /** Writes the entity's state (without its type id) into the tag and returns it. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        tag.putUUID("UUID", uuid);
        // These flags are written even when false, where vanilla writes Silent, NoGravity and
        // CustomNameVisible only when set.
        tag.putBoolean("Invisible", invisible);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Silent", silent);
        tag.putBoolean("Invulnerable", invulnerable);
        if (customName != null) {
            tag.putString("CustomName", customName.getString());
        }
        tag.putBoolean("CustomNameVisible", customNameVisible);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) {
                list.add(StringTag.valueOf(t));
            }
            tag.put("Tags", list);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads back what {@link #saveWithoutId} wrote. */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        invisible = tag.getBoolean("Invisible");
        noGravity = tag.getBoolean("NoGravity");
        silent = tag.getBoolean("Silent");
        invulnerable = tag.getBoolean("Invulnerable");
        customName = tag.contains("CustomName", Tag.TAG_STRING) ? Component.literal(tag.getString("CustomName")) : null;
        customNameVisible = tag.getBoolean("CustomNameVisible");
        tags.clear();
        ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            tags.add(list.getString(i));
        }
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
