// Stand-in for Minecraft 1.21.1's ParticleOptions (net.minecraft.core.particles): what a particle call is given.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
