package fr.evbeno.dailybingo.client.screen;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.BingoI18n;
import fr.evbeno.dailybingo.client.ClientBingoState;
import fr.evbeno.dailybingo.client.compat.JeiBridge;
import fr.evbeno.dailybingo.client.ui.Ui;
import fr.evbeno.dailybingo.core.BingoCell;
import fr.evbeno.dailybingo.core.BingoGrid;
import fr.evbeno.dailybingo.core.BingoPlayerData;
import fr.evbeno.dailybingo.core.LevelCurve;
import fr.evbeno.dailybingo.network.BingoNetwork;
import fr.evbeno.dailybingo.network.packet.C2SRerollPacket;
import fr.evbeno.dailybingo.registry.ModSounds;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModList;

/**
 * Écran principal du DailyBingo.
 *
 * <p>Quatre onglets : <b>Bingo</b>, <b>Hebdo</b>, <b>Récompenses</b> et
 * <b>Stats</b>. Une bannière de progression (nom, niveau, barre d'XP) surmonte
 * le contenu de l'onglet actif.
 *
 * <p>Le panneau est calculé à chaque frame depuis la taille réelle de l'écran,
 * s'adapte au contenu et reste centré.
 *
 * <p>Onglet par défaut : <b>Bingo</b>. Clic gauche sur une cellule : recette
 * dans JEI s'il est chargé ; clic droit sur une cellule de la grille quotidienne :
 * relance (reroll).
 */
public class BingoScreen extends Screen {

    /** Côté d'un slot d'item. */
    private static final int SLOT = 18;
    /** Bord du cadre d'inset autour d'une grille. */
    private static final int INSET_BORDER = 4;
    private static final int PAD = 10;
    /** Bannière de progression (barre d'XP + niveau). */
    private static final int HEADER_H = 40;
    private static final int TAB_W = 26;
    private static final int TAB_H = 24;
    /** Pas vertical entre deux rangées de slots — {@link #SLOT} + {@link #INSET_BORDER}. */
    private static final int ROW_STEP = SLOT + INSET_BORDER;
    /** Pas horizontal entre deux colonnes de slots. */
    private static final int COL_STEP = SLOT + INSET_BORDER;
    /** Pied de page (progression + minuterie). */
    private static final int FOOTER_H = 28;
    /** Hauteur d'une ligne de stat. */
    private static final int STAT_ROW = 15;
    /** Hauteur d'une ligne de jalon. */
    private static final int REWARD_ROW = 16;
    /** Largeur minimale de la zone de contenu. */
    private static final int MIN_CONTENT_W = 216;
    /** Nombre de lignes de l'onglet Stats. */
    private static final int STATS_ROWS = 6;
    private static final int CELL_DONE = 0x5540C040;

    private static final int MILESTONE_READY = 0xFFFFD54A; // ambre — palier atteint non réclamé

    private static final int XP_FILL = 0xFF5BD15B;

    /**
     * Declaration order sets the left-to-right tab order, and tabAt() returns indexes into
     * Tab.values(). Reordering the constants moves the tabs and changes which tab each click
     * selects.
     */
    private enum Tab {
        BINGO("tab.dailybingo.bingo", Items.CRAFTING_TABLE, "/bingo"),
        WEEKLY("tab.dailybingo.weekly", Items.CLOCK, null),
        REWARDS("tab.dailybingo.rewards", Items.CHEST, null),
        STATS("tab.dailybingo.stats", Items.BOOK, "/bingo top");

        final String key;
        final Item icon;
        final String command;

        Tab(String key, Item icon, String command) {
            this.key = key;
            this.icon = icon;
            this.command = command;
        }
    }

    private Tab activeTab = Tab.BINGO;

    // Géométrie du layout, (re)calculée au scaling GUI courant par recomputeLayout().
    private int panelLeft, panelTop, panelW, panelH;
    /** Y du haut de la zone de contenu (sous le header). */
    private int contentTop;
    /** X gauche et largeur de la zone de contenu partagée (header + grille + pied de page). */
    private int contentLeft, contentW;
    /** Position de la grille active à l'écran + taille de l'onglet. */
    private int gridLeft, gridTop, gridSize;
    /**
     * Set on the first init() and never reset, which limits the open sound to one play per
     * instance.
     */
    private boolean playedOpenSound = false;
    /** Rect de la barre d'XP {@code {x, y, w, h}} après le dernier render. */
    private final int[] xpBarRect = new int[4];
    /** Index du jalon dont la rangée est survolée au dernier frame (-1 si aucun). */
    private int hoveredReward = -1;

    public BingoScreen() {
        // Titre par défaut en français ; getTitle() suit la langue du joueur.
        super(BingoI18n.component("fr", "screen.dailybingo.title"));
    }

    /** Titre dans la langue du joueur local. */
    @Override
    public Component getTitle() {
        return BingoI18n.component(localLang(), "screen.dailybingo.title");
    }

    @Override
    protected void init() {
        super.init();
        recomputeLayout();

        // init() runs again whenever the window is resized, so this flag makes the open sound play
        // only once per screen instance.
        if (!playedOpenSound) {
            playedOpenSound = true;
            if (BingoConfig.CLIENT.enableSounds.get() && minecraft != null) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.GUI_OPEN.get(), 1.0f));
            }
        }
    }

    /** Le jeu continue de tourner pendant que l'écran est ouvert. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Largeur en pixels d'une grille de {@code n} cellules de côté. */
    private static int gridW(int n) { return n * COL_STEP - INSET_BORDER; }

    /**
     * Height of n rows. For example, gridH(3)=3·22−2=64.
     */
    private static int gridH(int n) { return n * ROW_STEP - 2; }

    /**
     * Dérive tout le layout de la taille réelle de l'écran et de la taille des
     * grilles. Appelé à l'init, avant chaque frame rendu et au changement d'onglet.
     *
     * <p>Le panneau est <i>adapté au contenu</i> : sa largeur est celle de la
     * grille la plus large (avec un bord d'inset autour), au moins celle de la
     * rangée d'onglets et {@link #MIN_CONTENT_W}, et sa hauteur vient de l'onglet
     * actif.
     */
    private void recomputeLayout() {
        BingoPlayerData data = ClientBingoState.get();
        // Falls back to 3 cells per side when there is no data or the grid reports size 0, so the
        // layout never computes from zero.
        int dailyN = data != null && data.getGrid().getSize() > 0 ? data.getGrid().getSize() : 3;
        // The weekly size is the larger of the configured size and the synced grid's size, with 5
        // used when there is no data. The panel is therefore wide enough for the weekly grid even
        // while the daily tab is shown.
        int weeklyN = Math.max(BingoConfig.COMMON.weeklyGridSize.get(), data != null ? data.getWeeklyGrid().getSize() : 5);
        // Largeur = la grille la plus large (avec un bord d'inset autour), au moins
        // la largeur naturelle de la rangée d'onglets.
        contentW = Math.max(gridW(Math.max(dailyN, weeklyN)) + INSET_BORDER * 2,
                Math.max(MIN_CONTENT_W, Tab.values().length * TAB_W));
        panelW = contentW + PAD * 2;
        // Hauteur = l'onglet actif ; la rangée d'onglets pend au-dessus du panneau.
        panelH = HEADER_H + contentHeight(data) + PAD;
        panelLeft = (width - panelW) / 2;
        // Moves the panel down by half a tab height, since the tab row sits above the panel's top
        // edge.
        panelTop = (height - panelH) / 2 + TAB_H / 2;
        contentLeft = panelLeft + PAD;
        contentTop = panelTop + HEADER_H;
        // La grille de l'onglet actif, centrée.
        int activeN = activeTab == Tab.WEEKLY
                ? (data != null && data.getWeeklyGrid().isInitialized() ? data.getWeeklyGrid().getSize() : weeklyN)
                : dailyN;
        gridSize = activeN;
        gridLeft = panelLeft + (panelW - gridW(activeN)) / 2;
        gridTop = contentTop + INSET_BORDER;
    }

    /** X de la rangée d'onglets (centrée dans le panneau). */
    private int tabsLeft() {
        return panelLeft + (panelW - Tab.values().length * TAB_W) / 2;
    }

    /** Y de la rangée d'onglets (pend au bord supérieur du panneau). */
    private int tabsTop() {
        // The tabs overlap the panel's top edge by 4px.
        return panelTop - TAB_H + 4;
    }

    /** Hauteur du corps propre à l'onglet actif — ce qui pilote la hauteur du panneau. */
    private int contentHeight(BingoPlayerData data) {
        return switch (activeTab) {
            case BINGO -> {
                int n = data != null && data.getGrid().getSize() > 0 ? data.getGrid().getSize() : 3;
                yield gridH(n) + INSET_BORDER * 2 + FOOTER_H;
            }
            case WEEKLY -> (data != null && weeklyActiveClient() && data.getWeeklyGrid().isInitialized())
                    ? gridH(data.getWeeklyGrid().getSize()) + INSET_BORDER * 2 + FOOTER_H
                    : 2 * SLOT + 16;
            // Keeps room for at least one row, so an empty milestone list still gets a box for its
            // message.
            case REWARDS -> Math.max(1, milestoneList().size()) * REWARD_ROW + INSET_BORDER * 2 + 4;
            case STATS -> STATS_ROWS * STAT_ROW + INSET_BORDER * 2 + 4;
        };
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is dimmed before the null check, so the loading text also draws over a
        // dimmed screen.
        g.fill(0, 0, width, height, Ui.SCRIM);

        BingoPlayerData data = ClientBingoState.get();
        if (data == null) {
            Ui.labelCentered(g, font, BingoI18n.component("fr", "screen.dailybingo.loading"),
                    width / 2, height / 2, Ui.TEXT_DIM);
            return;
        }

        // Layout is recomputed on every frame because the synced data (grid sizes, weekly state)
        // can change while the screen is open.
        recomputeLayout();
        // Cleared here and set again only by drawRewardsTab. This keeps a stale row index from
        // showing a tooltip on another tab.
        hoveredReward = -1;

        drawTabBar(g);
        Ui.panel(g, panelLeft, panelTop, panelW, panelH);
        drawHeader(g, data);

        BingoCell hoveredCell = null;
        switch (activeTab) {
            case BINGO -> {
                hoveredCell = drawGrid(g, data.getGrid(), gridLeft, gridTop, gridSize, mouseX, mouseY);
                drawFooter(g, data, data.getGrid(), gridTop + gridH(gridSize) + INSET_BORDER, true, false);
            }
            case WEEKLY ->
                hoveredCell = drawWeeklyTab(g, data, mouseX, mouseY);
            case REWARDS -> drawRewardsTab(g, data, mouseX, mouseY);
            case STATS -> drawStatsTab(g, data);
        }

        for (Renderable widget : renderables) {
            widget.render(g, mouseX, mouseY, partialTick);
        }

        // Only one tooltip is drawn per frame, in this order of priority: tab, then cell, then
        // milestone row, then XP bar.
        int hoveredTab = tabAt(mouseX, mouseY);
        if (hoveredTab >= 0) {
            Tab t = Tab.values()[hoveredTab];
            Ui.tooltip(g, font, BingoI18n.component(data.getLanguage(), t.key), t.command, null, mouseX, mouseY);
        } else if (hoveredCell != null) {
            g.renderComponentTooltip(font, buildTooltip(data, hoveredCell), mouseX, mouseY);
        } else if (hoveredReward >= 0) {
            g.renderComponentTooltip(font, rewardTooltip(data, hoveredReward), mouseX, mouseY);
        } else if (over(xpBarRect, mouseX, mouseY)) {
            g.renderComponentTooltip(font, xpTooltip(data), mouseX, mouseY);
        }
    }

    private static boolean over(int[] rect, int mouseX, int mouseY) {
        // A zero width means the header has not been drawn yet, so the XP bar cannot be hovered
        // before its rectangle exists.
        return rect[2] > 0 && mouseX >= rect[0] && mouseX < rect[0] + rect[2]
                && mouseY >= rect[1] && mouseY < rect[1] + rect[3];
    }

    /** Tooltip de la barre d'XP — dérivé des valeurs déjà rendues. */
    private List<Component> xpTooltip(BingoPlayerData data) {
        String lang = data.getLanguage();
        // Solo mode takes the threshold from the local level curve; otherwise the synced value is
        // used. The floor of 1 keeps the value usable as a divisor.
        int xpToNext = Math.max(1, data.isSoloMode() ? LevelCurve.xpToNext(data.getLevel()) : data.getXpToNext());
        List<Component> lines = new ArrayList<>(4);
        lines.add(Component.literal(data.getRank().title).withStyle(data.getRank().color));
        lines.add(Component.empty());
        lines.add(BingoI18n.component(lang, "stat.dailybingo.xp")
                .append(Component.literal(": " + data.getXp() + " / " + xpToNext)).withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal(String.valueOf(lifetimeXp(data))).withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    /** Tooltip d'une rangée de jalon — dérivé des valeurs déjà rendues. */
    private List<Component> rewardTooltip(BingoPlayerData data, int index) {
        List<int[]> milestones = milestoneList();
        // The milestone list is rebuilt from config on each call, so the index from the last frame
        // is checked against the current size.
        if (index >= milestones.size()) return List.of();
        int days = milestones.get(index)[0];
        String lang = data.getLanguage();
        List<Component> lines = new ArrayList<>(3);
        lines.add(BingoI18n.component(lang, "rewards.dailybingo.days", days));
        lines.add(Component.empty());
        if (data.isMilestoneClaimed(days)) {
            lines.add(BingoI18n.component(lang, "tooltip.dailybingo.done").withStyle(ChatFormatting.GREEN));
        } else {
            lines.add(BingoI18n.component(lang, "stat.dailybingo.streak")
                    .append(Component.literal(": " + Math.min(data.getStreak(), days) + " / " + days))
                    .withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /** Bannière de progression : nom du joueur + niveau (haut), barre d'XP (bas). */
    private void drawHeader(GuiGraphics g, BingoPlayerData data) {
        String name = minecraft != null && minecraft.player != null
                ? minecraft.player.getGameProfile().getName() : "?";
        int x = contentLeft;
        int y = panelTop + 9;
        Ui.label(g, font, Component.literal(name), x, y, Ui.TEXT);
        Component lvl = BingoI18n.component(data.getLanguage(), "screen.dailybingo.level", data.getLevel());
        Ui.label(g, font, lvl, panelLeft + panelW - PAD - font.width(lvl), y, Ui.TEXT);
        // Barre d'XP pleine largeur sous le texte du header.
        int xpToNext = Math.max(1, data.isSoloMode() ? LevelCurve.xpToNext(data.getLevel()) : data.getXpToNext());
        // Clamped so that XP above the threshold shows a full bar instead of overflowing it.
        float frac = Math.min(1f, data.getXp() / (float) xpToNext);
        xpBarRect[0] = x; xpBarRect[1] = y + 15; xpBarRect[2] = contentW; xpBarRect[3] = 7;
        Ui.bar(g, xpBarRect[0], xpBarRect[1], xpBarRect[2], xpBarRect[3], frac, XP_FILL);
    }

    /** Les onglets dépassent du bord supérieur du panneau. */
    private void drawTabBar(GuiGraphics g) {
        Tab[] tabs = Tab.values();
        int y = tabsTop();
        int x0 = tabsLeft();
        for (int i = 0; i < tabs.length; i++) {
            Tab t = tabs[i];
            int x = x0 + i * TAB_W;
            boolean active = t == activeTab;
            // L'onglet actif s'allonge de 4px vers le bas pour rejoindre le panneau.
            Ui.tab(g, x, y, TAB_W, TAB_H + (active ? 4 : 0), active);
            g.renderItem(new ItemStack(t.icon), x + (TAB_W - 16) / 2, y + (TAB_H - 16) / 2);
        }
    }

    /**
     * Dessine une grille de bingo {@code n × n} dont le coin supérieur gauche est
     * en {@code (left, top)}. Renvoie la cellule survolée.
     */
    private BingoCell drawGrid(GuiGraphics g, BingoGrid grid, int left, int top, int n, int mouseX, int mouseY) {
        // Cadre d'inset autour de toute la grille.
        int span = gridW(n);
        Ui.inset(g, left - INSET_BORDER, top - INSET_BORDER, span + INSET_BORDER * 2, gridH(n) + INSET_BORDER * 2);

        if (!grid.isInitialized()) {
            Ui.labelCentered(g, font, BingoI18n.component(localLang(), "screen.dailybingo.empty"),
                    panelLeft + panelW / 2, top + gridH(n) / 2 - 4, Ui.TEXT_DIM);
            return null;
        }
        BingoCell hovered = null;
        for (int row = 0; row < n; row++) {
            for (int col = 0; col < n; col++) {
                // Row-major index; it must match cellIndexAt(), which gives the index sent in a
                // reroll request.
                int idx = row * n + col;
                BingoCell cell = grid.get(idx);
                int cx = left + col * COL_STEP;
                int cy = top + row * ROW_STEP;

                Ui.slot(g, cx, cy);

                ItemStack stack = cell.getDisplayStack();
                g.renderItem(stack, cx + 1, cy + 1);
                // Count decorations are drawn only when more than one item is required.
                if (cell.getRequiredCount() > 1) {
                    g.renderItemDecorations(font, stack, cx + 1, cy + 1);
                }

                // Bande de difficulté sous la cellule.
                g.fill(cx, cy + SLOT, cx + SLOT, cy + SLOT + 1, cell.getDifficulty().argb);
                if (cell.isCompleted()) {
                    // The completion overlay is inset 1px inside the slot.
                    g.fill(cx + 1, cy + 1, cx + SLOT - 1, cy + SLOT - 1, CELL_DONE);
                }
                // Only one cell can contain the cursor, so at most one is highlighted and
                // returned.
                if (mouseX >= cx && mouseX < cx + SLOT && mouseY >= cy && mouseY < cy + SLOT) {
                    hovered = cell;
                    Ui.slotHighlight(g, cx, cy);
                }
            }
        }
        return hovered;
    }

    /** Pied de page : progression, minuterie ou statut hebdo, ligne de mode solo optionnelle. */
    private void drawFooter(GuiGraphics g, BingoPlayerData data, BingoGrid grid, int y, boolean showSolo, boolean weekly) {
        int x = contentLeft;
        Ui.divider(g, x, y + 2, contentW);
        int textY = y + 8;
        Ui.label(g, font, BingoI18n.component(data.getLanguage(), "screen.dailybingo.progress",
                grid.completedCount(), grid.total()), x, textY, Ui.TEXT_DIM);

        if (weekly) {
            if (data.isWeeklyCompleted()) {
                Component done = BingoI18n.component(data.getLanguage(), "screen.dailybingo.weekly_done");
                Ui.label(g, font, done, x + contentW - font.width(done), textY, Ui.TEXT);
            }
        } else if (BingoConfig.CLIENT.showTimer.get()) {
            Component timer = Component.literal(formatTimeRemaining());
            Ui.label(g, font, timer, x + contentW - font.width(timer), textY, Ui.TEXT_DIM);
        }

        if (showSolo && data.isSoloMode()) {
            Ui.label(g, font, BingoI18n.component(data.getLanguage(), "screen.dailybingo.solo"), x, textY + 10, Ui.TEXT_MUTED);
        }
    }

    /** L'onglet Hebdo : grille hebdo active, ou message d'attente / d'inactivité. */
    private BingoCell drawWeeklyTab(GuiGraphics g, BingoPlayerData data, int mouseX, int mouseY) {
        if (weeklyActiveClient() && data.getWeeklyGrid().isInitialized()) {
            BingoGrid wg = data.getWeeklyGrid();
            BingoCell hovered = drawGrid(g, wg, gridLeft, gridTop, wg.getSize(), mouseX, mouseY);
            drawFooter(g, data, wg, gridTop + gridH(wg.getSize()) + INSET_BORDER, false, true);
            return hovered;
        }

        // Placeholder : chargement, ou décompte jusqu'au prochain samedi.
        Ui.inset(g, contentLeft, contentTop, contentW, 44);
        // If weekly is active but the grid is not initialized yet, a loading message is shown.
        // Otherwise it shows inactive text plus a countdown.
        String key = weeklyActiveClient() ? "screen.dailybingo.loading" : "screen.dailybingo.weekly_inactive";
        Ui.labelCentered(g, font, BingoI18n.component(data.getLanguage(), key), panelLeft + panelW / 2, contentTop + 12, Ui.TEXT);
        if (!weeklyActiveClient()) {
            Ui.labelCentered(g, font, Component.literal(formatTimeUntilWeekend()), panelLeft + panelW / 2, contentTop + 26, Ui.TEXT_DIM);
        }
        return null;
    }

    /** L'onglet Stats — statistiques bingo du joueur en lignes étiquette-valeur. */
    private void drawStatsTab(GuiGraphics g, BingoPlayerData data) {
        String lang = data.getLanguage();
        Ui.inset(g, contentLeft, contentTop, contentW, STATS_ROWS * STAT_ROW + INSET_BORDER * 2);
        int x = contentLeft + INSET_BORDER + 3;
        int w = contentW - INSET_BORDER * 2 - 6;
        int y = contentTop + INSET_BORDER + 4; // Y de la première ligne

        statRow(g, lang, x, y, w, 0, "stat.dailybingo.level", String.valueOf(data.getLevel()));
        statRow(g, lang, x, y, w, 1, "stat.dailybingo.streak", String.valueOf(data.getStreak()));
        statRow(g, lang, x, y, w, 2, "stat.dailybingo.best_streak", String.valueOf(data.getBestStreak()));
        statRow(g, lang, x, y, w, 3, "stat.dailybingo.cells", String.valueOf(data.getTotalCellsCompleted()));
        statRow(g, lang, x, y, w, 4, "stat.dailybingo.bingos", String.valueOf(data.getTotalBingosCompleted()));
        statRow(g, lang, x, y, w, 5, "stat.dailybingo.first_finishes", String.valueOf(data.getFirstFinishCount()));
    }

    private void statRow(GuiGraphics g, String lang, int x, int y0, int w, int i, String key, String value) {
        int y = y0 + i * STAT_ROW;
        Ui.label(g, font, BingoI18n.component(lang, key), x, y, Ui.TEXT_DIM);
        Ui.label(g, font, Component.literal(value), x + w - font.width(value), y, Ui.TEXT);
    }

    /** L'onglet Récompenses — paliers de série et leur récompense d'XP. */
    private void drawRewardsTab(GuiGraphics g, BingoPlayerData data, int mouseX, int mouseY) {
        String lang = data.getLanguage();
        List<int[]> milestones = milestoneList();
        Ui.inset(g, contentLeft, contentTop, contentW, Math.max(1, milestones.size()) * REWARD_ROW + INSET_BORDER * 2);
        int x = contentLeft + INSET_BORDER + 3;
        int w = contentW - INSET_BORDER * 2 - 6;
        int y0 = contentTop + INSET_BORDER + 4; // Y de la première ligne
        int streak = data.getStreak();

        // With no valid milestones, a single centered label is drawn and no row can be hovered.
        if (milestones.isEmpty()) {
            Ui.labelCentered(g, font, BingoI18n.component(lang, "rewards.dailybingo.title"),
                    panelLeft + panelW / 2, y0, Ui.TEXT_DIM);
            return;
        }

        for (int i = 0; i < milestones.size(); i++) {
            int[] m = milestones.get(i);
            int days = m[0];
            int xp = m[1];
            boolean claimed = data.isMilestoneClaimed(days);
            // A milestone counts as reached when the current streak is at least its day count,
            // whether or not it has been claimed.
            boolean reached = streak >= days;
            int y = y0 + i * REWARD_ROW;
            // Trois états visuellement distincts : déjà réclamé = pâle / atteint mais
            // pas encore réclamé = ambre / en cours = gris atténué.
            int colour = claimed ? Ui.TEXT : reached ? MILESTONE_READY : Ui.TEXT_MUTED;

            Ui.label(g, font, BingoI18n.component(lang, "rewards.dailybingo.days", days), x, y, colour);
            String reward = "+" + xp + " XP";
            Ui.label(g, font, Component.literal(reward), x + w - font.width(reward), y, colour);

            // Zone de survol de la rangée pour le tooltip : commence 3px au-dessus du texte.
            if (mouseY >= y - 3 && mouseY < y - 3 + REWARD_ROW && mouseX >= contentLeft && mouseX < contentLeft + contentW) {
                hoveredReward = i;
            }
        }

    }

    private List<Component> buildTooltip(BingoPlayerData data, BingoCell cell) {
        String lang = data.getLanguage();
        List<Component> lines = new ArrayList<>();

        ItemStack stack = cell.getDisplayStack();
        // Tooltip de l'item, première ligne teintée de la couleur de difficulté ;
        // getHoverName() sert de repli si le tooltip est vide ou échoue.
        try {
            List<Component> itemLines = stack.getTooltipLines(
                    Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.Default.NORMAL);
            if (!itemLines.isEmpty()) {
                lines.add(itemLines.get(0).copy().withStyle(cell.getDifficulty().chatColor));
                for (int i = 1; i < itemLines.size(); i++) lines.add(itemLines.get(i));
            } else {
                lines.add(stack.getHoverName().copy().withStyle(cell.getDifficulty().chatColor));
            }
        } catch (Exception e) {
            lines.add(stack.getHoverName().copy().withStyle(cell.getDifficulty().chatColor));
        }

        ResourceLocation id = cell.getItemId();
        if (id != null) {
            lines.add(Component.literal(id.toString()).withStyle(ChatFormatting.DARK_GRAY));
        }
        lines.add(Component.empty());

        // Les libellés suivent la langue du joueur.
        String diffName = BingoI18n.get(lang,
                "difficulty.dailybingo." + cell.getDifficulty().name().toLowerCase());
        lines.add(BingoI18n.component(lang, "tooltip.dailybingo.difficulty", diffName)
                .withStyle(ChatFormatting.GRAY));
        if (cell.getRequiredCount() > 1) {
            lines.add(BingoI18n.component(lang, "tooltip.dailybingo.required", cell.getRequiredCount())
                    .withStyle(ChatFormatting.GRAY));
        }

        if (cell.isCompleted()) {
            lines.add(BingoI18n.component(lang, "tooltip.dailybingo.done").withStyle(ChatFormatting.GREEN));
        } else {
            lines.add(BingoI18n.component(lang, "tooltip.dailybingo.todo").withStyle(ChatFormatting.RED));
            // The reroll hint appears under the same conditions that let a right-click reroll in
            // mouseClicked(), so the hint is shown only when the click will act.
            if (activeTab == Tab.BINGO && !data.isSoloMode() && rerollsLeft(data) > 0) {
                lines.add(BingoI18n.component(lang, "tooltip.dailybingo.reroll", rerollsLeft(data))
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        }

        if (!cell.getHint().isEmpty()) {
            lines.add(Component.literal(cell.getHint()).withStyle(ChatFormatting.AQUA));
        }

        // Mention JEI seulement si JEI est chargé.
        if (ModList.get().isLoaded("jei")) {
            lines.add(BingoI18n.component(lang, "tooltip.dailybingo.jei").withStyle(ChatFormatting.DARK_GRAY));
        }

        return lines;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Tabs are tested first, and a click on a tab is consumed even when it is already active.
        int tab = tabAt(mx, my);
        if (tab >= 0) {
            Tab next = Tab.values()[tab];
            if (next != activeTab) {
                activeTab = next;
                if (BingoConfig.CLIENT.enableSounds.get() && minecraft != null) {
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.GUI_OPEN.get(), 1.2f));
                }
                // Switching tabs can change the panel height and the grid position, so layout is
                // recomputed before the next hit test.
                recomputeLayout();
            }
            return true;
        }

        BingoPlayerData data = ClientBingoState.get();
        if (data != null && (activeTab == Tab.BINGO || activeTab == Tab.WEEKLY)) {
            BingoGrid grid = activeTab == Tab.WEEKLY ? data.getWeeklyGrid() : data.getGrid();
            // An inactive weekly tab shows only its placeholder, so its synced grid takes no clicks.
            if (grid.isInitialized() && (activeTab == Tab.BINGO || weeklyActiveClient())) {
                int idx = cellIndexAt(mx, my);
                // The index comes from the layout's gridSize, so it is bounded by the real cell
                // count before grid.get().
                if (idx >= 0 && idx < grid.total()) {
                    BingoCell cell = grid.get(idx);
                    if (button == 0) { // clic gauche → recette dans JEI
                        ItemStack stack = cell.getDisplayStack();
                        if (!stack.isEmpty() && ModList.get().isLoaded("jei")) {
                            JeiBridge.showRecipe(stack);
                        }
                        // Sans JEI, le clic est simplement consommé.
                        return true;
                    }
                    // Rerolls apply only to an unfinished cell on the daily grid, outside solo
                    // mode, when at least one reroll is left. The server receives the row-major
                    // index.
                    if (button == 1 && activeTab == Tab.BINGO
                            && !data.isSoloMode() && !cell.isCompleted()
                            && rerollsLeft(data) > 0) { // clic droit → relancer (uniquement sur la grille quotidienne)
                        BingoNetwork.toServer(new C2SRerollPacket(idx));
                        return true;
                    }
                }
            }
        }
        // Clicks outside tabs and cells fall through to the default handling of Screen.
        return super.mouseClicked(mx, my, button);
    }

    private int tabAt(double mx, double my) {
        int y = tabsTop();
        if (my < y || my >= y + TAB_H) return -1;
        int x0 = tabsLeft();
        for (int i = 0; i < Tab.values().length; i++) {
            int x = x0 + i * TAB_W;
            if (mx >= x && mx < x + TAB_W) return i;
        }
        return -1;
    }

    private int cellIndexAt(double mx, double my) {
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                int cx = gridLeft + col * COL_STEP;
                int cy = gridTop + row * ROW_STEP;
                if (mx >= cx && mx < cx + SLOT && my >= cy && my < cy + SLOT) {
                    return row * gridSize + col;
                }
            }
        }
        return -1;
    }

    private static int rerollsLeft(BingoPlayerData data) {
        // Daily allowance left, floored at 0, plus bonus rerolls. For example, 3 per day with 5
        // used and 2 bonus gives 0+2=2.
        return Math.max(0, BingoConfig.COMMON.rerollsPerDay.get() - data.getRerollsUsedToday()) + data.getBonusRerolls();
    }

    /** Langue du joueur local, servie par le cache client ; "fr" à défaut. */
    private static String localLang() {
        BingoPlayerData d = ClientBingoState.get();
        return d != null ? d.getLanguage() : "fr";
    }

    /** XP totale accumulée — XP du niveau courant + XP des niveaux complétés. */
    private static long lifetimeXp(BingoPlayerData d) {
        long total = d.getXp();
        // Adds the threshold of every completed level, 1 through level−1. At level 3 this is the
        // current XP plus xpToNext(1) plus xpToNext(2).
        for (int l = 1; l < d.getLevel(); l++) total += LevelCurve.xpToNext(l);
        return total;
    }

    /** Jalons de série sous la forme {@code {jours, récompense d'XP}} triés par jours croissants. */
    private static List<int[]> milestoneList() {
        List<int[]> out = new ArrayList<>();
        for (String e : BingoConfig.COMMON.streakMilestones.get()) {
            int c = e.indexOf(':');
            // Skips entries with no colon or an empty day part. "7:100" becomes {7, 100}.
            if (c <= 0) continue;
            try {
                out.add(new int[]{Integer.parseInt(e.substring(0, c).trim()), Integer.parseInt(e.substring(c + 1).trim())});
            } catch (NumberFormatException ignored) {
                // entrée mal formée
            }
        }
        // Sorted by days, so row indexes stay the same between drawRewardsTab() and
        // rewardTooltip().
        out.sort((a, b) -> Integer.compare(a[0], b[0]));
        return out;
    }

    private static boolean weeklyActiveClient() {
        BingoPlayerData d = ClientBingoState.get();
        return d != null && d.isWeeklyActive();
    }

    /** Temps HH:MM:SS jusqu'au prochain reset quotidien (minuit dans la zone configurée). */
    private static String formatTimeRemaining() {
        try {
            ZoneId zone = ZoneId.of(BingoConfig.COMMON.resetZone.get());
            ZonedDateTime now = ZonedDateTime.now(zone);
            // The next midnight is taken as the start of tomorrow in the reset zone, so a day that
            // starts at another time in that zone is still handled.
            ZonedDateTime nextMidnight = now.toLocalDate().plusDays(1).atStartOfDay(zone);
            Duration d = Duration.between(now, nextMidnight);
            // toHours() is the total hour count rather than a part, since the gap to the next
            // midnight is under a day in most cases.
            return String.format("%02d:%02d:%02d", d.toHours(), d.toMinutesPart(), d.toSecondsPart());
        } catch (Exception e) {
            return "--:--:--";
        }
    }

    /** Décompte jusqu'au prochain samedi minuit, au format {@code "Xj HHh MMm"}. */
    private static String formatTimeUntilWeekend() {
        try {
            ZoneId zone = ZoneId.of(BingoConfig.COMMON.resetZone.get());
            ZonedDateTime now = ZonedDateTime.now(zone);
            LocalDate date = now.toLocalDate();
            // Days until Saturday. Wednesday (3) gives (6−3+7)%7=3, and Saturday itself gives 0.
            int daysUntilSat = (DayOfWeek.SATURDAY.getValue() - date.getDayOfWeek().getValue() + 7) % 7;
            // On a Saturday the countdown targets the following Saturday, 7 days out.
            if (daysUntilSat == 0) daysUntilSat = 7;
            ZonedDateTime next = date.plusDays(daysUntilSat).atStartOfDay(zone);
            Duration d = Duration.between(now, next);
            // Format example: 2 days 5 hours 9 minutes gives "2j 05h 09m".
            return String.format("%dj %02dh %02dm", d.toDays(), d.toHoursPart(), d.toMinutesPart());
        } catch (Exception e) {
            return "--";
        }
    }
}
