// Stand-in for Minecraft 1.21.1's SimpleSoundInstance (net.minecraft.client.resources.sounds): a sound id and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float pitch;

    private SimpleSoundInstance(ResourceLocation location, float pitch) {
        this.location = location;
        this.pitch = pitch;
    }

    /** A non-positional interface sound. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        // Only the id and pitch are kept; the game's forUI also sets a volume of 0.25.
        return new SimpleSoundInstance(sound.getLocation(), pitch);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public float getPitch() {
        return pitch;
    }
}
