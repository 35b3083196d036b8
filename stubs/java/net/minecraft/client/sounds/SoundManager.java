// Stand-in for Minecraft 1.21.1's SoundManager (net.minecraft.client.sounds): prints each sound played.
package net.minecraft.client.sounds;

import java.util.Locale;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.fml.loading.Launcher;

public class SoundManager {
    /** Prints {@code [sound] <id> <pitch>}, the pitch with two decimals. */
    public void play(SoundInstance sound) {
        Launcher.print("[sound] " + sound.getLocation() + " " + String.format(Locale.ROOT, "%.2f", sound.getPitch()));
    }
}
