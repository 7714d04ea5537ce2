/*
 * Draws and drives a crafting screen with an extra side panel that shows items from the station's
 * sides, with one tab per Direction. Every frame relayout moves the tabs, action buttons, search
 * box and page controls to match the menu's ClientWindow and ClientSummary, so no widget waits for
 * an event to catch up. Search text is debounced in containerTick, turned into a set of matching
 * ids, and sent with the side, page and first slot through menu.requestView; tab clicks, scrolling
 * and paging go the same way. ViewMemory keeps the query and each side's page and first slot, and
 * button ids sent through handleInventoryButtonClick carry the store, clear, repeat, source-order
 * and hide choices.
 */
package com.briveren.justenoughcraftingtables.client.gui;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;
import com.briveren.justenoughcraftingtables.config.ButtonsLayout;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;
import com.briveren.justenoughcraftingtables.config.PanelSide;
import com.briveren.justenoughcraftingtables.menu.ClientSummary;
import com.briveren.justenoughcraftingtables.menu.ClientWindow;
import com.briveren.justenoughcraftingtables.menu.ServerView;
import com.briveren.justenoughcraftingtables.menu.SideEntry;
import com.briveren.justenoughcraftingtables.menu.SourceOrder;
import com.briveren.justenoughcraftingtables.menu.StationMenu;
import com.briveren.justenoughcraftingtables.net.ModNetwork;
import com.briveren.justenoughcraftingtables.platform.Platform;
import com.briveren.justenoughcraftingtables.platform.StationScreenBase;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Acts as SideTabButton.Owner so the six tabs report their left and right clicks back through
 * onTabLeftClick and onTabRightClick.
 */
public class StationScreen extends StationScreenBase implements SideTabButton.Owner {

    private static final Identifier BACKGROUND = Identifier.withDefaultNamespace("textures/gui/container/crafting_table.png");
    private static final Identifier PANEL = JustEnoughCraftingTables.id("panel");
    private static final Identifier PANEL_TALL = JustEnoughCraftingTables.id("panel_tall");
    private static final Identifier SLOT = JustEnoughCraftingTables.id("slot");
    private static final Identifier SCROLLBAR_TRACK = JustEnoughCraftingTables.id("scrollbar_track");
    private static final Identifier SCROLLER = Identifier.withDefaultNamespace("container/creative_inventory/scroller");

    /**
     * Derives the normal, highlighted and optional disabled sprite ids from one base name. Passing
     * false leaves the disabled sprite null; that is done for the order and repeat buttons, whose
     * active flag this screen never changes.
     */
    private static IconButton.Sprites sprites(String name, boolean disabledSprite) {
        return new IconButton.Sprites(
                JustEnoughCraftingTables.id(name),
                JustEnoughCraftingTables.id(name + "_highlighted"),
                disabledSprite ? JustEnoughCraftingTables.id(name + "_disabled") : null);
    }

    private static final IconButton.Sprites STORE = sprites("store", true);
    private static final IconButton.Sprites CLEAR = sprites("clear", true);
    private static final IconButton.Sprites ORDER_PLAYER = sprites("order_player", false);
    private static final IconButton.Sprites ORDER_CONNECTED = sprites("order_connected", false);
    private static final IconButton.Sprites REPEAT_OFF = sprites("repeat_off", false);
    private static final IconButton.Sprites REPEAT_ON = sprites("repeat_on", false);
    private static final IconButton.Sprites PAGE_PREV = sprites("page_prev", true);
    private static final IconButton.Sprites PAGE_NEXT = sprites("page_next", true);

    /**
     * Panel size in pixels. The tall variant is 16 pixels higher, which fits the 12-pixel search
     * box placed at FOOTER_Y (182 + 12 = 194, below 199).
     */
    public static final int PANEL_WIDTH = 131;
    public static final int PANEL_HEIGHT = 183;
    public static final int PANEL_TALL_HEIGHT = 199;
    // Tab row offset above the panel's top edge.
    public static final int TAB_Y = -22;
    // Y of the footer row, relative to the top of the screen image.
    public static final int FOOTER_Y = 182;

    /**
     * Pixels added on every side of each rectangle returned by getExclusionAreas.
     */
    private static final int EXCLUSION_MARGIN = 2;
    /**
     * Search text must stay unchanged this many milliseconds before containerTick applies it.
     */
    private static final long DEBOUNCE_MS = 150;

    /**
     * Indexed by Direction.get3DDataValue (0 to 5) and filled in init.
     */
    private final SideTabButton[] tabs = new SideTabButton[6];
    /**
     * Holds the saved query and per-side page and first slot, looked up by dimension and block
     * position.
     */
    private final ViewMemory.Station memory;
    /**
     * False when the platform reports the mod id checked in the constructor as loaded; relayout
     * then hides the clear button.
     */
    private final boolean clearAllowed;

    private @Nullable EditBox search;
    private @Nullable IconButton storeButton;
    private @Nullable IconButton clearButton;
    private @Nullable IconButton orderButton;
    private @Nullable IconButton repeatButton;
    private @Nullable IconButton prevButton;
    private @Nullable IconButton nextButton;
    private @Nullable PageLabel pageLabel;
    /**
     * Survives repeated init calls on the same screen instance, so onFirstOpen runs once per
     * instance.
     */
    private boolean opened;
    /**
     * Set by a button-1 press in the scrollbar track and cleared by the button-1 release; while
     * set, drags move the view.
     */
    private boolean draggingScroll;
    private String query = "";
    /**
     * queryDirty and queryChangedAt together form the debounce: a keystroke sets both, and
     * containerTick applies the query once DEBOUNCE_MS has passed.
     */
    private boolean queryDirty;
    private long queryChangedAt;
    /**
     * Null means no filter; otherwise these are the matching ids sent with every view request.
     */
    private @Nullable int[] filterIds;
    /**
     * Ids used only for tab badges. onSearchChanged nulls them, so the next frame's relayout
     * rematches at once, while the filter itself waits for the debounce.
     */
    private @Nullable IntSet badgeIds;
    /**
     * Once a filter is computed, containerTick compares staleSummaryRevision with the summary's
     * current revision and rebuilds the filter when they differ.
     */
    private boolean filterStale;
    /**
     * Caches the partial state last given to the search tooltip, so the tooltip is rebuilt only
     * when that state flips.
     */
    private boolean searchPartial;
    private int badgeSummaryRevision = -1;
    private int staleSummaryRevision = -1;

    /**
     * Places the labels and loads the ViewMemory entry for this station's dimension and position
     * before any widget exists.
     */
    public StationScreen(StationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = this.imageHeight - 94;
        this.memory = ViewMemory.get(playerInventory.player.level().dimension(), menu.pos());
        this.clearAllowed = !Platform.isLoaded("craftingtweaks");
    }

    private ClientWindow window() {
        return menu.clientWindow();
    }

    private ClientSummary summary() {
        return menu.clientSummary();
    }

    /**
     * Gives the panel's x offset from leftPos for the configured side. init treats a negative
     * offset as a panel left of the image and a positive one as a panel to its right.
     */
    public int panelX() {
        return StationMenu.panelX(JustEnoughCraftingTablesConfig.CLIENT.panelSide.get() == PanelSide.RIGHT);
    }

    /**
     * The panel shows as soon as the menu lists any side, hidden sides included.
     */
    public boolean panelShown() {
        return !menu.sides().isEmpty();
    }

    /**
     * The footer appears only when it has work to do: while a query is typed, or when some visible
     * side holds more than 54 slots and so may need paging.
     */
    public boolean footerShown() {
        if (!panelShown()) return false;
        if (!query.isBlank()) return true;
        for (SideEntry entry : menu.sides()) {
            if (!entry.hidden() && entry.slots() > 54) return true;
        }
        return false;
    }

    private int panelHeight() {
        return footerShown() ? PANEL_TALL_HEIGHT : PANEL_HEIGHT;
    }

    /**
     * Slot count on the displayed page, derived by ServerView from the filtered display length,
     * the menu's page size and the displayed page index.
     */
    private int displayPageLength() {
        return ServerView.pageLength(window().displayLength(), menu.pageSize(), window().displayPage());
    }

    private int displayPages() {
        return ServerView.pages(window().displayLength(), menu.pageSize());
    }

    /**
     * The scrollbar is needed only past 54 slots, which is nine rows of six.
     */
    private boolean scrollbarShown() {
        return panelShown() && window().displaySide() != null
                && displayPageLength() > 54;
    }

    /**
     * Page controls live in the footer, so they also need footerShown, as well as more than one
     * page.
     */
    private boolean pagesShown() {
        return footerShown() && window().displaySide() != null
                && displayPages() > 1;
    }

    /**
     * Only used to hide the source-order button when no side would supply items.
     */
    private boolean anySideVisible() {
        for (SideEntry entry : menu.sides()) {
            if (!entry.hidden()) return true;
        }
        return false;
    }

    @Override
    protected void init() {
        super.init();
        int px = panelX();
        // Example: leftPos 62, screen width 300, image width 176 and px -135 give leftPos
        // min(max(0, 124), 135) = 124. The image stays on screen even if the panel still starts 11
        // pixels past the left edge.
        if (panelShown() && px < 0 && leftPos + px < 0) {
            // The panel would start off-screen on the left; slide the whole UI right.
            leftPos = Math.min(Math.max(0, width - imageWidth), -px);
        }
        // Example: width 300, px 180 and leftPos 62 reach 373, past the edge, so leftPos becomes
        // max(0, 300 - 311) = 0.
        if (panelShown() && px > 0 && leftPos + px + PANEL_WIDTH > width) {
            leftPos = Math.max(0, width - (px + PANEL_WIDTH));
        }

        // Each tab is created at 0,0 and gets its real position in relayout.
        for (Direction direction : Direction.values()) {
            SideTabButton tab = new SideTabButton(this, direction, 0, 0);
            tabs[direction.get3DDataValue()] = tab;
            addRenderableWidget(tab);
        }

        // The action buttons start at 0,0 and are placed by layoutActionButtons. Their sprite and
        // label suppliers read the config, so they follow each toggle.
        storeButton = addRenderableWidget(new IconButton(0, 0, () -> STORE,
                () -> Component.translatable("justenoughcraftingtables.button.store"),
                () -> pressButton(StationMenu.BUTTON_STORE)));
        clearButton = addRenderableWidget(new IconButton(0, 0, () -> CLEAR,
                () -> Component.translatable("justenoughcraftingtables.button.clear"),
                () -> pressButton(StationMenu.BUTTON_CLEAR)));
        orderButton = addRenderableWidget(new IconButton(0, 0,
                () -> sourceOrder() == SourceOrder.PLAYER_FIRST ? ORDER_PLAYER : ORDER_CONNECTED,
                () -> Component.translatable(sourceOrder() == SourceOrder.PLAYER_FIRST
                        ? "justenoughcraftingtables.button.order.player"
                        : "justenoughcraftingtables.button.order.connected"),
                this::toggleSourceOrder));
        repeatButton = addRenderableWidget(new IconButton(0, 0,
                () -> repeatCraft() ? REPEAT_ON : REPEAT_OFF,
                () -> Component.translatable(repeatCraft()
                        ? "justenoughcraftingtables.button.repeat.on"
                        : "justenoughcraftingtables.button.repeat.off"),
                this::toggleRepeat));

        // The box starts 64 wide; relayout sets its real width and position each frame.
        search = new EditBox(font, 0, 0, 64, 12,
                Component.translatable("justenoughcraftingtables.narration.search"));
        search.setMaxLength(64);
        search.setHint(Component.translatable("justenoughcraftingtables.search.hint"));
        // The text is set before the responder is attached, so restoring the query after a resize
        // does not mark it dirty again.
        search.setValue(query);
        search.setResponder(this::onSearchChanged);
        // A new box has no tooltip, so the cached flag is reset; relayout adds the tooltip again
        // if a visible side is partial.
        searchPartial = false;
        addRenderableWidget(search);

        prevButton = addRenderableWidget(new IconButton(0, 0, () -> PAGE_PREV,
                () -> Component.translatable("justenoughcraftingtables.narration.previous_page"),
                () -> changePage(-1)));
        nextButton = addRenderableWidget(new IconButton(0, 0, () -> PAGE_NEXT,
                () -> Component.translatable("justenoughcraftingtables.narration.next_page"),
                () -> changePage(1)));
        pageLabel = addRenderableWidget(new PageLabel(0, 0));

        // onFirstOpen runs after the widgets exist, because it may fill the search box.
        if (!opened) {
            opened = true;
            onFirstOpen();
        }
        relayout();
    }

    private void onFirstOpen() {
        // The first open pushes the saved repeat and source-order choices to the server, with the
        // same button ids the toggles use.
        pressButton(repeatCraft() ? StationMenu.BUTTON_REPEAT_ON : StationMenu.BUTTON_REPEAT_OFF);
        pressButton(sourceOrder() == SourceOrder.PLAYER_FIRST
                ? StationMenu.BUTTON_ORDER_PLAYER : StationMenu.BUTTON_ORDER_CONNECTED);
        // A remembered query is applied at once, with no debounce, so the first request can
        // already carry the filter.
        String remembered = memory.query();
        if (!remembered.isBlank()) {
            query = remembered;
            if (search != null) {
                search.setValue(remembered);
            }
            queryDirty = false;
            computeFilter();
        }
        Direction side = window().displaySide();
        // The request is skipped when it would only ask for page 0, first slot 0 with no filter.
        if (side != null && (memory.page(side) != 0 || memory.first(side) != 0 || filterIds != null)) {
            request(side, memory.page(side), memory.first(side), true);
        }
    }

    private SourceOrder sourceOrder() {
        return JustEnoughCraftingTablesConfig.CLIENT.fillSourceOrder.get();
    }

    private boolean repeatCraft() {
        return JustEnoughCraftingTablesConfig.CLIENT.repeatCraft.get();
    }

    /**
     * Saves the new choice to the client config before telling the server, so onFirstOpen can
     * replay it the next time the screen opens.
     */
    private void toggleSourceOrder() {
        SourceOrder next = sourceOrder() == SourceOrder.PLAYER_FIRST
                ? SourceOrder.CONNECTED_FIRST : SourceOrder.PLAYER_FIRST;
        JustEnoughCraftingTablesConfig.CLIENT.fillSourceOrder.set(next);
        JustEnoughCraftingTablesConfig.CLIENT.fillSourceOrder.save();
        pressButton(next == SourceOrder.PLAYER_FIRST
                ? StationMenu.BUTTON_ORDER_PLAYER : StationMenu.BUTTON_ORDER_CONNECTED);
    }

    private void toggleRepeat() {
        boolean next = !repeatCraft();
        JustEnoughCraftingTablesConfig.CLIENT.repeatCraft.set(next);
        JustEnoughCraftingTablesConfig.CLIENT.repeatCraft.save();
        pressButton(next ? StationMenu.BUTTON_REPEAT_ON : StationMenu.BUTTON_REPEAT_OFF);
    }

    /**
     * Does nothing when there is no client or game mode; otherwise it sends the id as an inventory
     * button click for this menu's container id.
     */
    private void pressButton(int id) {
        if (minecraft == null || minecraft.gameMode == null) return;
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Checks the slots from GRID_START up to, but not including, GRID_END. Store and clear are
     * active only when one of them holds an item.
     */
    private boolean gridEmpty() {
        for (int i = StationMenu.GRID_START; i < StationMenu.GRID_END; i++) {
            if (menu.getSlot(i).hasItem()) return false;
        }
        return true;
    }

    /**
     * Runs at the end of init and again on every frame from extractRenderState. Positions
     * therefore always follow leftPos, the config and the window state.
     */
    private void relayout() {
        int px = panelX();
        boolean panel = panelShown();
        // The window's x position depends on whether the scrollbar takes up room.
        menu.layoutWindow(StationMenu.windowX(px, scrollbarShown()));

        Direction selected = window().displaySide();
        List<SideEntry> entries = menu.sides();
        refreshBadgeIds();

        // Dock tabs left to right in face order.
        int number = 0;
        for (Direction direction : Direction.values()) {
            SideTabButton tab = tabs[direction.get3DDataValue()];
            if (tab == null) continue;
            SideEntry entry = panel ? menu.sideEntry(direction) : null;
            String badge = null;
            boolean dimmed = false;
            if (entry != null) {
                number++;
                // While a query is typed, each visible tab shows the compact count of matching
                // items on that side. A total of zero dims the tab instead.
                if (badgeIds != null && !entry.hidden()) {
                    long total = summary().sideTotal(direction, badgeIds);
                    if (total > 0) badge = CompactCount.format(total);
                    else dimmed = true;
                }
            }
            // Tabs sit 21 pixels apart by face value. For example, value 3 lands at leftPos + px +
            // 65.
            tab.setX(leftPos + px + 2 + 21 * direction.get3DDataValue());
            tab.setY(topPos + TAB_Y);
            // number counts the faces that have an entry, in face order, and is passed with the
            // total entry count.
            tab.update(entry, direction == selected, dimmed, badge, number, entries.size());
        }

        if (storeButton != null) {
            storeButton.active = !gridEmpty();
            storeButton.refreshLabel();
        }
        if (clearButton != null) {
            clearButton.visible = clearAllowed;
            clearButton.active = !gridEmpty();
            clearButton.refreshLabel();
        }
        if (orderButton != null) {
            orderButton.visible = anySideVisible();
            orderButton.refreshLabel();
        }
        if (repeatButton != null) {
            repeatButton.refreshLabel();
        }
        layoutActionButtons();

        boolean footer = footerShown();
        boolean pages = pagesShown();
        if (search != null) {
            search.visible = footer;
            search.setX(leftPos + px + 4);
            search.setY(topPos + FOOTER_Y);
            // The narrow width leaves room for previous at px+70, the label at px+83 and next at
            // px+114. Without pages the box spans from px+4 to px+126.
            search.setWidth(pages ? 64 : 122);
            boolean partial = false;
            for (SideEntry entry : entries) {
                if (!entry.hidden() && summary().partial(entry.direction())) partial = true;
            }
            // The tooltip is replaced only when the partial state changes, not on every frame.
            if (partial != searchPartial) {
                searchPartial = partial;
                search.setTooltip(partial
                        ? Tooltip.create(Component.translatable("justenoughcraftingtables.search.partial")) : null);
            }
            if (!footer && search.isFocused()) {
                // A hidden search box must not keep the focus.
                search.setFocused(false);
            }
        }

        int page = window().displayPage();
        int pageCount = displayPages();
        if (prevButton != null) {
            prevButton.visible = pages;
            // Example: on page 0 of 3 previous is inactive; on page 2, next is inactive because 2
            // is not below 3 - 1.
            prevButton.active = page > 0;
            prevButton.setX(leftPos + px + 70);
            prevButton.setY(topPos + FOOTER_Y);
            prevButton.refreshLabel();
        }
        if (nextButton != null) {
            nextButton.visible = pages;
            nextButton.active = page < pageCount - 1;
            nextButton.setX(leftPos + px + 114);
            nextButton.setY(topPos + FOOTER_Y);
            nextButton.refreshLabel();
        }
        if (pageLabel != null) {
            pageLabel.visible = pages;
            pageLabel.setX(leftPos + px + 83);
            pageLabel.setY(topPos + FOOTER_Y);
            pageLabel.update(page, pageCount);
        }
    }

    /**
     * Lays the buttons out in a row or column from the configured base point, one spacing step per
     * placed button, plus each button's own offset.
     */
    private void layoutActionButtons() {
        JustEnoughCraftingTablesConfig.ClientConfig config = JustEnoughCraftingTablesConfig.CLIENT;
        boolean horizontal = config.buttonsLayout.get() == ButtonsLayout.HORIZONTAL;
        int spacing = config.buttonsSpacing.get();
        boolean collapse = config.collapseHiddenButtons.get();
        int baseX = leftPos + config.buttonsX.get();
        int baseY = topPos + config.buttonsY.get();
        IconButton[] buttons = {storeButton, clearButton, orderButton, repeatButton};
        JustEnoughCraftingTablesConfig.ButtonOffset[] offsets = {
                config.storeButtonOffset, config.clearButtonOffset,
                config.sourceOrderButtonOffset, config.repeatButtonOffset};
        int index = 0;
        for (int i = 0; i < buttons.length; i++) {
            IconButton button = buttons[i];
            if (button == null) continue;
            // With collapse on, a hidden button takes no step. Example: spacing 20 with clear
            // hidden puts store at 0, order at 20 and repeat at 40. With collapse off, every
            // button keeps its fixed step.
            if (!collapse || button.visible) {
                int step = index * spacing;
                button.setX(baseX + (horizontal ? step : 0) + offsets[i].x.get());
                button.setY(baseY + (horizontal ? 0 : step) + offsets[i].y.get());
                index++;
            }
        }
    }

    private List<IconButton> visibleActionButtons() {
        List<IconButton> result = new ArrayList<>(4);
        for (IconButton button : new IconButton[] {storeButton, clearButton, orderButton, repeatButton}) {
            if (button != null && button.visible) result.add(button);
        }
        return result;
    }

    /**
     * Used by hasClickedOutside so that clicks on buttons placed outside the image do not count as
     * outside.
     */
    private boolean overActionButton(double mouseX, double mouseY) {
        for (IconButton button : visibleActionButtons()) {
            if (mouseX >= button.getX() && mouseX < button.getX() + button.getWidth()
                    && mouseY >= button.getY() && mouseY < button.getY() + button.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the badge set in step with the typed text. It is cleared when the query is blank and
     * rematched only when it was nulled or the summary revision changed.
     */
    private void refreshBadgeIds() {
        if (query.isBlank()) {
            badgeIds = null;
            return;
        }
        // Matching is recomputed only when the summary revision or the query changes, not on every frame.
        if (badgeIds == null || badgeSummaryRevision != summary().revision()) {
            badgeSummaryRevision = summary().revision();
            badgeIds = summary().matching(SearchQuery.parse(query));
        }
    }

    /**
     * Builds the filter sent with requests from the summary's matching ids. It records the summary
     * revision used, so containerTick can tell when the filter has gone out of date.
     */
    private void computeFilter() {
        if (query.isBlank()) {
            filterIds = null;
            filterStale = false;
            return;
        }
        IntSet ids = summary().matching(SearchQuery.parse(query));
        filterIds = ids.toIntArray();
        filterStale = true;
        staleSummaryRevision = summary().revision();
    }

    /**
     * Only stores the text and starts the debounce timer. Filtering and requests wait for
     * applyQuery.
     */
    private void onSearchChanged(String value) {
        if (value.equals(query)) return;
        query = value;
        badgeIds = null;
        queryDirty = true;
        queryChangedAt = Util.getMillis();
    }

    /**
     * Saves the query to memory and restarts the displayed side at page 0, first slot 0, rebuilt
     * with the new filter.
     */
    private void applyQuery() {
        queryDirty = false;
        memory.setQuery(query);
        computeFilter();
        Direction side = window().displaySide();
        if (side != null) {
            request(side, 0, 0, true);
        }
    }

    /**
     * Every request carries the current filterIds. rebuild is true for new filters and tab
     * switches, and false for plain scrolling and paging.
     */
    private void request(@Nullable Direction side, int page, int first, boolean rebuild) {
        menu.requestView(side, page, first, filterIds, rebuild, ModNetwork::sendToServer);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Applies the query once it has been unchanged for DEBOUNCE_MS.
        if (queryDirty && Util.getMillis() - queryChangedAt >= DEBOUNCE_MS) {
            applyQuery();
        }
        // Waits until typing has settled and no view is pending, so a rebuilt filter does not
        // overlap an answer still on its way.
        if (filterIds != null && filterStale && !queryDirty && !window().pending()
                && summary().revision() != staleSummaryRevision) {
            // The summary changed since the filter was computed; recompute it and rebuild the view.
            computeFilter();
            Direction side = window().displaySide();
            if (side != null) {
                request(side, window().displayPage(), window().displayFirst(), true);
            }
        }
        // Stores the window's own side, page and first slot only when nothing is pending, so a
        // half-finished request is never remembered.
        ClientWindow window = window();
        if (!window.pending() && window.side() != null) {
            memory.remember(window.side(), window.page(), window.first());
        }
    }

    /**
     * Switching to a visible side that is not already shown restores that side's remembered page
     * and first slot.
     */
    @Override
    public void onTabLeftClick(Direction direction) {
        SideEntry entry = menu.sideEntry(direction);
        if (entry == null || entry.hidden() || direction == window().displaySide()) return;
        request(direction, memory.page(direction), memory.first(direction), true);
    }

    @Override
    public void onTabRightClick(Direction direction) {
        // Right-click buttons run from BUTTON_HIDE_FIRST upward, one per face, offset by the face's
        // 3D data value.
        pressButton(StationMenu.BUTTON_HIDE_FIRST + direction.get3DDataValue());
    }

    /**
     * Moves by whole rows of 6 slots. Example: first 12 and delta -1 ask for 6, after
     * ServerView.clampFirst keeps it within the page.
     */
    private void scrollRows(int delta) {
        Direction side = window().displaySide();
        if (side == null) return;
        int pageLength = displayPageLength();
        int current = window().displayFirst();
        int next = ServerView.clampFirst(current + delta * 6, pageLength);
        if (next != current) {
            request(side, window().displayPage(), next, false);
        }
    }

    /**
     * Clamps the page into range and resets the first slot to 0. A request is sent only when the
     * page actually changes.
     */
    private void setPage(int page) {
        Direction side = window().displaySide();
        if (side == null) return;
        int clamped = Mth.clamp(page, 0, displayPages() - 1);
        if (clamped != window().displayPage()) {
            request(side, clamped, 0, false);
        }
    }

    private void changePage(int delta) {
        setPage(window().displayPage() + delta);
    }

    /**
     * Maps the cursor's height in the track to a row start. Example: maxFirst 30 gives maxRow 5; a
     * cursor 97 pixels below topPos gives 72.5 / 145 = 0.5, Math.round(2.5) = 3, and so first slot
     * 18.
     */
    private void scrollTo(double mouseY) {
        Direction side = window().displaySide();
        if (side == null) return;
        int maxFirst = ServerView.maxFirst(displayPageLength());
        int maxRow = maxFirst / 6;
        float fraction = Mth.clamp((float) ((mouseY - topPos - 24.5) / 145.0), 0.0F, 1.0F);
        int row = Math.round(fraction * maxRow);
        int first = row * 6;
        if (first != window().displayFirst()) {
            request(side, window().displayPage(), first, false);
        }
    }

    /**
     * Matches the track sprite drawn in extractBackground: 14 by 162 pixels at px+113, topPos+16.
     */
    private boolean inTrack(double mouseX, double mouseY) {
        int x = leftPos + panelX() + 113;
        int y = topPos + 16;
        return mouseX >= x && mouseX < x + 14 && mouseY >= y && mouseY < y + 162;
    }

    private boolean overPanel(double mouseX, double mouseY) {
        int x = leftPos + panelX();
        return mouseX >= x && mouseX < x + PANEL_WIDTH
                && mouseY >= topPos && mouseY < topPos + panelHeight();
    }

    /**
     * Unless the whole panel is configured, only a 19-pixel column from px+111 counts, and there
     * is no vertical bound.
     */
    private boolean overWheelArea(double mouseX, double mouseY) {
        if (JustEnoughCraftingTablesConfig.CLIENT.wheelScrollWholePanel.get()) {
            return overPanel(mouseX, mouseY);
        }
        int x = leftPos + panelX() + 111;
        return mouseX >= x && mouseX < x + 19;
    }

    /** The panel body and its tabs - clicks there must never close the screen. */
    private boolean overPanelOrTabs(double mouseX, double mouseY) {
        if (!panelShown()) return false;
        if (overPanel(mouseX, mouseY)) return true;
        // Each tab's hit box is 22 by 28 pixels from TAB_Y, laid out the same way as in relayout.
        int px = leftPos + panelX();
        for (SideEntry entry : menu.sides()) {
            int x = px + 2 + 21 * entry.direction().get3DDataValue();
            int y = topPos + TAB_Y;
            if (mouseX >= x && mouseX < x + 22 && mouseY >= y && mouseY < y + 28) return true;
        }
        return false;
    }

    /**
     * Returns rectangles this screen occupies beyond the image. The panel box reaches up over the
     * tabs; for example, a panel 183 high gives 183 + 22 + 4 = 209.
     */
    public List<Rect2i> getExclusionAreas() {
        List<Rect2i> areas = new ArrayList<>();
        if (panelShown()) {
            int x = leftPos + panelX() - EXCLUSION_MARGIN;
            int y = topPos + TAB_Y - EXCLUSION_MARGIN;
            int height = panelHeight() - TAB_Y + 2 * EXCLUSION_MARGIN;
            areas.add(new Rect2i(x, y, PANEL_WIDTH + 2 * EXCLUSION_MARGIN, height));
        }
        for (IconButton button : visibleActionButtons()) {
            // Buttons placed outside the main image get their own exclusion box.
            boolean inside = button.getX() >= leftPos && button.getY() >= topPos
                    && button.getX() + button.getWidth() <= leftPos + imageWidth
                    && button.getY() + button.getHeight() <= topPos + imageHeight;
            if (!inside) {
                areas.add(new Rect2i(button.getX() - EXCLUSION_MARGIN, button.getY() - EXCLUSION_MARGIN,
                        button.getWidth() + 2 * EXCLUSION_MARGIN, button.getHeight() + 2 * EXCLUSION_MARGIN));
            }
        }
        return areas;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // A button-1 press in the track is consumed here and not passed to super.
        if (button == 1 && scrollbarShown() && inTrack(mouseX, mouseY)) {
            draggingScroll = true;
            scrollTo(mouseY);
            // A left-button press inside the track starts a drag, so the thumb jumps to the cursor
            // row. Release of button 1 ends it in mouseReleased; until then every drag event goes
            // to scrollTo.
            return true;
        }
        // A click away from the focused search box takes its focus, and the click still goes on to
        // super.
        if (search != null && search.visible && !search.isMouseOver(mouseX, mouseY) && search.isFocused()) {
            search.setFocused(false);
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingScroll) {
            scrollTo(event.y());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingScroll && event.button() == 1) {
            draggingScroll = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Shift with the wheel over the panel changes pages, where wheel up goes back one page. A
        // plain wheel scrolls rows only over the wheel area and only while the scrollbar is shown.
        if (panelShown() && window().displaySide() != null && scrollY != 0) {
            if (minecraft.hasShiftDown() && overPanel(mouseX, mouseY)) {
                changePage(scrollY > 0 ? -1 : 1);
                return true;
            }
            if (scrollbarShown() && overWheelArea(mouseX, mouseY)) {
                scrollRows(scrollY > 0 ? -1 : 1);
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Converts the raw cursor position to GUI coordinates for keyPressed, which has no mouse
     * position. Example: x 960 on a 1920-pixel window with GUI width 480 gives 240.
     */
    private double mouseX() {
        return minecraft.mouseHandler.xpos() * width / minecraft.getWindow().getScreenWidth();
    }

    private double mouseY() {
        return minecraft.mouseHandler.ypos() * height / minecraft.getWindow().getScreenHeight();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        if (search != null && search.visible) {
            // Ctrl+Tab (scancode 43) with no other modifier focuses the search box.
            if (keyCode == 43 && minecraft.hasControlDown()
                    && !minecraft.hasShiftDown() && !minecraft.hasAltDown()) {
                setFocused(search);
                search.setFocused(true);
                return true;
            }
            if (search.isFocused()) {
                // Key 41 clears non-empty text and applies it at once, because setValue runs
                // onSearchChanged first. On an empty box the key only removes focus and goes on to
                // the screen.
                if (keyCode == 41) {
                    if (!search.getValue().isEmpty()) {
                        search.setValue("");
                        applyQuery();
                        return true;
                    }
                    search.setFocused(false);
                    return super.keyPressed(event);
                } else if (keyCode == 40 || keyCode == 88) {
                    applyQuery();
                    return true;
                } else if (search.keyPressed(event)) {
                    return true;
                }
                // Keys the box can take are consumed so that the screen's own key handling does
                // not also act on them.
                if (search.canConsumeInput()) {
                    // Keep keys away from the screen while the search box takes input.
                    return true;
                }
            }
        }
        // Page keys work only while the cursor is over the panel.
        if (panelShown() && overPanel(mouseX(), mouseY())) {
            switch (keyCode) {
                case 74 -> { // Home
                    setPage(0);
                    return true;
                }
                case 77 -> { // End
                    setPage(displayPages() - 1);
                    return true;
                }
                case 78 -> { // Page Down
                    changePage(1);
                    return true;
                }
                case 75 -> { // Page Up
                    changePage(-1);
                    return true;
                }
                default -> {
                }
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters reach the search box only while it is visible and focused.
        if (search != null && search.visible && search.isFocused()) {
            return search.charTyped(event);
        }
        return super.charTyped(event);
    }

    @Override
    protected void slotClicked(@Nullable Slot slot, int slotId, int mouseButton, ContainerInput type) {
        // A null slot falls back to slotId.
        int index = slot != null ? slot.index : slotId;
        // The 54 window slots start at WINDOW_START; subtracting it maps them to window positions 0..53.
        if (index >= StationMenu.WINDOW_START && index < StationMenu.WINDOW_END
                && !menu.isWindowSlotActive(index - StationMenu.WINDOW_START)) {
            // Inactive window slot; ignore the click.
            return;
        }
        // PICKUP_ALL is blocked while the window is pending.
        if (type == ContainerInput.PICKUP_ALL && window().pending()) {
            // No collecting while the window still shows placeholder items.
            return;
        }
        super.slotClicked(slot, slotId, mouseButton, type);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop) {
        // Clicks on the panel, its tabs or the action buttons never count as outside the
        // container, so the base screen treats them as inside.
        if (overPanelOrTabs(mouseX, mouseY) || overActionButton(mouseX, mouseY)) return false;
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // relayout runs before super draws anything, so widgets render at this frame's positions
        // and states.
        relayout();
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(guiGraphics, mouseX, mouseY, partialTick);
        // Draws the image region from the 256 by 256 texture sheet.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0.0F, 0.0F,
                imageWidth, imageHeight, 256, 256);
        if (!panelShown()) return;

        int px = leftPos + panelX();
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, footerShown() ? PANEL_TALL : PANEL,
                px, topPos, PANEL_WIDTH, panelHeight());

        ClientWindow window = window();
        boolean scrollbar = scrollbarShown();
        int x0 = leftPos + StationMenu.windowX(panelX(), scrollbar);
        // Draws slot frames for the 6 by 9 window. Example: k 13 is column 1, row 2, at x0 + 17,
        // topPos + 52.
        for (int k = 0; k < 54; k++) {
            if (window.active(k) || window.previewSlot(k, menu.pageSize())) {
                guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT,
                        x0 - 1 + 18 * (k % 6), topPos + 16 + 18 * (k / 6), 18, 18);
            }
        }

        if (scrollbar) {
            guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLBAR_TRACK,
                    px + 113, topPos + 16, 14, 162);
            int maxFirst = ServerView.maxFirst(displayPageLength());
            // Example: maxFirst 30 and first slot 12 give a fraction of 0.4 and an offset of
            // floor(58.0) = 58. A maxFirst of 0 pins the thumb to the top instead of dividing by
            // zero.
            float fraction = maxFirst == 0 ? 0 : (float) window.displayFirst() / maxFirst;
            int offset = Mth.floor(145.0f * fraction);
            guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER,
                    px + 114, topPos + 17 + offset, 12, 15);
        }

        if (window.pending()) {
            // Preview items while the requested view is still pending.
            for (int k = 0; k < 54; k++) {
                if (!window.previewSlot(k, menu.pageSize())) continue;
                ItemStack preview = window.preview(k, menu.pageSize());
                if (preview.isEmpty()) continue;
                int x = x0 + 18 * (k % 6);
                int y = topPos + 17 + 18 * (k / 6);
                guiGraphics.item(preview, x, y);
                guiGraphics.itemDecorations(font, preview, x, y, countText(preview));
            }
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        super.extractLabels(guiGraphics, mouseX, mouseY);
        if (!panelShown()) return;
        Direction side = window().displaySide();
        SideEntry entry = side == null ? null : menu.sideEntry(side);
        if (entry != null) {
            // Label coordinates are relative to the image, like titleLabelX. The side name is cut
            // to 122 pixels so it fits the panel.
            String name = font.plainSubstrByWidth(entry.name().getString(), 122);
            guiGraphics.text(font, name, panelX() + 8, 6, 0xFF404040, false);
        }
    }

    /**
     * Returns null, which leaves the default count drawing, for counts up to 999 or when compact
     * counts are off. For example, 1500 is formatted by CompactCount.
     */
    private @Nullable String countText(ItemStack stack) {
        if (stack.getCount() <= 999 || !JustEnoughCraftingTablesConfig.CLIENT.compactCounts.get()) return null;
        return CompactCount.format(stack.getCount());
    }
}
