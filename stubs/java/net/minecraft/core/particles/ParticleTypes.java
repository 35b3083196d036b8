// Stand-in for Minecraft 1.21.1's ParticleTypes (net.minecraft.core.particles): the particle types the mod names, registered.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Each constant is in {@code BuiltInRegistries.PARTICLE_TYPE}, so {@code getKey(options.getType())} gives its id. */
public final class ParticleTypes {
    public static final SimpleParticleType FIREWORK = register("firework");

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String path) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", path), new SimpleParticleType());
    }
}
