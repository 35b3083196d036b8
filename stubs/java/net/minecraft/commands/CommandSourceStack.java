// Stand-in for Minecraft 1.21.1's CommandSourceStack (net.minecraft.commands): who runs a command (a player or the console), where, and with what permission.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;

/** Feedback goes to the player's chat ({@code [chat NAME] text}) or, for the console, {@code [chat console] text}. */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    @Nullable private final ServerPlayer player;
    private final String textName;
    private final int permission;
    private final ServerLevel level;
    private final Vec3 position;
    private final boolean silent;

    /** Host constructor: {@code player} null for the console. */
    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, String textName, int permission,
                              ServerLevel level, Vec3 position, boolean silent) {
        this.server = server;
        this.player = player;
        this.textName = textName;
        this.permission = permission;
        this.level = level;
        this.position = position;
        this.silent = silent;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw NOT_PLAYER.create();
        }
        return player;
    }

    /** Shows the message to this source unless its output is suppressed (no broadcast to operators in the host). */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) {
            show(message.get());
        }
    }

    public void sendFailure(Component message) {
        if (!silent) {
            show(message);
        }
    }

    /**
     * Always a new stack, even when the permission is unchanged; the game then returns this one.
     */
    public CommandSourceStack withPermission(int permission) {
        return new CommandSourceStack(server, player, textName, permission, level, position, silent);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(server, player, textName, permission, level, position, silent);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(server, player, textName, permission, level, position, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, player, textName, permission, level, position, true);
    }

    private void show(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            Launcher.print("[chat " + textName + "] " + message.getString());
        }
    }
}
