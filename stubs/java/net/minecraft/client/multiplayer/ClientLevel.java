// Stand-in for Minecraft 1.21.1's ClientLevel (net.minecraft.client.multiplayer): the client's world, counting particles.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Map<String, Integer> particles = new LinkedHashMap<>();

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess);
    }

    /** Counts one particle of the options' type (nothing is simulated). */
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.merge(String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType())), 1, Integer::sum);
    }

    /** Host: the particle counts by type id since the last call, then clears them. */
    public Map<String, Integer> hostDrainParticles() {
        Map<String, Integer> out = new LinkedHashMap<>(particles);
        particles.clear();
        return out;
    }
}
