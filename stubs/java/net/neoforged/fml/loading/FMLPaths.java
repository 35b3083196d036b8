// Stand-in for FML's FMLPaths (net.neoforged.fml.loading): the game and config directories.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static Path gameDir = Path.of("run").toAbsolutePath();

    public Path get() {
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }

    /** Host: set by the loader from the launcher's {@code --game-dir}. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }
}
