// Stand-in for FML's FMLEnvironment (net.neoforged.fml.loading): the running dist, set by the host's loader.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Set by {@code ModLoader.load} (the launcher's mode) before the mod is constructed. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
