/*
 * Registers with JEI under the mod's "jei_plugin" id, passes the runtime to JeiBridge when JEI
 * provides it, and clears it with null when JEI withdraws it.
 */
package fr.evbeno.dailybingo.client.compat;

import fr.evbeno.dailybingo.DailyBingo;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public class BingoJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return DailyBingo.rl("jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        JeiBridge.setRuntime(jeiRuntime);
    }

    @Override
    public void onRuntimeUnavailable() {
        JeiBridge.setRuntime(null);
    }
}
