// Stand-in for Minecraft 1.21.1's Player (net.minecraft.world.entity.player): a player entity with a profile and an inventory.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.Launcher;

public abstract class Player extends Entity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /** A chat line for this player: printed as {@code [chat NAME] text}. */
    public void sendSystemMessage(Component message) {
        Launcher.print("[chat " + gameProfile.getName() + "] " + message.getString());
    }
}
