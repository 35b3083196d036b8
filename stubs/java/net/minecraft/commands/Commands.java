// Stand-in for Minecraft 1.21.1's Commands (net.minecraft.commands): the server's command dispatcher with the host's vanilla commands (/give, /gamemode, /reload).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** {@code new Commands()} holds the host's vanilla commands; the mod's come through RegisterCommandsEvent. */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Only three commands exist here; the game's dispatcher holds the full vanilla set.
     */
    public Commands() {
        registerGive();
        registerGameMode();
        registerReload();
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs the command (a leading slash is dropped) through the dispatcher. A parse or command error sends the
     * source one failure line with its reason; returns the command's result, 0 on failure.
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            // Only the reason is sent; the game also sends a second line showing the command up to
            // where parsing failed.
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", input, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    // ---------------------------------------------------------------- /give <player> <item> [count]

    private void registerGive() {
        // Takes a single player; the game's /give accepts a selector naming several players and an
        // item with components.
        dispatcher.register(literal("give")
                .requires(s -> s.hasPermission(2))
                .then(argument("targets", EntityArgument.player())
                        .then(argument("item", new ItemId())
                                .executes(ctx -> give(ctx.getSource(), EntityArgument.getPlayer(ctx, "targets"),
                                        ctx.getArgument("item", Item.class), 1))
                                .then(argument("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx.getSource(), EntityArgument.getPlayer(ctx, "targets"),
                                                ctx.getArgument("item", Item.class), IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    /** The items go into the inventory, then ItemEntityPickupEvent.Post is posted with the original stack. */
    private static int give(CommandSourceStack source, ServerPlayer target, Item item, int count) {
        ItemStack original = new ItemStack(item, count);
        // Anything that does not fit is lost here, while the game drops the rest at the player as
        // an item entity.
        target.getInventory().add(original.copy());
        source.getServer().gameBus().post(new ItemEntityPickupEvent.Post(target, original));
        String text = "Gave " + count + " [" + original.getHoverName().getString() + "] to " + target.getGameProfile().getName();
        source.sendSuccess(() -> Component.literal(text), true);
        return 1;
    }

    /** An item id such as {@code stone} or {@code minecraft:stone}, known to the item registry. */
    private static final class ItemId implements ArgumentType<Item> {
        private static final DynamicCommandExceptionType UNKNOWN =
                new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));

        @Override
        public Item parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && isIdChar(reader.peek())) {
                reader.skip();
            }
            String text = reader.getString().substring(start, reader.getCursor());
            ResourceLocation id;
            try {
                id = ResourceLocation.parse(text);
            } catch (RuntimeException e) {
                id = null;
            }
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                reader.setCursor(start);
                throw UNKNOWN.createWithContext(reader, text);
            }
            return BuiltInRegistries.ITEM.get(id);
        }

        private static boolean isIdChar(char c) {
            return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == ':' || c == '/';
        }
    }

    // ---------------------------------------------------------------- /gamemode <mode> [player]

    private void registerGameMode() {
        LiteralArgumentBuilder<CommandSourceStack> root = literal("gamemode").requires(s -> s.hasPermission(2));
        for (GameType type : GameType.values()) {
            root.then(literal(type.getName())
                    .executes(ctx -> setMode(ctx.getSource(), ctx.getSource().getPlayerOrException(), type))
                    .then(argument("target", EntityArgument.player())
                            .executes(ctx -> setMode(ctx.getSource(), EntityArgument.getPlayer(ctx, "target"), type))));
        }
        dispatcher.register(root);
    }

    private static int setMode(CommandSourceStack source, ServerPlayer target, GameType type) {
        // The result is ignored, so a player already in that mode still gets the messages and 1 is
        // returned; the game counts only players whose mode changed.
        target.gameMode.changeGameModeForPlayer(type);
        String mode = type.getLongDisplayName().getString();
        if (source.getPlayer() == target) {
            source.sendSuccess(() -> Component.literal("Set own game mode to " + mode), true);
        } else {
            target.sendSystemMessage(Component.literal("Your game mode has been updated to " + mode));
            source.sendSuccess(() -> Component.literal("Set " + target.getGameProfile().getName() + "'s game mode to " + mode), true);
        }
        return 1;
    }

    // ---------------------------------------------------------------- /reload

    /** The data is reloaded (the host's vanilla data does not change), then every player is synced: OnDatapackSyncEvent with a null player. */
    private void registerReload() {
        dispatcher.register(literal("reload")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
                    MinecraftServer server = ctx.getSource().getServer();
                    // Nothing is reloaded: only the sync event is posted, at once, whereas the
                    // game reloads data packs first and syncs when that finishes.
                    server.gameBus().post(new OnDatapackSyncEvent(server.getPlayerList(), null));
                    return 1;
                }));
    }
}
