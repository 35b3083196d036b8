// Stand-in for Minecraft 1.21.1's Gui (net.minecraft.client.gui): the in-game overlay's title and subtitle, printed.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.Launcher;

public class Gui {
    /**
     * Ignored here; the game stores these title times.
     */
    public void setTimes(int fadeIn, int stay, int fadeOut) {
    }

    public void setTitle(Component title) {
        Launcher.print("[title] " + title.getString());
    }

    public void setSubtitle(Component subtitle) {
        Launcher.print("[subtitle] " + subtitle.getString());
    }
}
