// Stand-in for Minecraft 1.21.1's SoundInstance (net.minecraft.client.resources.sounds): a sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    float getPitch();
}
