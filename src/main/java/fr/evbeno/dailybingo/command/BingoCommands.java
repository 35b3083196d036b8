/*
 * Registers the /bingo command tree with Brigadier each time NeoForge fires RegisterCommandsEvent,
 * and turns each command into calls on the bingo server services. The player commands open the
 * grid, reroll a cell, set a personal display language and show the leaderboard. The admin subtree
 * is gated by permission level 2. It edits a target player's BingoPlayerData attachment,
 * regenerates grids from seeds, rebuilds the ProgressionEngine, and edits BingoConfig values,
 * saving the config after each write. Handlers that change player data follow the same order:
 * fetch the attachment (stop with 0 if it is null), mutate it, call BingoService.sync so the
 * client sees the change, then reply to the sender.
 */
package fr.evbeno.dailybingo.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.BingoI18n;
import fr.evbeno.dailybingo.attachment.BingoAttachments;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.progression.ProgressionEngine;
import fr.evbeno.dailybingo.server.BingoService;
import fr.evbeno.dailybingo.server.DailyResetManager;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commandes /bingo.
 *
 * Joueur:
 *  - /bingo                 ouvre le bingo
 *  - /bingo reroll <index>  relance la case
 *  - /bingo lang <code>     langue d'affichage personnelle
 *  - /bingo top             classement
 *
 * Admin (permission 2):
 *  - /bingo admin reload <joueur>   régénère la grille avec une NOUVELLE
 *                                    combinaison d'items
 *  - /bingo admin seed <joueur> <seed>
 *  - /bingo admin setlevel <joueur> <n>
 *  - /bingo admin addxp <joueur> <n>
 *  - /bingo admin reset <joueur>
 *  - /bingo admin learn <joueur>
 *  - /bingo admin giverolls <joueur> <n>  donne des re-rolls bonus
 *  - /bingo admin setstreak <joueur> <n>
 *  - /bingo admin weekly <joueur>
 *  - /bingo admin scoreboard <show|reload|hide>
 *  - /bingo admin mode <all|vanilla|modded>  écrit la config, reconstruit le
 *        moteur et régénère les grilles du jour en ligne (la grille hebdo sera
 *        regénérée à sa prochaine génération).
 *  - /bingo admin reloadengine      reconstruit le moteur depuis les recettes
 *  - /bingo admin enginestatus      affiche l'état du moteur et de ReCoin
 *  - /bingo admin debug [joueur]    état interne
 *  - /bingo admin reward <daily|weekly|streak> ...
 *  - /bingo admin config <gridsize|rerolls|xpcell|xpfullgrid|xpline|craftsteps|bandbelow|bandabove|timezone|weekendonly|weeklyenabled|weeklyxp|show>
 */
@EventBusSubscriber(modid = "dailybingo")
public final class BingoCommands {

	/**
	 * Only static members are used, so the class is never instantiated.
	 */
	private BingoCommands() {}

	/**
	 * The class-level EventBusSubscriber annotation lets the event bus find this static handler,
	 * so registration happens again each time the event fires.
	 */
	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// Commands are registered on the dispatcher handed over by the event; nothing is cached
		// between events.
		register(event.getDispatcher());
	}

	/**
	 * Builds the whole tree from the "bingo" root literal before registering it, so admin and
	 * config subtrees hang off the same root.
	 */
	private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Each executes lambda returns 1 on success; handlers that find no player data return 0,
		// which Brigadier counts as no success.
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("bingo")
			// /bingo -> ouvre le bingo
			.executes(ctx -> {
				// getPlayerOrException throws CommandSyntaxException when the sender is not a
				// player (for example the server console), so Brigadier reports an error instead
				// of running the handler.
				ServerPlayer player = ctx.getSource().getPlayerOrException();
				BingoService.handleOpenRequest(player);
				// The result is always 1 here; whether the grid could actually be opened is
				// decided inside handleOpenRequest.
				return 1;
			})
			// classement des joueurs les plus avancés
			.then(Commands.literal("top")
				.executes(BingoCommands::cmdTop))
			// /bingo reroll <index>
			.then(Commands.literal("reroll")
				.then(Commands.argument("index", IntegerArgumentType.integer(0))
					.executes(ctx -> {
						// Rerolling always targets the sender's own grid, never another player's.
						ServerPlayer player = ctx.getSource().getPlayerOrException();
						// The argument type only enforces a lower bound of 0; any upper limit tied
						// to the grid size is left to handleReroll.
						BingoService.handleReroll(player, IntegerArgumentType.getInteger(ctx, "index"));
						return 1;
					})))
			// /bingo lang <code> -> langue d'affichage personnelle
			.then(Commands.literal("lang")
				.then(Commands.argument("code", StringArgumentType.word())
					.suggests((c, b) -> SharedSuggestionProvider.suggest(BingoI18n.supported(), b))
					.executes(BingoCommands::cmdLang)))
			.then(adminTree());

		// Registration must come after the builder chain is complete, because the dispatcher
		// builds its nodes from the builder at this point.
		dispatcher.register(root);
	}

	/**
	 * Builds the admin subtree, whose children inherit the permission check set on this literal.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> adminTree() {
		// requires on the "admin" node hides and blocks every admin child for senders below
		// permission level 2, so none of the child handlers checks permissions itself.
		return Commands.literal("admin")
			.requires(s -> s.hasPermission(2))

			// Re-génère la grille du jour du joueur avec une NOUVELLE combinaison
			// côté admin : on re-seed depuis le seed quotidien, mais on
			// mélange aussi le tick serveur courant pour casser le déterminisme
			// et obtenir un pattern différent.
			.then(Commands.literal("reload")
				.then(Commands.argument("player", EntityArgument.player())
					.executes(ctx -> {
						// EntityArgument.player resolves exactly one online player and fails the
						// command if the selector matches none or several.
						ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
						// The base seed is the same deterministic daily seed for this player UUID
						// and today's date.
						long base = DailyResetManager.daySeed(target.getUUID(), DailyResetManager.today());
						// The tick count is multiplied by the constant in long arithmetic
						// (wrapping on overflow), then XORed into the base. At tick 0 the product
						// is 0 and the seed equals the daily seed. At tick 1 the seed is base XOR
						// the constant, which gives a different grid for each tick.
						long seed = base ^ (ctx.getSource().getServer().getTickCount() * 0x2545F4914F6CDD1DL);
						BingoService.setGrid(target, seed);
						// The seed is echoed back so the same grid can be rebuilt later with the
						// seed command.
						reply(ctx, Component.translatable("cmd.dailybingo.reload", target.getGameProfile().getName(), seed));
						return 1;
					})))

			// Force un seed précis (reproduction)
			.then(Commands.literal("seed")
				.then(Commands.argument("player", EntityArgument.player())
					.then(Commands.argument("seed", LongArgumentType.longArg())
						.executes(ctx -> {
							ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
							// Any long is accepted, including negative values, and it is passed
							// unchanged to setGrid, so a seed printed by reload reproduces that
							// exact grid.
							long seed = LongArgumentType.getLong(ctx, "seed");
							BingoService.setGrid(target, seed);
							reply(ctx, Component.translatable("cmd.dailybingo.seed", target.getGameProfile().getName(), seed));
							return 1;
						}))))

			.then(Commands.literal("setlevel")
				.then(Commands.argument("player", EntityArgument.player())
					.then(Commands.argument("level", IntegerArgumentType.integer(1))
						.executes(ctx -> {
							ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
							BingoPlayerData data = BingoAttachments.get(target);
							// A player without the attachment gets no change and no message; the 0
							// result only marks the command as unsuccessful.
							if (data == null) return 0;
							// The argument enforces level 1 or more. The reply below reads
							// getLevel back, so it shows whatever setLevel actually stored.
							data.setLevel(IntegerArgumentType.getInteger(ctx, "level"));
							// Sync runs after the mutation so the client copy reflects the new
							// level.
							BingoService.sync(target, false);
							reply(ctx, Component.translatable("cmd.dailybingo.setlevel", target.getGameProfile().getName(), data.getLevel()));
							return 1;
						}))))

			.then(Commands.literal("addxp")
				.then(Commands.argument("player", EntityArgument.player())
					.then(Commands.argument("amount", IntegerArgumentType.integer(0))
						.executes(ctx -> {
							ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
							BingoPlayerData data = BingoAttachments.get(target);
							if (data == null) return 0;
							// An amount of 0 passes the argument check and results in a sync with
							// nothing added.
							data.addXp(IntegerArgumentType.getInteger(ctx, "amount"));
							BingoService.sync(target, false);
							// This reply is a literal French string, not a translation key, so it
							// does not follow the sender's language.
							reply(ctx, Component.literal("XP ajoutée à " + target.getGameProfile().getName()));
							return 1;
						}))))

			.then(Commands.literal("reset")
				.then(Commands.argument("player", EntityArgument.player())
					.executes(ctx -> {
						ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
						BingoPlayerData data = BingoAttachments.get(target);
						// Returning early here skips the grid regeneration and sync below.
						if (data == null) return 0;
						// Réinitialisation complète puis régénération de la grille du jour
						data.copyFrom(new BingoPlayerData());
						// ensureDaily must run after the reset so the cleared data gets today's
						// grid before sync sends it to the client.
						BingoService.ensureDaily(target);
						BingoService.sync(target, false);
						reply(ctx, Component.literal("Données bingo réinitialisées pour " + target.getGameProfile().getName()));
						return 1;
					})))

			// /bingo admin learn <joueur> : apprend les items de l'inventaire du joueur.
			.then(Commands.literal("learn")
				.then(Commands.argument("player", EntityArgument.player())
					.executes(ctx -> {
						ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
						// learnInventory returns how many items were added; the current grid is
						// left untouched, which is why the reply points to admin reload.
						int added = BingoService.learnInventory(target);
						// The tier is read after learning, so it already counts the newly learned
						// items.
						int tier = ProgressionEngine.playerTier(BingoAttachments.get(target));
						reply(ctx, Component.literal("§a" + added + " items appris depuis "
							+ target.getGameProfile().getName()
							+ ". Palier: " + tier + "/" + ProgressionEngine.getMaxDepth()
							+ ". Fais /bingo admin reload " + target.getGameProfile().getName()
							+ " pour régénérer la grille."));
						return 1;
					})))

			// /bingo admin giverolls <joueur> <n>
			.then(Commands.literal("giverolls")
				.then(Commands.argument("player", EntityArgument.player())
					.then(Commands.argument("amount", IntegerArgumentType.integer(1))
						.executes(ctx -> {
							ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
							int amount = IntegerArgumentType.getInteger(ctx, "amount");
							BingoPlayerData data = BingoAttachments.get(target);
							// The null check comes after the amount is read but before anything is
							// changed.
							if (data == null) return 0;
							// The argument requires at least 1. The reply reports getBonusRerolls
							// after the addition, e.g. a bonus of 2 plus 3 shows a total of 5.
							data.addBonusRerolls(amount);
							BingoService.sync(target, false);
							reply(ctx, Component.literal("§a+" + amount + " re-roll(s) pour " + target.getGameProfile().getName()
							+ " (bonus total: " + data.getBonusRerolls() + ")"));
							// Besides the sender's reply, the target player gets their own chat
							// notice.
							target.sendSystemMessage(Component.literal("§b✦ +" + amount + " re-roll(s) de bingo reçu(s) !"));
							return 1;
						}))))

			// Fixe la série du joueur et vérifie les récompenses de palier.
			.then(Commands.literal("setstreak")
				.then(Commands.argument("player", EntityArgument.player())
					.then(Commands.argument("n", IntegerArgumentType.integer(0))
						.executes(ctx -> {
							ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
							BingoPlayerData data = BingoAttachments.get(target);
							if (data == null) return 0;
							// The streak must be set before checkStreakRewards runs, since the
							// reward check reads the new value; setting 7 can trigger a 7-day
							// milestone straight away.
							data.setStreak(IntegerArgumentType.getInteger(ctx, "n"));
							// Milestone rewards are checked here only; lowering the streak does
							// not take back milestones already claimed.
							BingoService.checkStreakRewards(target, data);
							BingoService.sync(target, false);
							reply(ctx, Component.literal("§aStrike de " + target.getGameProfile().getName()
								+ " = " + data.getStreak() + " (paliers vérifiés)"));
							return 1;
						}))))

			// /bingo admin weekly <joueur> : ré-initialise immédiatement le méga-bingo
			// hebdomadaire pour tester sans attendre le week-end.
			.then(Commands.literal("weekly")
				.then(Commands.argument("player", EntityArgument.player())
					.executes(ctx -> {
						ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
						// debugForceWeekly regenerates the weekly grid no matter what the config
						// says; the visibility check only decides which hint to show.
						BingoService.debugForceWeekly(target);
						// The weekly grid is shown when weekly is enabled and either weekendOnly
						// is off or it is the weekend. Example: enabled=true, weekendOnly=true on
						// a weekday gives false, so the hint is added.
						boolean visible = BingoConfig.COMMON.weeklyEnabled.get()
							&& (!BingoConfig.COMMON.weekendOnly.get() || DailyResetManager.isWeekend());
						reply(ctx, Component.literal("§aMéga-bingo hebdo régénéré pour " + target.getGameProfile().getName()
							+ (visible ? "" : " §e(visible seulement le week-end — mets weekendonly=false pour tester maintenant)")));
						return 1;
					})))

			// Hologramme de classement.
			.then(Commands.literal("scoreboard")
				.then(Commands.literal("show")
					.executes(ctx -> {
						// show needs a player sender, while reload and hide below take only the
						// server and also work from the console.
						fr.evbeno.dailybingo.server.ScoreboardHologram.show(ctx.getSource().getPlayerOrException());
						reply(ctx, Component.translatable("cmd.dailybingo.board_show"));
						return 1;
					}))
				.then(Commands.literal("reload")
					.executes(ctx -> {
						fr.evbeno.dailybingo.server.ScoreboardHologram.reload(ctx.getSource().getServer());
						reply(ctx, Component.translatable("cmd.dailybingo.board_reload"));
						return 1;
					}))
				.then(Commands.literal("hide")
					.executes(ctx -> {
						fr.evbeno.dailybingo.server.ScoreboardHologram.hide(ctx.getSource().getServer());
						reply(ctx, Component.translatable("cmd.dailybingo.board_hide"));
						return 1;
					})))

			// Pilotage du mode d'items. Change la config, reconstruit le moteur
			// et régénère les grilles du jour en ligne.
			.then(Commands.literal("mode")
				.then(Commands.literal("all")
					.executes(ctx -> switchItemSource(ctx, "all")))
				.then(Commands.literal("vanilla")
					.executes(ctx -> switchItemSource(ctx, "vanilla")))
				.then(Commands.literal("modded")
					.executes(ctx -> switchItemSource(ctx, "modded"))))

			// Reconstruit le moteur depuis les recettes sans changer de mode.
			.then(Commands.literal("reloadengine")
				.executes(ctx -> {
					// Rebuilds the engine from the current recipes and item source without
					// changing the mode; existing grids are not regenerated.
					ProgressionEngine.rebuild(ctx.getSource().getServer());
					// The max depth is read after the rebuild, so it reflects the new engine.
					reply(ctx, Component.translatable("cmd.dailybingo.engine", ProgressionEngine.getMaxDepth()));
					reply(ctx, Component.literal("§7Moteur: §f" + ProgressionEngine.engineDiagnostic()));
					return 1;
				}))

			// État du moteur et de ReCoin.
			.then(Commands.literal("enginestatus")
				.executes(ctx -> {
					reply(ctx, Component.literal("§6[Moteur] §r" + ProgressionEngine.engineDiagnostic()));
					// Both diagnostics are plain strings built by their own classes; this command
					// changes no state.
					reply(ctx, Component.literal("§6[ReCoin] §r" + fr.evbeno.dailybingo.market.MarketRewards.diagnostic()));
					return 1;
				}))

			// /bingo admin debug [joueur] : état interne détaillé.
			.then(Commands.literal("debug")
				.executes(ctx -> cmdDebug(ctx.getSource(), ctx.getSource().getPlayerOrException()))
				.then(Commands.argument("player", EntityArgument.player())
					.executes(ctx -> cmdDebug(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))

			// Sous-arbre admin/reward
			.then(rewardTree())

			// Sous-arbre admin/config
			.then(configTree());
	}

	/**
	 * Each config child writes one ModConfigSpec value and saves. Most only take effect on the
	 * next grid generation because nothing here regenerates grids.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> configTree() {
		return Commands.literal("config")
			.then(Commands.literal("gridsize")
				.then(Commands.argument("n", IntegerArgumentType.integer(2, 6))
					.executes(ctx -> {
						// The argument limits the grid size to the range 2 to 6, so set never
						// receives an out-of-range value from this command.
						BingoConfig.COMMON.gridSize.set(IntegerArgumentType.getInteger(ctx, "n"));
						// The value is set in memory first and then written to disk; a failed save
						// keeps the in-memory value.
						saveConfig();
						reply(ctx, Component.literal("gridSize = " + BingoConfig.COMMON.gridSize.get()
							+ " (effet au prochain reset)"));
						return 1;
					})))
			.then(Commands.literal("rerolls")
				.then(Commands.argument("n", IntegerArgumentType.integer(0, 9))
					.executes(ctx -> {
						// The argument allows 0 to 9 rerolls per day.
						BingoConfig.COMMON.rerollsPerDay.set(IntegerArgumentType.getInteger(ctx, "n"));
						saveConfig();
						reply(ctx, Component.literal("rerollsPerDay = " + BingoConfig.COMMON.rerollsPerDay.get()));
						return 1;
					})))
			.then(Commands.literal("xpcell")
				.then(Commands.argument("n", IntegerArgumentType.integer(0))
					.executes(ctx -> {
						BingoConfig.COMMON.xpPerCell.set(IntegerArgumentType.getInteger(ctx, "n"));
						saveConfig();
						reply(ctx, Component.literal("xpPerCell = " + BingoConfig.COMMON.xpPerCell.get()));
						return 1;
					})))
			.then(Commands.literal("xpfullgrid")
				.then(Commands.argument("n", IntegerArgumentType.integer(0))
					.executes(ctx -> {
						BingoConfig.COMMON.xpFullGrid.set(IntegerArgumentType.getInteger(ctx, "n"));
						saveConfig();
						reply(ctx, Component.literal("xpFullGrid = " + BingoConfig.COMMON.xpFullGrid.get()
							+ " (XP pour compléter toute la grille du jour)"));
						return 1;
					})))
			.then(Commands.literal("xpline")
				.then(Commands.argument("n", IntegerArgumentType.integer(0))
					.executes(ctx -> {
						BingoConfig.COMMON.xpPerLine.set(IntegerArgumentType.getInteger(ctx, "n"));
						saveConfig();
						reply(ctx, Component.literal("xpPerLine = " + BingoConfig.COMMON.xpPerLine.get()));
						return 1;
					})))
			.then(Commands.literal("craftsteps")
				.then(Commands.argument("n", IntegerArgumentType.integer(1, 8))
					.executes(ctx -> {
						// The argument allows 1 to 8 steps for craftableMaxSteps.
						BingoConfig.COMMON.craftableMaxSteps.set(IntegerArgumentType.getInteger(ctx, "n"));
						saveConfig();
						reply(ctx, Component.literal("craftableMaxSteps = " + BingoConfig.COMMON.craftableMaxSteps.get()
							+ " (effet au prochain reset/reload de grille). Plus haut = plus dur mais toujours faisable."));
						return 1;
					})))
			.then(Commands.literal("bandbelow")
				.then(Commands.argument("n", IntegerArgumentType.integer(0, 6))
					.executes(ctx -> {
						// The depth band below is limited to 0 to 6 and the band above to 0 to 8
						// by their argument types.
						BingoConfig.COMMON.depthBandBelow.set(IntegerArgumentType.getInteger(ctx, "n"));
						saveConfig();
						reply(ctx, Component.literal("depthBandBelow = " + BingoConfig.COMMON.depthBandBelow.get()
							+ " (effet au prochain reset/reload de grille)"));
						return 1;
					})))
			.then(Commands.literal("bandabove")
				.then(Commands.argument("n", IntegerArgumentType.integer(0, 8))
					.executes(ctx -> {
						BingoConfig.COMMON.depthBandAbove.set(IntegerArgumentType.getInteger(ctx, "n"));
						saveConfig();
						reply(ctx, Component.literal("depthBandAbove = " + BingoConfig.COMMON.depthBandAbove.get()
							+ " (effet au prochain reset/reload de grille)"));
						return 1;
					})))
			.then(Commands.literal("timezone")
				.then(Commands.argument("zone", StringArgumentType.string())
					.executes(ctx -> {
						// StringArgumentType.string accepts a quoted string, and a zone such as
						// Europe/Paris must be quoted because '/' is not allowed in an unquoted
						// Brigadier word.
						String zone = StringArgumentType.getString(ctx, "zone");
						try {
							// ZoneId.of is called only to validate the zone; it throws for unknown
							// or malformed ids, and catching Exception covers every such error.
							ZoneId.of(zone);
						} catch (Exception e) {
							ctx.getSource().sendFailure(Component.literal("Fuseau invalide: " + zone));
							// On an invalid zone the command returns 0 before any config write, so
							// resetZone keeps its previous value.
							return 0;
						}
						BingoConfig.COMMON.resetZone.set(zone);
						saveConfig();
						reply(ctx, Component.literal("resetTimezone = " + zone));
						return 1;
					})))
			.then(Commands.literal("weekendonly")
				.then(Commands.argument("v", BoolArgumentType.bool())
					.executes(ctx -> {
						BingoConfig.COMMON.weekendOnly.set(BoolArgumentType.getBool(ctx, "v"));
						saveConfig();
						// resyncAll runs after the save so open client windows see the new weekly
						// visibility rule right away.
						BingoService.resyncAll(ctx.getSource().getServer());
						reply(ctx, Component.literal("weekendOnly = " + BingoConfig.COMMON.weekendOnly.get()
							+ " (false = méga-bingo hebdo jouable tous les jours). Fenêtres rafraîchies."));
						return 1;
					})))
			.then(Commands.literal("weeklyenabled")
				.then(Commands.argument("v", BoolArgumentType.bool())
					.executes(ctx -> {
						BingoConfig.COMMON.weeklyEnabled.set(BoolArgumentType.getBool(ctx, "v"));
						saveConfig();
						// Same refresh as weekendonly, because turning weekly off or on changes
						// what each client shows.
						BingoService.resyncAll(ctx.getSource().getServer());
						reply(ctx, Component.literal("weeklyEnabled = " + BingoConfig.COMMON.weeklyEnabled.get()
							+ ". Fenêtres rafraîchies."));
						return 1;
					})))
			.then(Commands.literal("weeklyxp")
				.then(Commands.argument("n", IntegerArgumentType.integer(0))
					.executes(ctx -> {
						BingoConfig.COMMON.weeklyXp.set(IntegerArgumentType.getInteger(ctx, "n"));
						saveConfig();
						reply(ctx, Component.literal("weeklyXp = " + BingoConfig.COMMON.weeklyXp.get()));
						return 1;
					})))
			.then(Commands.literal("show")
				.executes(ctx -> {
					// Shows the effective values; items comes from source().id(), so it shows the
					// parsed item source rather than the raw string.
					reply(ctx, Component.literal("§6Config: §ritems=" + BingoConfig.COMMON.source().id()
						+ " grid=" + BingoConfig.COMMON.gridSize.get()
						+ " rerolls=" + BingoConfig.COMMON.rerollsPerDay.get()
						+ " xpCell=" + BingoConfig.COMMON.xpPerCell.get()
						+ " bande=[-" + BingoConfig.COMMON.depthBandBelow.get()
						+ ",+" + BingoConfig.COMMON.depthBandAbove.get()
						+ "] tz=" + BingoConfig.COMMON.resetZone.get()));
					reply(ctx, Component.literal("§6Hebdo: §rweeklyEnabled=" + BingoConfig.COMMON.weeklyEnabled.get()
						+ " weekendOnly=" + BingoConfig.COMMON.weekendOnly.get()
						+ " size=" + BingoConfig.COMMON.weeklyGridSize.get()
						+ " weeklyXp=" + BingoConfig.COMMON.weeklyXp.get()
						+ " | milestones=" + BingoConfig.COMMON.streakMilestones.get()));
					return 1;
				}));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> rewardTree() {
		return Commands.literal("reward")
			.then(rewardKind("daily", false))
			.then(rewardKind("weekly", true))
			.then(streakRewardKind());
	}

	/** Récompenses de paliers de série, stockées sous la forme "jours|commande". */
	private static LiteralArgumentBuilder<CommandSourceStack> streakRewardKind() {
		// Entries are strings of the form "days|command"; list, clear, test and add all read or
		// replace streakMilestoneCommands.
		return Commands.literal("streak")
			.then(Commands.literal("list")
				.executes(ctx -> {
					List<? extends String> list = BingoConfig.COMMON.streakMilestoneCommands.get();
					// An empty list still returns 1, since showing nothing is a valid result.
					if (list.isEmpty()) {
						reply(ctx, Component.literal("§7Aucune récompense de palier configurée."));
						return 1;
					}
					reply(ctx, Component.literal("§6Récompenses de paliers de série (" + list.size() + ") :"));
					for (int i = 0; i < list.size(); i++) {
						// The list is numbered from 1 for display; these numbers are not used by
						// any other command.
						reply(ctx, Component.literal("§7" + (i + 1) + ". §f" + list.get(i)));
					}
					return 1;
				}))
			.then(Commands.literal("clear")
				.executes(ctx -> {
					// Clearing replaces the value with a new empty list and saves, so the change
					// persists.
					BingoConfig.COMMON.streakMilestoneCommands.set(new ArrayList<>());
					saveConfig();
					reply(ctx, Component.literal("§aRécompenses de paliers vidées."));
					return 1;
				}))
			.then(Commands.literal("test")
				.then(Commands.argument("days", IntegerArgumentType.integer(0))
					.executes(ctx -> {
						// The test runs the rewards on the sender, who must be a player.
						ServerPlayer p = ctx.getSource().getPlayerOrException();
						int days = IntegerArgumentType.getInteger(ctx, "days");
						List<String> cmds = new ArrayList<>();
						for (String e : BingoConfig.COMMON.streakMilestoneCommands.get()) {
							// Each entry is split at its first '|'. With bar <= 0 (no '|' or an
							// empty day part) the entry is skipped.
							int bar = e.indexOf('|');
							if (bar <= 0) continue;
							try {
								// Example: "7|give {player} minecraft:diamond 5" with days=7 adds
								// "give {player} minecraft:diamond 5". Every entry with a matching
								// day count is run, so duplicates run more than once.
								if (Integer.parseInt(e.substring(0, bar).trim()) == days) {
									cmds.add(e.substring(bar + 1).trim());
								}
							} catch (NumberFormatException ignored) {}
						}
						// Only the matching commands are run; the player's streak and claimed
						// milestones are not read or changed by this test.
						BingoService.runCompletionRewards(p, cmds);
						reply(ctx, Component.literal("§aPalier " + days + "j : " + cmds.size()
							+ " commande(s) exécutée(s) sur toi (test)."));
						return 1;
					})))
			.then(Commands.literal("add")
				.then(Commands.argument("days", IntegerArgumentType.integer(1))
					.then(Commands.argument("command", StringArgumentType.greedyString())
						.executes(ctx -> {
							// add requires at least 1 day, while test accepts 0.
							int days = IntegerArgumentType.getInteger(ctx, "days");
							String c = StringArgumentType.getString(ctx, "command");
							// The new value is built from a copy of the current list and stored
							// with set, rather than mutating the list returned by get.
							List<String> copy = new ArrayList<>(BingoConfig.COMMON.streakMilestoneCommands.get());
							// The day count and command are joined with '|', the same format the
							// test parser above splits on.
							copy.add(days + "|" + c);
							BingoConfig.COMMON.streakMilestoneCommands.set(copy);
							saveConfig();
							reply(ctx, Component.literal("§a+ récompense palier " + days + "j : §f" + c));
							reply(ctx, Component.literal("§7{player} = nom du joueur. Ex: give {player} minecraft:diamond 5"));
							return 1;
						}))));
	}

	/**
	 * One builder serves both daily and weekly lists; the flag is captured and rewardCfg looks up
	 * the matching config value each time a handler runs.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> rewardKind(String name, boolean weekly) {
		return Commands.literal(name)
			.then(Commands.literal("list")
				.executes(ctx -> {
					List<? extends String> list = rewardCfg(weekly).get();
					if (list.isEmpty()) {
						reply(ctx, Component.literal("§7Aucune récompense '" + name + "' configurée."));
						return 1;
					}
					reply(ctx, Component.literal("§6Récompenses '" + name + "' (" + list.size() + ") :"));
					for (int i = 0; i < list.size(); i++) {
						reply(ctx, Component.literal("§7" + (i + 1) + ". §f" + list.get(i)));
					}
					return 1;
				}))
			.then(Commands.literal("clear")
				.executes(ctx -> {
					rewardCfg(weekly).set(new ArrayList<>());
					saveConfig();
					reply(ctx, Component.literal("§aRécompenses '" + name + "' vidées."));
					return 1;
				}))
			.then(Commands.literal("test")
				.executes(ctx -> {
					ServerPlayer p = ctx.getSource().getPlayerOrException();
					// The test runs the whole list on the sender without any completion check.
					BingoService.runCompletionRewards(p, rewardCfg(weekly).get());
					reply(ctx, Component.literal("§aRécompenses '" + name + "' exécutées sur toi (test)."));
					return 1;
				}))
			.then(Commands.literal("add")
				.then(Commands.argument("command", StringArgumentType.greedyString())
					.executes(ctx -> {
						String c = StringArgumentType.getString(ctx, "command");
						// As with streak rewards, a modified copy is stored through set so the
						// change goes through the config value and is saved.
						List<String> copy = new ArrayList<>(rewardCfg(weekly).get());
						copy.add(c);
						rewardCfg(weekly).set(copy);
						saveConfig();
						reply(ctx, Component.literal("§a+ récompense '" + name + "' : §f" + c));
						reply(ctx, Component.literal("§7Astuce : {player} = nom du joueur. Ex: give {player} minecraft:diamond 3"));
						return 1;
					})));
	}

	private static ModConfigSpec.ConfigValue<List<? extends String>> rewardCfg(boolean weekly) {
		// true selects the weekly completion commands and false the daily ones.
		return weekly ? BingoConfig.COMMON.weeklyCompletionCommands : BingoConfig.COMMON.dailyCompletionCommands;
	}

	/** /bingo lang <code> : enregistre la langue d'affichage personnelle du joueur. */
	private static int cmdLang(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		// The code is lower-cased before the check, so "EN" is stored as "en".
		String code = StringArgumentType.getString(ctx, "code").toLowerCase();
		// Unsupported codes fail with 0 and leave the stored language unchanged.
		if (!BingoI18n.isSupported(code)) {
			ctx.getSource().sendFailure(Component.literal("Langue inconnue: " + code + " (fr, en)"));
			return 0;
		}
		BingoPlayerData data = BingoAttachments.get(player);
		if (data == null) return 0;
		// The language is stored on the player's attachment, then synced so the client uses it.
		data.setLanguage(code);
		BingoService.sync(player, false);
		// The confirmation is built with the new code, so it already appears in the chosen
		// language.
		ctx.getSource().sendSuccess(() -> BingoI18n.component(code, "msg.dailybingo.lang_set"), false);
		return 1;
	}

	/** /bingo top : classement des joueurs les plus avancés. */
	private static int cmdTop(CommandContext<CommandSourceStack> ctx) {
		// Reads the leaderboard from the server's saved data by calling top(10); the order of the
		// entries comes from that method.
		java.util.List<fr.evbeno.dailybingo.server.BingoSavedData.Entry> top =
			fr.evbeno.dailybingo.server.BingoSavedData.get(ctx.getSource().getServer()).top(10);
		reply(ctx, Component.literal("✦ CLASSEMENT BINGO ✦").withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD));
		// With no entries, only the header and a notice are shown, and the result is still 1.
		if (top.isEmpty()) {
			reply(ctx, Component.literal("Aucun joueur classé pour l'instant.").withStyle(net.minecraft.ChatFormatting.GRAY));
			return 1;
		}
		// The rank counts from 1 in the order the entries were returned, one step per entry.
		int rank = 1;
		for (var e : top) {
			reply(ctx, Component.literal(rank + ". ").withStyle(net.minecraft.ChatFormatting.YELLOW)
				.append(Component.literal(e.name).withStyle(net.minecraft.ChatFormatting.AQUA))
				.append(Component.literal(" — Niveau " + e.level).withStyle(net.minecraft.ChatFormatting.GREEN))
				.append(Component.literal(" • " + e.totalCells + " cases").withStyle(net.minecraft.ChatFormatting.GRAY)));
			rank++;
		}
		return 1;
	}

	/** /bingo admin debug [joueur] : dump de l'état interne. */
	private static int cmdDebug(net.minecraft.commands.CommandSourceStack source, ServerPlayer target) {
		// The target is either the sender (when no argument is given) or the named player.
		BingoPlayerData data = BingoAttachments.get(target);
		// Missing data sends an explicit failure, unlike the silent 0 returned by the mutation
		// commands.
		if (data == null) { source.sendFailure(Component.literal("Pas de données bingo pour ce joueur.")); return 0; }
		var grid = data.getGrid();
		source.sendSuccess(() -> Component.literal("§6=== Bingo debug: " + target.getGameProfile().getName() + " ==="), false);
		source.sendSuccess(() -> Component.literal(
			"§7Niveau §f" + data.getLevel() + " §7| XP §f" + data.getXp() + " §7| Strike §f" + data.getStreak() + " §7(best " + data.getBestStreak() + ")"), false);
		source.sendSuccess(() -> Component.literal(
			"§7Cases totales §f" + data.getTotalCellsCompleted() + " §7| Bingos §f" + data.getTotalBingosCompleted()), false);
		source.sendSuccess(() -> Component.literal(
			"§7Jour §f" + data.getLastResetDay() + " §7| Fini aujourd'hui: §f" + data.isCompletedToday()
			+ " §7| Rerolls §f" + data.getRerollsUsedToday()), false);
		source.sendSuccess(() -> Component.literal(
			"§7Grille §f" + grid.getSize() + "x" + grid.getSize() + " §7seed §f" + grid.getSeed()
			+ " §7| " + grid.completedCount() + "/" + grid.total() + " §7| historique §f" + data.getObtainedHistory().size() + " items"), false);
		source.sendSuccess(() -> Component.literal(
			"§7Moteur prêt: §f" + ProgressionEngine.isReady() + " §7| profondeur max §f" + ProgressionEngine.getMaxDepth()), false);
		// The craftable count is computed once before the lambda so the message uses a fixed
		// value.
		int craftable = ProgressionEngine.craftableNowCount(data);
		source.sendSuccess(() -> Component.literal(
			"§7Mode: §acraftable-maintenant §7| items craftables (≤" + BingoConfig.COMMON.craftableMaxSteps.get()
			+ " étapes) depuis ton stuff: §f" + craftable), false);
		// The weekly grid is shown even when it is not initialized; init tells whether it has been
		// generated.
		var wg = data.getWeeklyGrid();
		source.sendSuccess(() -> Component.literal(
			"§7Hebdo: §f" + wg.getSize() + "x" + wg.getSize() + " §7init=§f" + wg.isInitialized()
			+ " §7fini=§f" + data.isWeeklyCompleted() + " §7(" + wg.completedCount() + "/" + wg.total() + ")"), false);
		source.sendSuccess(() -> Component.literal(
			"§7Paliers réclamés: §f" + data.getClaimedMilestones()
			+ " §7| premiers-à-finir: §f" + data.getFirstFinishCount()), false);
		return 1;
	}

	/**
	 * false means sendSuccess does not broadcast the message to other operators; only the sender
	 * sees it.
	 */
	private static void reply(CommandContext<CommandSourceStack> ctx, Component msg) {
		ctx.getSource().sendSuccess(() -> msg, false);
	}

	/**
	 * Bascule le mode d'items, persiste la config, reconstruit le moteur depuis
	 * les recettes disponibles, et régénère les grilles du jour de tous les
	 * joueurs connectés.
	 *
	 * Les grilles hebdo suivent à leur prochaine génération.
	 */
	private static int switchItemSource(CommandContext<CommandSourceStack> ctx, String mode) {
		// The previous source is read before the write so the reply can show the change from old
		// to new.
		var previous = BingoConfig.COMMON.source();
		// The raw mode string is stored, and source() is read again below to get the parsed value.
		BingoConfig.COMMON.itemSource.set(mode);
		saveConfig();
		// The engine is rebuilt for the new mode before the loop, so the regenerated grids draw
		// from the new item pool.
		MinecraftServer server = ctx.getSource().getServer();

		// Reconstruit le moteur pour le nouveau mode
		ProgressionEngine.rebuild(server);

		// Régénère les grilles du jour en ligne: même calcul de seed que admin reload
		int regenerated = 0;
		// Only players online now get a new daily grid; the others keep theirs until their next
		// generation.
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			long base = DailyResetManager.daySeed(player.getUUID(), DailyResetManager.today());
			// The seed is computed the same way as admin reload. Every player in the loop shares
			// one tick count, so seeds differ only through each player's UUID-based day seed.
			long seed = base ^ (server.getTickCount() * 0x2545F4914F6CDD1DL);
			BingoService.setGrid(player, seed);
			// The counter matches the number of online players processed, since setGrid is called
			// for each one.
			regenerated++;
		}

		// The source is re-read after the save, so the label shows what the config actually holds.
		var now = BingoConfig.COMMON.source();
		// The switch covers all three modes with no default branch.
		String label = switch (now) {
			case VANILLA -> "vanilla uniquement (items et blocs minecraft:)";
			case MODDED  -> "moddé uniquement (aucun item minecraft:)";
			case ALL     -> "tout (vanilla + moddé)";
		};
		reply(ctx, Component.literal("§6Bingo: §r" + previous.id() + " §7->§r " + now.id() + " §7(" + label + ")").withStyle(net.minecraft.ChatFormatting.GOLD));
		reply(ctx, Component.literal("§7" + ProgressionEngine.engineDiagnostic()));
		reply(ctx, Component.literal("§7" + regenerated + " grille(s) du jour regeneree(s). La grille hebdo suivra a sa prochaine generation."));
		// The warning is added only in MODDED mode, after the normal summary.
		if (BingoConfig.COMMON.source() == BingoConfig.ItemSource.MODDED) {
			reply(ctx, Component.literal("§eAttention: en mode moddé, un pack sans mods d'items laisse le bingo sans candidats.")
				.withStyle(net.minecraft.ChatFormatting.YELLOW));
		}
		return 1;
	}

	/** Persiste la config courante (best-effort). */
	private static void saveConfig() {
		// Save errors are swallowed, so a failed write leaves the new value in memory only, and
		// the command still reports success.
		try { BingoConfig.COMMON_SPEC.save(); } catch (Exception ignored) {}
	}
}
