/*
 * Defines the mod's two configuration specs with NeoForge's ModConfigSpec: a common one for
 * gameplay, XP, rewards, payouts, weekly play, item selection and filters, and a client one for
 * sounds, HUD and timer. Each spec is built in a static initializer, where Builder.configure runs
 * the holder constructor against a builder and returns the filled holder paired with the built
 * spec. The holder constructors push and pop named sections and define each key with a default, a
 * range or a per-element validator; the public fields are value handles that other code reads
 * through get(). The ItemSource enum turns the itemSource string into a mode and filters item
 * namespaces with it, and the private default lists feed the list keys through suppliers.
 */
package fr.evbeno.dailybingo;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * All tunables, split into two categories:
 *  - COMMON: gameplay/balance, authoritative on the server.
 *  - CLIENT: purely visual/client preferences.
 */
public final class BingoConfig {

    // ── COMMON (server-authoritative) ───────────────────────────────────────
    public static final Common COMMON;
    /**
     * Built by the same configure call as COMMON, so the handles in COMMON belong to this spec and
     * to no other.
     */
    public static final ModConfigSpec COMMON_SPEC;

    static {
        // configure passes a fresh builder to the Common constructor, which defines every key,
        // then builds the spec; the left of the pair is the holder, the right is the spec.
        final Pair<Common, ModConfigSpec> c = new ModConfigSpec.Builder().configure(Common::new);
        COMMON = c.getLeft();
        COMMON_SPEC = c.getRight();
    }

    /**
     * Holder of the common value handles; its package-private constructor is reached only through
     * the Common::new method reference in the static initializer above.
     */
    public static final class Common {
        // General
        public final ModConfigSpec.ConfigValue<String> resetZone;
        /**
         * Accepted range 2 to 6, so a daily board holds between 4 and 36 cells.
         */
        public final ModConfigSpec.IntValue gridSize;

        // XP tuning
        public final ModConfigSpec.IntValue xpPerCell;
        /**
         * Defined in the xp section together with xpPerCell; all four XP amounts below share a
         * lower bound of 0.
         */
        public final ModConfigSpec.IntValue xpPerLine;
        public final ModConfigSpec.IntValue xpFullGrid;
        public final ModConfigSpec.IntValue xpFirstFinishBonus;
        /**
         * Its lower bound is 1 rather than 0, unlike the XP rewards above, so the first level step
         * can never be set to cost nothing.
         */
        public final ModConfigSpec.IntValue baseXpPerLevel;
        public final ModConfigSpec.IntValue xpPerLevelGrowth;

        // Gameplay
        public final ModConfigSpec.IntValue rerollsPerDay;

        // Streak-milestone rewards: "days:xpReward" per entry
        public final ModConfigSpec.ConfigValue<List<? extends String>> streakMilestones;

        // Reward commands: "days|command" (concrete item/currency/loot-table rewards)
        public final ModConfigSpec.ConfigValue<List<? extends String>> streakMilestoneCommands;

        // Reward commands run (as console) when a player completes the full board, per tier.
        // {player} = player name.
        public final ModConfigSpec.ConfigValue<List<? extends String>> dailyCompletionCommands;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weeklyCompletionCommands;

        // ReCoin payouts on the site (off by default)
        public final ModConfigSpec.BooleanValue marketEnabled;
        public final ModConfigSpec.IntValue marketDailyAmount;
        public final ModConfigSpec.IntValue marketWeeklyAmount;
        // Season id prefixing payout keys; empty = read from the server's conf file
        public final ModConfigSpec.ConfigValue<String> seasonOverride;

        // Weekly
        public final ModConfigSpec.BooleanValue weeklyEnabled;
        public final ModConfigSpec.IntValue weeklyGridSize;
        public final ModConfigSpec.IntValue weeklyXp;
        public final ModConfigSpec.BooleanValue weekendOnly;

        // Which items the bingo may draw from. A malformed value reads as "all" (see ItemSource.parse).
        // Switching it live needs an engine rebuild; the /bingo admin mode command does both.
        public final ModConfigSpec.ConfigValue<String> itemSource;

        // Obtained-only selection ("jalons")
        public final ModConfigSpec.ConfigValue<List<? extends String>> starterItems;
        public final ModConfigSpec.ConfigValue<List<? extends String>> firstGridItems;
        public final ModConfigSpec.IntValue firstGridUntilHistory;
        public final ModConfigSpec.IntValue craftableMaxSteps;
        public final ModConfigSpec.IntValue depthBandBelow;
        public final ModConfigSpec.IntValue depthBandAbove;
        public final ModConfigSpec.BooleanValue recordInventory;

        // Filters
        public final ModConfigSpec.ConfigValue<List<? extends String>> bannedItems;
        public final ModConfigSpec.ConfigValue<List<? extends String>> catalystDenylist;
        public final ModConfigSpec.ConfigValue<List<? extends String>> bannedNamespaces;
        public final ModConfigSpec.BooleanValue excludeStonecutter;
        public final ModConfigSpec.BooleanValue excludeVariantMods;

        // Hint (tooltip) overrides: "modid:item=hint text" per entry — collectibles you can't craft
        public final ModConfigSpec.ConfigValue<List<? extends String>> lootHints;

        /**
         * Each push opens a section path and the matching pop closes it; an unmatched push would
         * nest every later key under the wrong section. The file entries are named by the key
         * strings, not by the field names, so renaming a field is harmless but changing a key
         * string leaves any value stored under the old key unread.
         */
        Common(final ModConfigSpec.Builder b) {
            b.comment("Daily Bingo - gameplay settings (server authoritative)").push("general");
            // Defined with no validator, so any string is accepted here; whether it is a real IANA
            // zone id is not checked in this class.
            resetZone = b.comment("Timezone whose midnight triggers the daily reset for ALL players.",
                    "Use an IANA zone id, e.g. Europe/Paris, UTC, America/New_York.")
                    .define("resetTimezone", "Europe/Paris");
            // Values outside 2 to 6 fail the range check; the default 3 gives 9 cells.
            gridSize = b.comment("Grid is NxN. 3 = the classic 3x3 (9 cells).")
                    .defineInRange("gridSize", 3, 2, 6);
            b.pop();

            b.push("xp");
            // Range 0 to 100000; 0 turns the per-cell payout off without removing the key.
            xpPerCell = b.comment("XP for completing a single cell.")
                    .defineInRange("xpPerCell", 25, 0, 100000);
            xpPerLine = b.comment("Bonus XP for completing a full row or column.")
                    .defineInRange("xpPerLine", 75, 0, 100000);
            xpFullGrid = b.comment("Bonus XP for completing the whole grid (the big payout).")
                    .defineInRange("xpFullGrid", 400, 0, 1000000);
            // Range 0 to 1000000, the same ceiling as the full-grid bonus.
            xpFirstFinishBonus = b.comment("Extra XP for the first player on the server to finish that day.")
                    .defineInRange("xpFirstFinishBonus", 300, 0, 1000000);
            baseXpPerLevel = b.comment("XP needed to go from level 1 to level 2.")
                    .defineInRange("baseXpPerLevel", 100, 1, 1000000);
            xpPerLevelGrowth = b.comment("Extra XP required per subsequent level (linear growth).")
                    .defineInRange("xpPerLevelGrowth", 60, 0, 1000000);
            b.pop();

            b.push("gameplay");
            // Range 0 to 9; the default allows one re-roll a day.
            rerollsPerDay = b.comment("How many cells a player may re-roll per day (0 disables).")
                    .defineInRange("rerollsPerDay", 1, 0, 9);
            b.pop();

            b.push("rewards");
            // The element validator only checks that each entry is a String, so the
            // 'days:xpReward' layout is not enforced by the spec; an entry such as '7-300' is
            // still accepted. The default holds six milestones from 3 to 100 days.
            streakMilestones = b.comment(
                            "Streak-milestone rewards. Format 'days:xpReward', one per entry.",
                            "When a player's daily streak reaches <days>, they get <xpReward> bingo XP (once).")
                    .defineListAllowEmpty(List.of("streakMilestones"),
                            () -> Arrays.asList("3:100", "7:300", "14:700", "30:1500", "60:3500", "100:7000"),
                            o -> o instanceof String);
            // Uses '|' as its separator instead of the ':' used by streakMilestones; as above,
            // only the String type of each entry is validated here. The default grants tokens at
            // 7, 30 and 100 days.
            streakMilestoneCommands = b.comment(
                            "Concrete rewards for reaching a streak milestone (in addition to the XP above).",
                            "Format 'days|command', {player} = player name, run as console at permission 4. Examples:",
                            "  7|bingo admin giverolls {player} 1     (grant bingo re-roll tokens)",
                            "  30|give {player} minecraft:diamond_block 1",
                            "  100|loot give {player} loot mymod:crates/legendary")
                    .defineListAllowEmpty(List.of("streakMilestoneCommands"),
                            () -> Arrays.asList("7|bingo admin giverolls {player} 1",
                                    "30|bingo admin giverolls {player} 3",
                                    "100|bingo admin giverolls {player} 5"),
                            o -> o instanceof String);
            // List::of supplies an empty default, so no command runs on completion until the list
            // is filled in.
            dailyCompletionCommands = b.comment(
                            "Server commands run when a player completes the FULL daily grid (in addition to XP).",
                            "Use {player} for the player's name. Run as console at permission level 4. Examples:",
                            "  give {player} minecraft:diamond 3",
                            "  xp add {player} 5 levels",
                            "  loot give {player} loot minecraft:chests/simple_dungeon")
                    .defineListAllowEmpty(List.of("dailyCompletionCommands"),
                            List::of, o -> o instanceof String);
            // Same empty default and type-only validation as dailyCompletionCommands.
            weeklyCompletionCommands = b.comment(
                            "Server commands run when a player completes the weekly mega-bingo (in addition to XP).",
                            "Use {player} for the player's name. Same format as dailyCompletionCommands.")
                    .defineListAllowEmpty(List.of("weeklyCompletionCommands"),
                            List::of, o -> o instanceof String);
            b.pop();

            b.push("market");
            // Default false; the two amounts below are defined regardless, so they take effect
            // only once this flag is switched on.
            marketEnabled = b.comment(
                            "Pay ReCoin on the site when a player finishes a contract.",
                            "OFF by default, and deliberately so: this route creates real currency on real",
                            "accounts, so switching it on is an explicit decision taken by the server owner,",
                            "never a side effect of installing or updating the mod.",
                            "Needs AzLink's config/azlink/config.json (siteUrl + siteKey) and a readable season.")
                    .define("marketEnabled", false);
            // The key string differs from the field name; search by the key when matching a file
            // entry to this handle. Range 0 to 50000.
            marketDailyAmount = b.comment("ReCoin credited for finishing the daily grid. 0 disables it.")
                    .defineInRange("dailyReCoin", 50, 0, 50000);
            // Same range as the daily amount; default 400, eight times the daily 50.
            marketWeeklyAmount = b.comment("ReCoin credited for finishing the weekly mega-bingo. 0 disables it.")
                    .defineInRange("weeklyReCoin", 400, 0, 50000);
            // Defaults to an empty string with no validator, so any value, including a mistyped
            // one, passes the spec.
            seasonOverride = b.comment(
                            "Season id used to prefix every payout key (e.g. s9).",
                            "Leave EMPTY to read it from /etc/evbeno-playtime.conf, which is the normal case.",
                            "Only set this if that file is absent: a wrong season silently reuses another",
                            "season's keys, which means players stop being paid with no error anywhere.")
                    .define("seasonOverride", "");
            b.pop();

            b.push("weekly");
            weeklyEnabled = b.comment("Enable the weekly 5x5 mega-bingo.").define("weeklyEnabled", true);
            // Range 3 to 7, so the weekly board holds between 9 and 49 cells; the default 5 gives
            // 25.
            weeklyGridSize = b.comment("Size of the weekly grid (5 = 5x5).")
                    .defineInRange("weeklyGridSize", 5, 3, 7);
            weeklyXp = b.comment("Bingo XP for completing the weekly mega-bingo.")
                    .defineInRange("weeklyXp", 1500, 0, 1000000);
            // Default true, so with the shipped values the weekly board is limited to weekends
            // even though weeklyEnabled is also true.
            weekendOnly = b.comment("If true, the weekly bingo is only playable/visible on Sat & Sun.")
                    .define("weekendOnly", true);
            b.pop();

            // Reopens the gameplay section pushed earlier, so these keys share the gameplay path
            // with rerollsPerDay even though they are defined after the weekly section.
            b.push("gameplay");
            // The validator accepts only Strings that ItemSource.isValid recognizes, i.e. all,
            // vanilla or modded after trimming and lower-casing, so ' Vanilla ' passes while
            // 'vanila' fails the spec.
            itemSource = b.comment(
                            "Which items the bingo may draw from.",
                            "  all     = vanilla + modded (default)",
                            "  vanilla = only minecraft: items and blocks",
                            "  modded  = only items added by other mods",
                            "Switch it live with /bingo admin mode <all|vanilla|modded>: that rebuilds the",
                            "engine and regenerates every grid, so the change is visible immediately.")
                    .define("itemSource", "all", o -> o instanceof String s && ItemSource.isValid(s));
            // Range 1 to 8, default 2.
            craftableMaxSteps = b.comment(
                            "Bingo items must be craftable within this many crafting steps",
                            "from what the player already has (history + basics). Higher = harder/more variety,",
                            "but always achievable. 1 = only directly-craftable, 2-3 = allow a few intermediate crafts.")
                    .defineInRange("craftableMaxSteps", 2, 1, 8);
            // Range 0 to 6; together with depthBandAbove (0 to 8) it sets how far below and above
            // the player's tier the drawn depths may reach.
            depthBandBelow = b.comment("Include items down to (playerTier - this) craft-depth: gives some easy wins.")
                    .defineInRange("depthBandBelow", 1, 0, 6);
            depthBandAbove = b.comment("Include items up to (playerTier + this) craft-depth: gives stretch goals.")
                    .defineInRange("depthBandAbove", 2, 0, 8);
            // Default true.
            recordInventory = b.comment(
                            "Also feed the player's current inventory into their progression history,",
                            "so difficulty reflects existing progression immediately (retroactive). Survival only.")
                    .define("recordInventory", true);
            // The default supplier returns DEFAULT_STARTER_ITEMS: eight log types plus oak planks,
            // sticks and dirt, 11 entries in all. Only the String type of each entry is checked,
            // not whether it names a real item.
            starterItems = b.comment(
                            "Minimal cold-start seed: what a player is assumed to have BEFORE obtaining",
                            "anything (used to decide what is craftable RIGHT NOW). Default = a lean void start",
                            "(wood + dirt). Everything else is unlocked by the obtained-history system (pickups /",
                            "crafts / smelts are recorded and open up harder crafts in later grids). Widen this for",
                            "a richer day-1 (add cobblestone/stone/ores); leave lean to let progression earn it.")
                    .defineListAllowEmpty(List.of("starterItems"), () -> DEFAULT_STARTER_ITEMS, o -> o instanceof String);
            // An empty list is allowed by defineListAllowEmpty and, per the key's own description,
            // turns the curated pool off.
            firstGridItems = b.comment(
                            "The FIRST bingo a player ever gets is drawn from this curated pool",
                            "instead of from what they can craft (an empty history can only offer wooden",
                            "oddities). Meant to read as classic early-survival goals: stone and iron tools,",
                            "a gold block, bricks, a lava bucket, a golden apple, a diamond stretch goal.",
                            "Once the player has really progressed (see firstGridUntilHistory) the normal",
                            "progression-adaptive selection takes over.",
                            "These ids are used as written: they bypass the itemSource vanilla/modded filter",
                            "(the list is your explicit choice) but banned items are still removed.",
                            "Empty list = disabled, every grid is progression-adaptive from day one.")
                    .defineListAllowEmpty(List.of("firstGridItems"), () -> DEFAULT_FIRST_GRID_ITEMS, o -> o instanceof String);
            // Range 0 to 100000, default 50; it works together with firstGridItems, and 0 keeps
            // players off the curated pool.
            firstGridUntilHistory = b.comment(
                            "Keep using firstGridItems until the player has obtained this many",
                            "DISTINCT item types (their progression history). A fresh player sits near 0; an",
                            "hour of survival typically lands in the tens. Raise it to keep beginners on the",
                            "curated pool longer, lower it to hand over sooner. 0 = never use the curated pool.")
                    .defineInRange("firstGridUntilHistory", 50, 0, 100000);
            b.pop();

            b.push("filters");
            // Keys in this section are written in define order, so catalystDenylist follows
            // bannedNamespaces in the file although the field declarations list it first.
            bannedItems = b.comment("Item ids never placed in a bingo grid. Paste the real server ban list here.")
                    .defineListAllowEmpty(List.of("bannedItems"), () -> DEFAULT_BANS, o -> o instanceof String);
            // Empty by default, so no namespace is excluded until one is listed.
            bannedNamespaces = b.comment("Whole mod namespaces to exclude from bingo (e.g. creative/admin mods).")
                    .defineListAllowEmpty(List.of("bannedNamespaces"), List::of, o -> o instanceof String);
            // The default supplier returns the five entries of DEFAULT_CATALYSTS.
            catalystDenylist = b.comment("Items treated as 'free' catalysts when computing craft depth.")
                    .defineListAllowEmpty(List.of("catalystDenylist"), () -> DEFAULT_CATALYSTS, o -> o instanceof String);
            // Default true, as is excludeVariantMods below.
            excludeStonecutter = b.comment("Exclude items obtainable with a stonecutter (cosmetic block variants).")
                    .define("excludeStonecutter", true);
            excludeVariantMods = b.comment("Exclude decorative variant mods (Chipped, Rechiseled, Chisel, FramedBlocks).")
                    .define("excludeVariantMods", true);
            // Empty by default; the 'modid:item=hint text' layout is not checked by the type-only
            // validator.
            lootHints = b.comment(
                            "Optional source hints shown in a cell's tooltip (for items you loot rather than craft).",
                            "One entry per line, format: 'modid:item=hint text'.",
                            "Example: 'mymod:dragon_scale=Drop du Dragon — Biome: Montagnes'.")
                    .defineListAllowEmpty(List.of("lootHints"), () -> DEFAULT_HINTS, o -> o instanceof String);
            b.pop();
        }

        /** The resolved item-source mode. Tolerant: anything unrecognized reads as "all". */
        public ItemSource source() {
            // Reads the handle on every call, so callers see a changed mode without keeping their
            // own copy; an unrecognized string falls back to ALL through parse.
            return ItemSource.parse(itemSource.get());
        }
    }

    /**
     * Which items may appear in a grid. Switching it live rebuilds the engine and regenerates
     * the grids (see the /bingo admin mode command).
     */
    public enum ItemSource {
        /**
         * Lower-casing a constant's name gives exactly the word the config accepts for it.
         */
        ALL, VANILLA, MODDED;

        /**
         * Compared by exact, case-sensitive equality in accepts.
         */
        private static final String VANILLA_NAMESPACE = "minecraft";

        /** True when {@code raw} names a real mode. */
        public static boolean isValid(final String raw) {
            // A null value is never a valid mode, so the itemSource validator rejects it.
            if (raw == null) return false;
            // Uses the same trim and lower-case steps as parse, so any string isValid accepts maps
            // to the mode its word names rather than to the fallback; for example ' MODDED ' is
            // valid and parses to MODDED.
            return switch (raw.trim().toLowerCase()) {
                case "all", "vanilla", "modded" -> true;
                default -> false;
            };
        }

        /**
         * Unlike isValid this never fails: null and unknown words both yield ALL, so ' vanilla '
         * gives VANILLA while 'vanila' quietly gives ALL.
         */
        public static ItemSource parse(final String raw) {
            if (raw == null) return ALL;
            return switch (raw.trim().toLowerCase()) {
                case "vanilla" -> VANILLA;
                case "modded" -> MODDED;
                default -> ALL;
            };
        }

        /**
         * The switch has one branch per constant. ALL accepts every namespace; VANILLA accepts
         * only 'minecraft'; MODDED accepts everything else, including a null namespace, because
         * the equals call on the constant returns false for null.
         */
        public boolean accepts(final String namespace) {
            return switch (this) {
                case ALL -> true;
                case VANILLA -> VANILLA_NAMESPACE.equals(namespace);
                case MODDED -> !VANILLA_NAMESPACE.equals(namespace);
            };
        }

        /**
         * Produces 'all', 'vanilla' or 'modded', which isValid accepts and parse maps back to the
         * same constant, so id() and parse round-trip.
         */
        public String id() {
            return name().toLowerCase();
        }
    }

    /**
     * Fixed-size list from Arrays.asList; it reaches the spec only through the bannedItems default
     * supplier, so editing it changes the default, not a server's saved list.
     */
    private static final List<String> DEFAULT_BANS = Arrays.asList(
            "minecraft:bedrock",
            "minecraft:command_block", "minecraft:barrier", "minecraft:structure_block",
            "minecraft:debug_stick", "minecraft:spawner",
            "blockbooster:booster_mana", "blockbooster:booster_t1",
            "blockbooster:booster_t2", "blockbooster:booster_t3",
            "mekanism:cardboard_box", "projecte:nova_cataclysm",
            "entangled:entangled_block", "botania:laputa_shard",
            "lrdynamicdungeon:stage_refill", "lrdynamicdungeon:dungeon_refill",
            "ae2:spatial_anchor", "compactmachines:chunkloader_upgrade",
            "justdirethings:bow_ferricore", "justdirethings:bow_blazegold",
            "justdirethings:bow_celestigem", "justdirethings:bow_eclipsealloy",
            "advancedperipherals:colony_integrator", "advancedperipherals:geo_scanner",
            "advancedperipherals:chat_box", "advancedperipherals:chunk_controller",
            "computercraft:turtle_normal", "computercraft:turtle_advanced",
            "computercraft:pocket_computer_normal", "computercraft:pocket_computer_advanced",
            "buildinggadgets2:gadget_building", "buildinggadgets2:gadget_exchanging",
            "buildinggadgets2:gadget_copy_paste", "buildinggadgets2:gadget_cut_paste",
            "buildinggadgets2:gadget_destruction",
            "create:schematicannon", "create:schematic",
            "create:empty_schematic", "create:schematic_and_quill");

    /**
     * Immutable empty list used as the lootHints default.
     */
    private static final List<String> DEFAULT_HINTS = List.of();

    /**
     * Five vanilla containers and stations used as the default for catalystDenylist.
     */
    private static final List<String> DEFAULT_CATALYSTS = Arrays.asList(
            "minecraft:crafting_table", "minecraft:furnace", "minecraft:water_bucket",
            "minecraft:bucket", "minecraft:glass_bottle");

    /** Cold-start seed: a lean void start (wood + dirt). Everything else is earned via the
     *  obtained-history (pickup / craft / smelt), which unlocks harder crafts in later grids. */
    private static final List<String> DEFAULT_STARTER_ITEMS = Arrays.asList(
            "minecraft:oak_log", "minecraft:spruce_log", "minecraft:birch_log",
            "minecraft:jungle_log", "minecraft:acacia_log",
            "minecraft:dark_oak_log", "minecraft:mangrove_log", "minecraft:cherry_log",
            "minecraft:oak_planks", "minecraft:stick", "minecraft:dirt");

    /** Curated first-ever grid: recognisable early-survival milestones, stone ages to diamond. */
    private static final List<String> DEFAULT_FIRST_GRID_ITEMS = Arrays.asList(
            "minecraft:stone_pickaxe", "minecraft:stone_axe", "minecraft:stone_shovel",
            "minecraft:stone_sword", "minecraft:stone_hoe", "minecraft:furnace",
            "minecraft:chest", "minecraft:stone_bricks", "minecraft:chiseled_stone_bricks",
            "minecraft:stone_brick_stairs", "minecraft:smooth_stone",
            "minecraft:cut_sandstone", "minecraft:bricks",
            "minecraft:iron_pickaxe", "minecraft:iron_axe", "minecraft:iron_sword",
            "minecraft:iron_helmet", "minecraft:iron_chestplate", "minecraft:iron_boots",
            "minecraft:iron_block", "minecraft:shield", "minecraft:anvil",
            "minecraft:bucket", "minecraft:water_bucket", "minecraft:lava_bucket",
            "minecraft:flint_and_steel", "minecraft:shears", "minecraft:hopper",
            "minecraft:rail", "minecraft:cauldron", "minecraft:compass",
            "minecraft:gold_block", "minecraft:golden_apple", "minecraft:golden_carrot",
            "minecraft:golden_pickaxe", "minecraft:clock",
            "minecraft:bread", "minecraft:cake", "minecraft:cookie",
            "minecraft:bookshelf", "minecraft:book", "minecraft:ladder",
            "minecraft:lantern", "minecraft:campfire", "minecraft:red_bed",
            "minecraft:item_frame", "minecraft:painting",
            "minecraft:bow", "minecraft:fishing_rod", "minecraft:piston",
            "minecraft:diamond", "minecraft:diamond_pickaxe",
            "minecraft:diamond_sword", "minecraft:enchanting_table");

    // ── CLIENT (visual) ─────────────────────────────────────────────────────
    public static final Client CLIENT;
    /**
     * Built by the same configure call as CLIENT, mirroring the COMMON pair above.
     */
    public static final ModConfigSpec CLIENT_SPEC;

    static {
        // Same pattern as the common spec: configure runs Client::new with a fresh builder and
        // returns the holder paired with its built spec.
        final Pair<Client, ModConfigSpec> c = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT = c.getLeft();
        CLIENT_SPEC = c.getRight();
    }

    /**
     * Holder of the client value handles; like Common it is created only by configure.
     */
    public static final class Client {
        public final ModConfigSpec.BooleanValue enableSounds;
        public final ModConfigSpec.BooleanValue enableHud;
        public final ModConfigSpec.BooleanValue showTimer;

        /**
         * Defines a single 'visuals' section; all three toggles default to true and the section is
         * popped before the builder is built.
         */
        Client(final ModConfigSpec.Builder b) {
            b.comment("Daily Bingo - client visual/audio preferences").push("visuals");
            enableSounds = b.comment("Play UI sounds on cell/line/grid completion.")
                    .define("enableSounds", true);
            enableHud = b.comment("Show a small bingo progress HUD overlay.")
                    .define("enableHud", true);
            showTimer = b.comment("Show the time remaining until reset next to the grid / in the HUD.")
                    .define("showTimer", true);
            b.pop();
        }
    }

    /**
     * Private so the class only ever serves as a holder of its static specs and holders.
     */
    private BingoConfig() {}
}
