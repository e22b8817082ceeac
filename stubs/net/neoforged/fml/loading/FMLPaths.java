// Stand-in for NeoForge's FMLPaths: folders in the game folder, which the loader sets.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir;

    public static void setGameDir(Path dir) { gameDir = dir; }
    public Path get() { return gameDir.resolve("config"); }
}
