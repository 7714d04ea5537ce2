/*
 * Server-and-client menu for a crafting station: a result slot, a 3x3 grid backed by the station
 * block entity on the server, a 54-slot window onto one connected side's item storage, and the
 * player inventory. On the server, discovery fills per-direction side records through cached,
 * access-guarded handlers. broadcastChanges then drives serverTick at most once per game tick: it
 * re-runs discovery when flagged, applies queued view requests, advances filter scans, refreshes
 * slot counts and summaries, and sends payloads. Clicks are wrapped so window writes reach the
 * source storage directly, refused items return on the cursor, and a before/after snapshot
 * reassigns item origins for the cursor and grid. The client mirrors sides and window state from
 * payloads and tags its view requests with the sides version, which the server checks.
 */
package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.common.block.StationBlocks;
import com.briveren.justenoughcraftingtables.common.blockentity.StationBlockEntity;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;
import com.briveren.justenoughcraftingtables.net.FillRecipePayload;
import com.briveren.justenoughcraftingtables.net.SidesPayload;
import com.briveren.justenoughcraftingtables.net.SummaryPayload;
import com.briveren.justenoughcraftingtables.net.ViewPayload;
import com.briveren.justenoughcraftingtables.net.ViewStatePayload;
import com.briveren.justenoughcraftingtables.platform.Platform;
import com.briveren.justenoughcraftingtables.platform.StorageLookup;
import com.briveren.justenoughcraftingtables.platform.StorageTransaction;
import com.briveren.justenoughcraftingtables.registry.ModMenus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

import org.jspecify.annotations.Nullable;

/**
 * Menu of the crafting station: a 3x3 grid with a result slot, a 54-slot window onto a connected
 * side's storage, and the player inventory. Side and view state are owned by the server and reach
 * the client through the opening data and payloads.
 */
public class StationMenu extends AbstractContainerMenu {
    /**
     * Slot index layout: 0 is the result, 1..9 the grid, 10..63 the window, 64..90 the main
     * inventory and 91..99 the hotbar. Each END is exclusive and equals the next range's start, so
     * the pairs can be passed straight to moveItemStackTo. The order of addSlot calls in addSlots
     * must match these numbers.
     */
    public static final int RESULT_SLOT = 0;
    public static final int GRID_START = 1;
    public static final int GRID_END = 10;
    public static final int WINDOW_START = 10;
    public static final int WINDOW_END = 64;
    public static final int INVENTORY_START = 64;
    public static final int HOTBAR_START = 91;
    public static final int INVENTORY_END = 100;
    /**
     * Screen X offsets of the side panel, returned by panelX; the initial windowX of PANEL_LEFT +
     * 13 equals windowX(PANEL_LEFT, false).
     */
    public static final int PANEL_LEFT = -130;
    public static final int PANEL_RIGHT = 175;

    /**
     * Button ids handled by clickMenuButton; any id that is neither listed here nor in the 12..17
     * hide range makes it return false.
     */
    public static final int BUTTON_CLEAR = 0;
    public static final int BUTTON_STORE = 7;
    public static final int BUTTON_REPEAT_OFF = 8;
    public static final int BUTTON_REPEAT_ON = 9;
    public static final int BUTTON_ORDER_PLAYER = 10;
    public static final int BUTTON_ORDER_CONNECTED = 11;
    /** Hide-first button for side {@code (id - 12)}, ids 12..17. */
    public static final int BUTTON_HIDE_FIRST = 12;

    /**
     * Fixed by the constructor used: true for the two client constructors, false for the
     * block-entity one.
     */
    private final boolean clientSide;
    private final Player player;
    private final PlayerStorage playerStorage;
    private final Level level;
    private final BlockPos pos;
    /**
     * Read from the opening data on the client and from the config on the server, so both ends
     * page the window alike.
     */
    private final int pageSize;
    private final boolean allowInsert;

    /**
     * A TransientCraftingContainer on the client, and a StationGrid over the block entity on the
     * server, so grid contents persist with the station.
     */
    private final CraftingContainer grid;
    private final ResultContainer result = new ResultContainer();
    private final WindowContainer windowContainer = new WindowContainer(this);
    /**
     * Mirrors slots 10..63 so layoutWindow and the click handlers can reach a window slot by its
     * 0..53 position without offsetting into slots.
     */
    private final WindowSlot[] windowSlots = new WindowSlot[54];

    /**
     * Starts at -117, the left-panel, no-scrollbar position; layoutWindow compares against it to
     * skip needless rebuilds.
     */
    private int windowX = PANEL_LEFT + 13;

    // --- Versioned sides surface ----------------------------------------------------------
    private List<SideEntry> sides = List.of();
    /**
     * Bumped on the server each time a sides payload is sent; view requests and queued scans that
     * carry an older version are dropped.
     */
    private int sidesVersion = 1;

    // --- Server-authoritative state -------------------------------------------------------
    private final @Nullable StationBlockEntity station;
    /**
     * Indexed by Direction.get3DDataValue (0..5); an entry is null when discovery found no side in
     * that direction.
     */
    private final ServerSide[] serverSides = new ServerSide[6];
    private final CacheHolder[] caches = new CacheHolder[6];
    /**
     * Direction order returned by SideDiscovery; it drives firstUsableSide, the order of sources
     * and the rebuilt sides list.
     */
    private final List<Direction> discoveryOrder = new ArrayList<>();
    private final @Nullable ServerView view;
    private final @Nullable SummaryTracker summary;
    /**
     * Consumed at the start of serverTick, which then re-runs discovery and sends the sides if
     * they changed.
     */
    private boolean rediscover;
    /**
     * Long.MIN_VALUE never equals a game time, so the first serverTick call always runs.
     */
    private long lastTick = Long.MIN_VALUE;
    /**
     * Limits handleFill to one fill per game tick.
     */
    private long lastFillTick = Long.MIN_VALUE;
    private final ViewRequests viewRequests = new ViewRequests();
    /**
     * Copy of the main-hand item at the last check; whenever the held item no longer matches it,
     * serverTick re-runs discovery.
     */
    private ItemStack accessKey = ItemStack.EMPTY;
    private @Nullable ViewScan viewScan;
    /**
     * The request a running filter scan answers; it is cleared together with viewScan.
     */
    private ViewRequests.@Nullable Pending scanningRequest;
    /**
     * Lets advanceViewScan run at most once per game tick, even though both serverTick and
     * applyViewRequest call it.
     */
    private long lastScanTick = Long.MIN_VALUE;
    /** Sorted ids of the active filter, or null when unfiltered. */
    private @Nullable int[] serverFilter;
    /**
     * Compared by identity with the recipe manager's collection; a new collection clears
     * lastRecipe and recomputes the result.
     */
    private Collection<RecipeHolder<?>> recipeSnapshot = List.of();
    /**
     * Counts ticks between summary drains; a payload is drained on every 10th tick.
     */
    private int summaryTimer;
    /**
     * Set once in removed; it stops serverTick and makes every cache lookup and guarded handler
     * report invalid.
     */
    private boolean closed;
    private SourceOrder sourceOrder = SourceOrder.PLAYER_FIRST;
    private boolean repeatCraft;
    /**
     * Recipe hint passed to StationRecipes.find and reused by remainingItems while it is still
     * registered and matches.
     */
    private @Nullable RecipeHolder<CraftingRecipe> lastRecipe;

    /** Cursor origin multiset: modification order, newest appended. */
    private final List<OriginEntry> cursorEntries = new ArrayList<>();
    /**
     * Copy of the cursor at the last reconcile, so changes made outside a tracked click can be
     * attributed to the player.
     */
    private ItemStack cursorTracked = ItemStack.EMPTY;

    /** Stacks a handler refused to take back during the current click, to return with the cursor. */
    private final List<ItemStack> refunds = new ArrayList<>();
    /**
     * True only inside the wrapped part of clicked; setWindowStack ignores writes when false, and
     * refund collects instead of returning to the inventory.
     */
    private boolean inClick;

    /** Drag mode (0=left, 1=right, 2=middle) of the current drag, -1 when idle. */
    private int dragMode = -1;

    // --- Client state ---------------------------------------------------------------------
    private final @Nullable ClientWindow clientWindow;
    /**
     * Both client fields are null on the server; the server-only fields above are null on the
     * client.
     */
    private final @Nullable ClientSummary clientSummary;
    private @Nullable int[] activeFilter;
    /** Bumped whenever the sides change client-side. */
    private int clientRevision;

    /** Client opening constructor reading the network payload. */
    public StationMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Decodes the opening data written by writeOpenData on the server and delegates to the
        // data constructor.
        this(containerId, inventory, StationOpeningData.read(buffer));
    }

    /**
     * Client constructor: the server-only parts (station, view, summary) stay null and the window
     * state comes only from the opening data.
     */
    public StationMenu(int containerId, Inventory inventory, StationOpeningData data) {
        super(ModMenus.CRAFTING_STATION.get(), containerId);
        this.clientSide = true;
        this.player = inventory.player;
        this.playerStorage = new PlayerStorage(inventory);
        this.level = inventory.player.level();
        this.pos = data.pos();
        this.pageSize = data.pageSize();
        this.allowInsert = data.allowInsert();
        this.sidesVersion = data.sidesVersion();
        this.sides = data.sides();
        var selected = data.selected();
        this.station = null;
        this.view = null;
        this.summary = null;
        this.clientWindow = new ClientWindow();
        this.clientWindow.setAllowInsert(allowInsert);
        this.clientSummary = new ClientSummary();
        // The selected side is kept only if it appears in the received sides; otherwise the window
        // starts unbound with zero slots.
        var entry = selected == null ? null : sideEntry(selected);
        this.clientWindow.initialise(entry == null ? null : selected, entry == null ? 0 : entry.slots(), pageSize);
        // A transient grid, because on the client grid contents only mirror what the server syncs
        // into the slots.
        this.grid = new TransientCraftingContainer(this, 3, 3);
        addSlots(inventory);
    }

    /** Server-side constructor for a station block entity. */
    public StationMenu(int containerId, Inventory inventory, StationBlockEntity station) {
        // Server constructor: slots are added before discovery so the window slots exist when the
        // view is first bound.
        super(ModMenus.CRAFTING_STATION.get(), containerId);
        this.clientSide = false;
        this.player = inventory.player;
        this.playerStorage = new PlayerStorage(inventory);
        this.level = station.getLevel();
        this.pos = station.getBlockPos();
        this.pageSize = JustEnoughCraftingTablesConfig.pageSize();
        this.allowInsert = JustEnoughCraftingTablesConfig.SERVER.allowInsertIntoSides.get();
        this.station = station;
        this.view = new ServerView(pageSize);
        this.summary = new SummaryTracker();
        this.clientWindow = null;
        this.clientSummary = null;
        this.grid = new StationGrid(station);
        addSlots(inventory);
        // send is false because the client receives the discovered sides inside the opening data
        // rather than as a payload.
        runDiscovery(false);
        // Attach the initial view so the opening payload sees a bound window.
        var saved = station.getSelectedSide();
        Direction initial;
        // The side saved on the block entity is reused only while it is still usable; otherwise
        // the first usable side in discovery order is taken, which may be null.
        if (saved != null && usable(serverSides[saved.get3DDataValue()])) {
            initial = saved;
        } else {
            initial = firstUsableSide();
        }
        // Binding null leaves the window empty until the client requests a side.
        view.bind(initial);
        if (initial != null) {
            // Positions the view at page 0, first 0 for the side's current slot count.
            view.setPosition(serverSides[initial.get3DDataValue()].handler().getSlots(), 0, 0);
        }
        // Registers this menu with the station until removed unregisters it.
        station.addMenu(this);
        // Computes the initial result without sending a slot packet.
        updateResult(false);
    }

    /**
     * Adds slots in the fixed index order. Window slots form a 6-wide, 9-tall grid of 18-pixel
     * cells: position 13 sits at windowX + 18, y 17 + 2*18 = 53. Inventory slots 9..35 become menu
     * slots 64..90, and hotbar slots 0..8 become 91..99.
     */
    private void addSlots(Inventory inventory) {
        addSlot(new StationResultSlot(this, inventory.player, grid, result, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new Slot(grid, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        for (int i = 0; i < 54; i++) {
            var slot = new WindowSlot(this, windowContainer, i, windowX + (i % 6) * 18, 17 + (i / 6) * 18);
            windowSlots[i] = slot;
            addSlot(slot);
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    /** Lays the 54 window slots out starting at the given x. */
    public void layoutWindow(int x) {
        // Rebuilds all 54 window slots only when the x actually changes; the slot objects
        // previously in slots and windowSlots are replaced.
        if (x == windowX) return;
        windowX = x;
        for (int i = 0; i < 54; i++) {
            var replacement = new WindowSlot(this, windowContainer, i, x + (i % 6) * 18, 17 + (i / 6) * 18);
            // Keep the original slot index so sync stays aligned; update the live container too.
            replacement.index = WINDOW_START + i;
            windowSlots[i] = replacement;
            slots.set(WINDOW_START + i, replacement);
        }
    }

    // --- Opening payload -------------------------------------------------------------------

    public StationOpeningData openingData() {
        // The selected side is whatever the view is bound to, so the client starts on the same
        // side the server attached in the constructor.
        return new StationOpeningData(pos, pageSize, allowInsert, sidesVersion, sides,
                view == null ? null : view.side());
    }

    public void writeOpenData(RegistryFriendlyByteBuf buffer) {
        openingData().write(buffer);
    }

    // --- Basic accessors ---------------------------------------------------------------------

    public boolean isClientSide() {
        return clientSide;
    }

    public BlockPos pos() {
        return pos;
    }

    public Level level() {
        return level;
    }

    public Player player() {
        return player;
    }

    public int pageSize() {
        return pageSize;
    }

    public boolean allowInsert() {
        return allowInsert;
    }

    public List<SideEntry> sides() {
        return sides;
    }

    public int sidesVersion() {
        return sidesVersion;
    }

    public @Nullable SideEntry sideEntry(Direction direction) {
        for (var entry : sides) {
            if (entry.direction() == direction) return entry;
        }
        return null;
    }

    /** Server-only: the backing block entity. */
    public StationBlockEntity station() {
        // Only the server constructor sets station, so any client call lands here.
        if (station == null) throw new IllegalStateException("No station on the client menu");
        return station;
    }

    public GridOrigins gridOrigins() {
        return station().origins();
    }

    /** The server player, or {@code null} on the client. */
    public @Nullable ServerPlayer serverPlayer() {
        // A pattern match returns null for client players and other non-server players.
        return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }

    public SourceOrder sourceOrder() {
        return sourceOrder;
    }

    public boolean repeatCraft() {
        return repeatCraft;
    }

    public CraftingContainer craftingGrid() {
        return grid;
    }

    public ItemStack resultStack() {
        return result.getItem(RESULT_SLOT);
    }

    public WindowSlot windowSlot(int index) {
        return windowSlots[index];
    }

    public @Nullable ClientWindow clientWindow() {
        return clientWindow;
    }

    public @Nullable ClientSummary clientSummary() {
        return clientSummary;
    }

    /**
     * Client snapshot revision: changes whenever the sides, the window or the summaries change, so
     * consumers can rebuild availability models only when something moved.
     */
    public int clientRevision() {
        // Folds the three counters into one int: clientRevision 2, window 5, summary 1 gives
        // (2*31+5)*31+1 = 2078. Int overflow simply wraps.
        int revision = clientRevision;
        if (clientWindow != null) revision = revision * 31 + clientWindow.revision();
        if (clientSummary != null) revision = revision * 31 + clientSummary.revision();
        return revision;
    }

    /** Client: the active filter ids, or null. */
    public @Nullable int[] activeFilter() {
        return activeFilter;
    }

    /** The side the window currently shows, on either side; null when none is shown. */
    public @Nullable Direction selectedSide() {
        // The client reports the side it displays; the server reports the bound view side, even
        // when the view is invalid.
        if (clientWindow != null) return clientWindow.displaySide();
        return view == null ? null : view.side();
    }

    // --- Unified window indirection ----------------------------------------------------------

    /** The handler backing the window: the attached usable side, or null. */
    public @Nullable ItemStorage windowHandler() {
        // On the server the view must be valid and bound, and the side usable; calling usable can
        // itself drop the side and set rediscover when access is lost.
        if (clientSide) return clientWindow.handler();
        if (view != null && view.valid() && view.side() != null) {
            var side = serverSides[view.side().get3DDataValue()];
            if (!usable(side)) return null;
            return side.handler();
        }
        return null;
    }

    /**
     * Maps a window position to a real source slot, or -1. While a filter scan runs no slot is
     * active; with a filter, slots whose item id is not in the filter are inactive.
     */
    public int windowIndex(int position) {
        // Server path: -1 without a handler or during a scan; otherwise the view maps the position
        // into the source. With a filter, the slot's item id is looked up in the sorted
        // serverFilter: for filter [3, 8, 12], id 8 is found and kept, while id 5 gives a negative
        // search result and -1.
        if (clientSide) {
            return clientWindow.active(position) ? position : -1;
        }
        var handler = windowHandler();
        if (handler == null) return -1;
        if (viewScan != null) return -1;
        int result = view.realIndex(position, handler.getSlots());
        if (result >= 0 && serverFilter != null) {
            int id = summary.idOf(handler.getStackInSlot(result));
            if (Arrays.binarySearch(serverFilter, id) < 0) return -1;
        }
        return result;
    }

    public boolean isWindowSlotActive(int position) {
        return clientSide ? clientWindow.active(position) : windowIndex(position) >= 0;
    }

    /**
     * Applies the stack the window slot should hold to the real source slot. Server-side this only
     * acts during a click: a shrink extracts the difference, a growth is inserted when insertion is
     * allowed, and anything the source does not take is refunded.
     */
    public void setWindowStack(WindowSlot slot, ItemStack stack) {
        // The client only stores the predicted stack in its window mirror.
        if (clientSide) {
            clientWindow.setStack(slot.position(), stack);
            return;
        }
        // Writes outside a click are ignored, so only player clicks change the source through this
        // path.
        if (!inClick) return;
        var handler = windowHandler();
        int index = windowIndex(slot.position());
        // With nothing behind the position, the whole stack the slot was meant to take goes back
        // to the player.
        if (handler == null || index < 0) {
            refund(stack);
            return;
        }
        // Copied so later extractions cannot change the count used for the difference.
        var current = handler.getStackInSlot(index).copy();
        if (stack.isEmpty()) {
            if (!current.isEmpty()) extractFully(handler, index, current.getCount());
        } else if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) {
            refund(stack);
        } else {
            // Applies only the change in count. Current 10 and new 16 inserts 6, and any part
            // insertItem returns is refunded (or all 6 when insertion is off or the item is
            // invalid). Current 10 and new 4 extracts 6.
            int difference = stack.getCount() - current.getCount();
            if (difference > 0) {
                if (allowInsert && handler.isItemValid(index, stack)) {
                    refund(handler.insertItem(index, stack.copyWithCount(difference), false));
                } else {
                    refund(stack.copyWithCount(difference));
                }
            } else if (difference < 0) {
                extractFully(handler, index, -difference);
            }
        }
        onWindowModified();
    }

    /**
     * Loops because one extractItem call may return fewer items than asked; an empty result ends
     * the loop so a source that gives nothing cannot spin it. The extracted stacks are not kept.
     */
    private static void extractFully(ItemStorage handler, int index, int count) {
        int left = count;
        while (left > 0) {
            var extracted = handler.extractItem(index, left, false);
            if (extracted.isEmpty()) break;
            left -= extracted.getCount();
        }
    }

    /**
     * Returns items the source refused: during a click they are collected and handed back after
     * it, otherwise they go to the player inventory.
     */
    private void refund(ItemStack stack) {
        // During a click refunds are queued for applyRefunds; outside one they go straight to the
        // player inventory.
        if (stack.isEmpty()) return;
        if (inClick) {
            refunds.add(stack.copy());
        } else {
            player.getInventory().placeItemBackInInventory(stack.copy(), Prediction.SERVER_ONLY);
        }
    }

    /** Server-side: marks the side shown in the window as modified. */
    public void onWindowModified() {
        // Only the server with a bound view side marks anything.
        if (clientSide || view == null || view.side() == null) return;
        markSideModified(view.side());
    }

    /** Marks a side's block entity changed and flags the side for a block update. */
    public void markSideModified(Direction direction) {
        // Sides that are missing or invalid are skipped; the modified flag is turned into a block
        // update by serverTick.
        var side = serverSides[direction.get3DDataValue()];
        if (side == null || side.invalid()) return;
        side.blockEntity().setChanged();
        side.markModified();
    }

    /** Opens an item-write batch on the backing block entity for the duration of a grid mutation. */
    public void beginGridBatch() {
        // Both batch calls do nothing on the client, where station is null.
        if (station != null) station.beginBatch();
    }

    public void endGridBatch() {
        if (station != null) station.endBatch();
    }

    // --- Server-side source management -------------------------------------------------------

    /** True when a side is present, usable, not hidden and the player may access it. */
    private boolean usable(@Nullable ServerSide side) {
        // Besides the side's own state, hidden sides count as unusable. A failed access check also
        // invalidates the side and schedules rediscovery, so one call can change menu state.
        if (side == null || !side.usable() || (station != null && station.isHidden(side.direction()))) return false;
        if (!StationAccess.allowed(player, pos, side.blockEntity())) {
            // Access lost: drop the side and rediscover on the next tick.
            side.invalidate();
            rediscover = true;
            return false;
        }
        return true;
    }

    /** Requests that discovery re-run on the next server tick. */
    public void requestRediscovery() {
        rediscover = true;
    }

    /**
     * Returns null when no discovered side is usable.
     */
    private @Nullable Direction firstUsableSide() {
        for (var direction : discoveryOrder) {
            if (usable(serverSides[direction.get3DDataValue()])) return direction;
        }
        return null;
    }

    /**
     * Per-side storage lookup cache, holding the raw handler and its access-guarded wrapper. It is
     * replaced when the query context changes.
     */
    private final class CacheHolder {
        /**
         * lookup is the platform lookup; active goes false when the holder is replaced or the menu
         * closes, which the lookup's validity supplier reads. valid is cleared by the invalidation
         * callback and set again by queryHandler. raw and guarded are rebuilt only when the raw
         * handler changes.
         */
        private final StorageLookup cache;
        private final @Nullable Direction context;
        private boolean active = true;
        private ItemStorage raw;
        private ItemStorage guarded;
        private boolean valid;

        private CacheHolder(ServerLevel level, Direction direction, BlockPos targetPos, @Nullable Direction context) {
            this.context = context;
            // The two suppliers give the lookup its liveness test and the callback that marks this
            // direction for rediscovery.
            this.cache = new StorageLookup(level, targetPos, context,
                    () -> active && !closed,
                    () -> onCapabilityInvalidated(direction));
        }
    }

    /** Sends station payloads. */
    @FunctionalInterface
    public interface PayloadSender {
        /**
         * Lets client code hand payloads to the menu's request methods without the menu choosing a
         * network path.
         */
        void send(CustomPacketPayload payload);
    }

    /**
     * Invalidation callback from the lookup: it clears the holder, invalidates the side and
     * schedules rediscovery for the next tick.
     */
    private void onCapabilityInvalidated(Direction direction) {
        var holder = caches[direction.get3DDataValue()];
        if (holder != null) holder.valid = false;
        var side = serverSides[direction.get3DDataValue()];
        if (side != null) side.invalidate();
        rediscover = true;
    }

    /**
     * Lookup passed to SideDiscovery; it returns null on a client level. A holder is replaced when
     * the query context differs, and the old one is deactivated so its lookup reports invalid. The
     * guarded wrapper is rebuilt only when the raw handler changes, so repeated calls keep
     * returning the same wrapper instance, which runDiscovery compares by identity.
     */
    private @Nullable ItemStorage queryHandler(Direction direction, BlockPos targetPos, @Nullable Direction context) {
        if (!(level instanceof ServerLevel serverLevel)) return null;
        int index = direction.get3DDataValue();
        var holder = caches[index];
        if (holder == null || holder.context != context) {
            if (holder != null) holder.active = false;
            holder = new CacheHolder(serverLevel, direction, targetPos, context);
            caches[index] = holder;
        }
        var raw = holder.cache.get();
        holder.valid = true;
        if (raw != holder.raw) {
            holder.raw = raw;
            // The block entity at the target when the wrapper is built; the guard rejects
            // operations once a different one occupies the position.
            var targetEntity = level.getBlockEntity(targetPos);
            // holder is reassigned above, so the lambda captures this effectively final copy
            // instead.
            var h = holder;
            holder.guarded = raw == null ? null : new AccessItemHandler(raw, () ->
                    h.active
                            && h.valid
                            && !closed
                            && stillValid(player)
                            && !station().isHidden(direction)
                            // Still the same block entity as when the wrapper was made.
                            && level.getBlockEntity(targetPos) == targetEntity
                            // Access is re-checked on every operation.
                            && StationAccess.allowed(player, pos, targetEntity, true)
                            && h.cache.isValid());
        }
        return holder.guarded;
    }

    /**
     * Rebuilds serverSides from a fresh discovery, compares it with the previous result, carries
     * pending modified flags across, rebinds summaries and, when send is true and anything
     * changed, bumps sidesVersion and sends the new sides.
     */
    private void runDiscovery(boolean send) {
        if (station == null || !(level instanceof ServerLevel serverLevel)) return;
        var discovered = SideDiscovery.discover(serverLevel, pos, player, station, this::queryHandler);
        var next = new ServerSide[6];
        var order = new ArrayList<Direction>();
        for (var sideData : discovered) {
            next[sideData.direction().get3DDataValue()] = sideData;
            order.add(sideData.direction());
        }
        // A change means a different side count, or any direction gaining or losing a side,
        // swapping handler instance, or getting an entry that is not sameAs the old one.
        boolean changed = order.size() != discoveryOrder.size();
        for (int i = 0; i < 6 && !changed; i++) {
            var before = serverSides[i];
            var after = next[i];
            if ((before == null) != (after == null)) changed = true;
            else if (before != null && (before.handler() != after.handler() || !before.entry().sameAs(after.entry()))) {
                changed = true;
            }
        }
        boolean viewReset = false;
        // The viewed side is reset when it disappears, becomes unusable, or its handler instance
        // changes. viewReset is reported only if the view was still valid, while invalidate runs
        // either way.
        if (view != null && view.side() != null) {
            int viewIndex = view.side().get3DDataValue();
            var before = serverSides[viewIndex];
            var after = next[viewIndex];
            if (after == null || !after.usable() || before == null || before.handler() != after.handler()) {
                if (view.valid()) viewReset = true;
                view.invalidate();
            }
        }
        for (int i = 0; i < 6; i++) {
            var before = serverSides[i];
            var after = next[i];
            // Preserve pending modification flags for unchanged wrappers.
            if (before != null && after != null && before.handler() == after.handler() && before.takeModified()) {
                after.markModified();
            }
            serverSides[i] = after;
            // Summaries track only usable sides; others are unbound with null.
            if (summary != null) summary.bind(Direction.from3DDataValue(i), after == null || !after.usable() ? null : after.handler());
        }
        discoveryOrder.clear();
        discoveryOrder.addAll(order);
        var sidesData = new ArrayList<SideEntry>();
        for (var sideData : discovered) sidesData.add(sideData.entry());
        sides = List.copyOf(sidesData);
        // Version and payload go out only on a real change; the suggested selection is the view
        // side while valid, otherwise the first usable side.
        if ((changed || viewReset) && send) {
            sidesVersion++;
            var selected = view == null || !view.valid() ? firstUsableSide() : view.side();
            send(new SidesPayload(containerId, sidesVersion, sides, Optional.ofNullable(selected), viewReset));
        }
    }

    private void send(CustomPacketPayload payload) {
        // Sends only to a connected server player that can receive the payload; other cases are
        // skipped without error.
        if (player instanceof ServerPlayer serverPlayer
                && serverPlayer.connection != null
                && Platform.canSend(serverPlayer, payload)) {
            Platform.send(serverPlayer, payload);
        }
    }

    @Override
    public void broadcastChanges() {
        // Nothing is broadcast while a storage transaction is open.
        if (!clientSide && StorageTransaction.isOpen()) return;
        // The game calls broadcastChanges for the open menu every server tick; serverTick is
        // guarded by lastTick, so extra calls in the same tick, such as the one in handleFill,
        // only sync slots.
        if (!clientSide && !closed) serverTick();
        super.broadcastChanges();
    }

    private void serverTick() {
        long now = level.getGameTime();
        // The first call in a tick does the work; later calls in that tick return here.
        if (now == lastTick) return;
        lastTick = now;
        if (rediscover) {
            rediscover = false;
            runDiscovery(true);
        }
        // A changed held item re-runs discovery and sends sides if they differ.
        if (!ItemStack.matches(accessKey, player.getMainHandItem())) {
            accessKey = player.getMainHandItem().copy();
            runDiscovery(true);
        }
        var recipes = ((ServerLevel) level).getServer().getRecipeManager().getRecipes();
        // Identity check: a reloaded recipe set arrives as a new collection.
        if (recipeSnapshot != recipes) {
            recipeSnapshot = recipes;
            lastRecipe = null;
            updateResult(true);
        }
        // A queued request is cleared once ready, but applied only if its sides version is still
        // current; stale requests are dropped.
        var pending = viewRequests.pending();
        if (pending != null
                && viewRequests.ready(now, rebuildsView(pending.request()), minTicksBetweenViewRebuilds())) {
            viewRequests.clear();
            if (pending.version() == sidesVersion) applyViewRequest(pending.id(), pending.request(), now);
        }
        advanceViewScan(now);
        // Refresh side entries whose slot count changed and resend the sides when any did.
        boolean countsChanged = false;
        boolean viewCountChanged = false;
        // Sides whose handler now reports a different slot count get a new entry; if the viewed
        // side is among them, the window is re-clamped below.
        for (var direction : discoveryOrder) {
            var side = serverSides[direction.get3DDataValue()];
            if (side == null || side.invalid()) continue;
            int slots = side.handler().getSlots();
            if (slots != side.entry().slots()) {
                side.setEntry(side.entry().withSlots(slots));
                countsChanged = true;
                if (view != null && view.valid() && view.side() == direction) viewCountChanged = true;
            }
        }
        if (countsChanged) {
            var rebuilt = new ArrayList<SideEntry>();
            // Rebuilt in discovery order so the client sees the same order as in the last sides
            // payload.
            for (var direction : discoveryOrder) rebuilt.add(serverSides[direction.get3DDataValue()].entry());
            sides = List.copyOf(rebuilt);
            sidesVersion++;
            // viewReset is false: the viewed side stays the same, only its size changed.
            send(new SidesPayload(containerId, sidesVersion, sides, Optional.ofNullable(view == null ? null : view.side()), false));
        }
        if (viewCountChanged) {
            // Re-clamp the view position to the new slot count and resend the window.
            var handler = windowHandler();
            // Keeps the current page and first index; setPosition clamps them to the new slot
            // count.
            view.setPosition(handler == null ? 0 : handler.getSlots(), view.page(), view.first());
            // Request id 0 marks a server push; client requests always use ids above 0, as
            // handleViewRequest rejects others.
            sendViewState(0);
        }
        if (summary != null) {
            for (var direction : discoveryOrder) {
                var side = serverSides[direction.get3DDataValue()];
                // Unusable sides are unbound every tick so summaries stop counting them.
                if (!usable(side)) summary.bind(direction, null);
            }
            summary.tick(JustEnoughCraftingTablesConfig.SERVER.scanBudget.get(),
                    JustEnoughCraftingTablesConfig.SERVER.maxSummaryEntries.get());
            // Every 10th tick the collected summary changes are drained; a null payload means
            // nothing is sent.
            if (++summaryTimer >= 10) {
                summaryTimer = 0;
                var payload = summary.drain(containerId);
                if (payload != null) send(payload);
            }
        }
        // Send a block update for each side modified through the menu.
        for (var side : serverSides) {
            // takeModified clears the flag, so each modification produces one block update.
            if (side != null && side.takeModified() && !side.invalid()) {
                var state = level.getBlockState(side.pos());
                level.sendBlockUpdated(side.pos(), state, state, 3);
            }
        }
    }

    // --- Window state delivery ----------------------------------------------------------------

    /** Builds and sends the window state payload for the current view. */
    public void sendViewState(int requestId) {
        // Collects per-position backing indexes (-1 when inactive) and the current slot stacks,
        // sends them with the paging info, then records those stacks as the client's known state
        // so vanilla slot sync does not send them again.
        if (view == null) return;
        var handler = windowHandler();
        int rawLength = handler == null ? 0 : handler.getSlots();
        int length = handler == null ? 0 : view.length(rawLength);
        int pages = ServerView.pages(length, pageSize);
        var backingIndexes = new int[54];
        var stacks = new ArrayList<ItemStack>(54);
        for (int i = 0; i < 54; i++) {
            backingIndexes[i] = windowIndex(i);
            stacks.add(windowSlots[i].getItem());
        }
        // The side is reported as empty whenever there is no handler, even if the view is still
        // bound to a side.
        var definedSide = handler == null ? null : view.side();
        var info = new ViewStatePayload.Info(Optional.ofNullable(definedSide), length, pages, view.page(), view.first(), view.filtered());
        send(new ViewStatePayload(containerId, requestId, info, backingIndexes, stacks));
        for (int i = 0; i < 54; i++) this.setRemoteSlot(WINDOW_START + i, stacks.get(i));
    }

    /**
     * Server only: handles a client view request. It is applied at once when nothing is pending
     * and the rebuild interval allows it, otherwise it is queued.
     */
    public void handleViewRequest(int requestId, int version, ViewPayload.Request request) {
        // Requests from the client menu, from an older sides version, or with a non-positive id
        // are ignored.
        if (clientSide || view == null || version != sidesVersion) return;
        long now = level.getGameTime();
        if (requestId <= 0) return;
        // Applied immediately only when nothing is queued and the rate limit allows; otherwise it
        // waits in viewRequests for serverTick.
        if (viewRequests.pending() == null
                && viewRequests.ready(now, rebuildsView(request), minTicksBetweenViewRebuilds())) {
            applyViewRequest(requestId, request, now);
        } else {
            viewRequests.offer(requestId, version, request);
        }
    }

    private static int minTicksBetweenViewRebuilds() {
        // Clamps the configured interval to 1..100 ticks: 0 becomes 1, 250 becomes 100.
        return Math.max(1, Math.min(100, JustEnoughCraftingTablesConfig.SERVER.minTicksBetweenViewRebuilds.get()));
    }

    /**
     * Decides whether a request counts against the rebuild rate limit. Unusable targets never do.
     * Toggling the filter on or off, or setting rebuild, always does. A filtered request also does
     * when it changes side or the view is invalid. Paging inside the same view does not.
     */
    private boolean rebuildsView(ViewPayload.Request request) {
        var side = request.side().orElse(null);
        var target = side == null ? null : serverSides[side.get3DDataValue()];
        if (!usable(target)) return false;
        if (request.filter().isPresent() != view.filtered() || request.rebuild()) return true;
        return request.filter().isPresent() && (side != view.side() || !view.valid());
    }

    private void applyViewRequest(int requestId, ViewPayload.Request request, long now) {
        // Recorded before bind changes the view, so rebuildsView compares the request with the old
        // view state.
        viewRequests.applied(now, rebuildsView(request));
        // Any scan in progress is abandoned by a newer request.
        viewScan = null;
        scanningRequest = null;
        var side = request.side().orElse(null);
        var target = side == null ? null : serverSides[side.get3DDataValue()];
        if (!usable(target)) side = null;
        if (side == null) {
            view.bind(null);
            view.setUnfiltered();
            serverFilter = null;
        } else {
            boolean sideChanged = side != view.side() || !view.valid();
            boolean filterChanged = request.filter().isPresent() != view.filtered() || request.rebuild();
            view.bind(side);
            if (request.filter().isPresent()) {
                // A filtered request on the same valid side with the same filter presence and no
                // rebuild flag keeps the current filtered indexes and only moves the position.
                if (sideChanged || filterChanged) {
                    // Cloned so the request's array is not reordered; sorting enables the binary
                    // search in windowIndex.
                    serverFilter = request.filter().get().clone();
                    Arrays.sort(serverFilter);
                    viewScan = new ViewScan(target.handler(), serverFilter);
                    scanningRequest = new ViewRequests.Pending(requestId, sidesVersion, request);
                    // One advance runs right away so a small side can finish this tick; the view
                    // state is sent only when the scan completes, so nothing is sent here.
                    advanceViewScan(now);
                    return;
                }
            } else if (view.filtered() || sideChanged) {
                view.setUnfiltered();
                serverFilter = null;
            }
            // setPosition clamps page and first to the side's slot count; the chosen side is saved
            // on the station for the next opening.
            view.setPosition(target.handler().getSlots(), request.page(), request.first());
            station().setSelectedSide(side);
        }
        sendViewState(requestId);
    }

    private void advanceViewScan(long now) {
        // Runs once per tick and only while a scan and its request exist.
        if (viewScan == null || scanningRequest == null || lastScanTick == now) return;
        lastScanTick = now;
        var target = view.side() == null ? null : serverSides[view.side().get3DDataValue()];
        // A side that became unusable or a newer sides version cancels the scan and invalidates
        // the view without sending a state.
        if (!usable(target) || scanningRequest.version() != sidesVersion) {
            viewScan = null;
            scanningRequest = null;
            view.invalidate();
            return;
        }
        // Each call scans up to the configured budget and returns true once the whole side has
        // been covered.
        if (viewScan.advance(summary, JustEnoughCraftingTablesConfig.SERVER.scanBudget.get())) {
            // Filtered indexes are published only when the whole scan completes.
            var request = scanningRequest;
            view.setFiltered(viewScan.indexes());
            viewScan = null;
            scanningRequest = null;
            view.setPosition(target.handler().getSlots(), request.request().page(), request.request().first());
            station().setSelectedSide(view.side());
            sendViewState(request.id());
        }
    }

    /** Server only: fills the grid from a fill request, at most once per tick. */
    public void handleFill(FillRecipePayload payload) {
        // Ignored on the client, for spectators and for players who no longer have valid access.
        if (clientSide || station == null || player.isSpectator() || !stillValid(player)) return;
        long now = level.getGameTime();
        if (now == lastFillTick) return;
        lastFillTick = now;
        // Sets are clamped to 0..64. Templates are padded to 9 entries of count 1, so a payload
        // with 4 templates leaves grid cells 4..8 empty.
        int sets = Math.max(0, Math.min(64, payload.sets()));
        var templates = new ArrayList<ItemStack>(9);
        for (int i = 0; i < 9; i++) {
            var template = i < payload.templates().size() ? payload.templates().get(i) : ItemStack.EMPTY;
            templates.add(template.isEmpty() ? ItemStack.EMPTY : template.copyWithCount(1));
        }
        var result = StationOperations.fill(this, templates, sets);
        // Only the two shortfall outcomes produce an overlay message; any other result is silent.
        if (result == StationOperations.FillResult.NOT_ENOUGH) {
            player.sendOverlayMessage(Component.translatable("justenoughcraftingtables.fill.not_enough"));
        } else if (result == StationOperations.FillResult.NO_ROOM) {
            player.sendOverlayMessage(Component.translatable("justenoughcraftingtables.fill.no_room"));
        }
        // Syncs the changed slots to the client right away instead of waiting for the next tick.
        broadcastChanges();
    }

    // --- Item sources --------------------------------------------------------------------------

    /**
     * Active item sources for pulls: the side shown in the window first, then the other usable
     * sides in discovery order, with the player inventory before or after them depending on the
     * order. Hidden sides are excluded.
     */
    public List<Source> sources(SourceOrder order) {
        // The viewed side leads, but only while the view is valid; the remaining usable sides
        // follow in discovery order, skipping the viewed one. The player sources are then put
        // before or after all of them.
        var sideSources = new ArrayList<Source>();
        var selected = view != null && view.valid() ? view.side() : null;
        if (selected != null) {
            var main = serverSides[selected.get3DDataValue()];
            if (usable(main)) sideSources.add(new Source(Origin.of(selected), main.handler()));
        }
        for (var direction : discoveryOrder) {
            if (direction == selected) continue;
            var side = serverSides[direction.get3DDataValue()];
            if (usable(side)) sideSources.add(new Source(Origin.of(direction), side.handler()));
        }
        var out = new ArrayList<Source>();
        if (order == SourceOrder.PLAYER_FIRST) {
            out.addAll(playerStorage.sources());
            out.addAll(sideSources);
        } else {
            out.addAll(sideSources);
            out.addAll(playerStorage.sources());
        }
        return out;
    }

    public ItemStorage playerInventoryHandler() {
        return playerStorage.handler();
    }

    /** Insert handler for a side, honouring insert permission and hiding. */
    public @Nullable ItemStorage storeTarget(@Nullable Direction direction) {
        // Null when insertion is disabled, no direction is given, or the side is not usable.
        if (direction == null || !allowInsert) return null;
        var side = serverSides[direction.get3DDataValue()];
        if (!usable(side)) return null;
        return side.handler();
    }

    /** Moves as much of the stack as fits into the player inventory; the rest stays in the stack. */
    public void moveToPlayerInventory(ItemStack stack) {
        // Searches menu slots 64..99 front to back, which covers both the main inventory and the
        // hotbar.
        moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, false);
    }

    /** Recomputes the result after a grid change and sends it to the client. */
    public void onGridChanged() {
        updateResult(true);
    }

    @Override
    public void slotsChanged(Container container) {
        // Vanilla calls this when a slot's container changes; only the open server menu recomputes
        // and sends the result.
        if (!clientSide && !closed) updateResult(true);
    }

    private ItemStack computeResult(ServerPlayer serverPlayer, boolean remember) {
        // Finds the recipe with lastRecipe as a hint, applies the limited-crafting rule, assembles
        // the output, and blanks any item whose feature is disabled. With remember set, it also
        // updates lastRecipe and the recipe the result container records.
        var input = grid.asCraftInput();
        var recipe = StationRecipes.find(this, serverPlayer, input, level, lastRecipe);
        if (recipe.isEmpty()) {
            if (remember) result.setRecipeUsed(null);
            return ItemStack.EMPTY;
        }
        var holder = recipe.get();
        if (remember) lastRecipe = holder;
        // Special recipes always pass; others need the limited-crafting rule off or the recipe
        // unlocked in the player's book.
        boolean usable = holder.value().isSpecial()
                || !serverPlayer.level().getGameRules().get(GameRules.LIMITED_CRAFTING)
                || serverPlayer.getRecipeBook().contains(holder.id());
        if (!usable) return ItemStack.EMPTY;
        if (remember) result.setRecipeUsed(holder);
        ItemStack stack = holder.value().assemble(input);
        return stack.isItemEnabled(level.enabledFeatures()) ? stack : ItemStack.EMPTY;
    }

    /** Recomputes the result display from the grid. */
    public void updateResult(boolean sendToClient) {
        // Only the server computes results; the client gets the result from the slot packet.
        if (clientSide || !(player instanceof ServerPlayer serverPlayer)) return;
        var stack = computeResult(serverPlayer, true);
        result.setItem(RESULT_SLOT, stack);
        if (sendToClient) {
            // The remote copy is set first so broadcastChanges does not resend the same stack;
            // incrementStateId keeps the client's state id in step with the packet.
            this.setRemoteSlot(RESULT_SLOT, stack);
            serverPlayer.connection.send(
                    new ClientboundContainerSetSlotPacket(
                            containerId, incrementStateId(), RESULT_SLOT, stack));
        }
    }

    /**
     * Server-only validation before a result take: recomputes the result and, on a mismatch with
     * the displayed one, updates the display and rejects the take.
     */
    public boolean verifyResult() {
        // The client never blocks a take; the server decides.
        if (clientSide || !(player instanceof ServerPlayer serverPlayer)) return true;
        // Recomputing with remember=true also refreshes lastRecipe and the result container's
        // recorded recipe.
        var expected = computeResult(serverPlayer, true);
        // matches compares item, components and count, so a changed count also counts as a
        // mismatch.
        if (ItemStack.matches(expected, result.getItem(RESULT_SLOT))) return true;
        updateResult(true);
        return false;
    }

    /**
     * Remaining items for the grid: from the remembered recipe while it is still registered and
     * matches, otherwise from a recipe lookup, otherwise the default reminder.
     */
    public NonNullList<ItemStack> remainingItems(CraftingInput input) {
        // The remembered holder is reused only if the recipe manager still returns that very
        // instance for its id and it matches the input; otherwise a fresh lookup decides, and
        // without any recipe the default reminder is used.
        var remembered = lastRecipe;
        if (remembered != null
                && ((ServerLevel) level).getServer().getRecipeManager().byKey(remembered.id()).orElse(null) == remembered
                && remembered.value().matches(input, level)) {
            return remembered.value().getRemainingItems(input);
        }
        return ((ServerLevel) level).getServer().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(holder -> holder.value().getRemainingItems(input))
                .orElseGet(() -> CraftingRecipe.defaultCraftingReminder(input));
    }

    // --- Vanilla container contract --------------------------------------------------------

    @Override
    public boolean stillValid(Player player) {
        // The client always reports valid. The server requires a live station, the same level,
        // that exact block entity at pos, a station block, and the player within block interaction
        // range extended by 4.0.
        if (clientSide) return true;
        if (station == null || station.isRemoved()) return false;
        if (player.level() != level || level.getBlockEntity(pos) != station) return false;
        return StationBlocks.isStation(level.getBlockState(pos))
                && player.isWithinBlockInteractionRange(pos, 4.0);
    }

    @Override
    public void removed(Player player) {
        // Runs once per menu: closing unregisters from the station, saves the viewed side when the
        // view is valid, deactivates every cache holder so the guarded wrappers refuse further
        // operations, and drops cursor origins.
        super.removed(player);
        if (clientSide || station == null || closed) return;
        closed = true;
        station.removeMenu(this);
        if (view != null && view.valid() && view.side() != null) {
            station.setSelectedSide(view.side());
        }
        for (var holder : caches) {
            if (holder != null) holder.active = false;
        }
        cursorEntries.clear();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Buttons are ignored on the client, for spectators, and once the menu is no longer valid.
        if (clientSide || station == null || player.isSpectator() || !stillValid(player)) return false;
        switch (id) {
            case BUTTON_CLEAR -> StationOperations.clear(this);
            case BUTTON_STORE -> {
                // The leftover count is what store could place nowhere; only a positive count
                // produces a message.
                int leftover = StationOperations.store(this);
                if (leftover > 0) {
                    player.sendOverlayMessage(StationOperations.nowhereMessage(leftover));
                }
            }
            case BUTTON_REPEAT_OFF -> repeatCraft = false;
            case BUTTON_REPEAT_ON -> repeatCraft = true;
            case BUTTON_ORDER_PLAYER -> sourceOrder = SourceOrder.PLAYER_FIRST;
            case BUTTON_ORDER_CONNECTED -> sourceOrder = SourceOrder.CONNECTED_FIRST;
            default -> {
                // Ids 12..17 map to direction data values 0..5, so id 14 toggles the side with
                // data value 2. Hiding the viewed side invalidates the view.
                if (id >= BUTTON_HIDE_FIRST && id < BUTTON_HIDE_FIRST + 6) {
                    var direction = Direction.from3DDataValue(id - BUTTON_HIDE_FIRST);
                    station.toggleHidden(direction);
                    if (station.isHidden(direction) && view != null && view.side() == direction) {
                        view.invalidate();
                    }
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    // --- Drag and click ----------------------------------------------------------------------

    /** Double-click collection skips the result slot and inactive window slots. */
    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // The result slot never takes part, and window slots take part only while active.
        if (slot.index == RESULT_SLOT) return false;
        if (slot instanceof WindowSlot windowSlot) return windowSlot.isActive();
        return super.canTakeItemForPickAll(stack, slot);
    }

    /**
     * Drags may not target the result, inactive window slots, or full window stacks; all other
     * slots accept.
     */
    public boolean canDragTo(Slot slot) {
        if (slot.index == RESULT_SLOT) return false;
        if (slot instanceof WindowSlot windowSlot) {
            if (!windowSlot.isActive()) return false;
            var stack = windowSlot.getItem();
            return stack.isEmpty() || stack.getCount() < stack.getMaxStackSize();
        }
        return true;
    }

    /** Accepts only in-range slot ids and buttons that fit the click type. */
    private boolean validClick(int slotId, int button, ContainerInput type) {
        // -999 (a click outside the menu) and -1 pass; other ids must index a slot. For
        // QUICK_CRAFT, the low two bits are the phase and the next two the mode, so 10 is mode 2
        // phase 2, and button 5 is mode 1 phase 1, which must name a real slot.
        if (slotId != -999 && slotId != -1 && (slotId < 0 || slotId >= slots.size())) return false;
        return switch (type) {
            case PICKUP, QUICK_MOVE, THROW, PICKUP_ALL -> button == 0 || button == 1;
            case SWAP -> (button >= 0 && button < 9) || button == Inventory.SLOT_OFFHAND;
            case CLONE -> button == 2;
            case QUICK_CRAFT -> button >= 0
                    && button <= 10
                    && (button & 3) <= 2
                    && ((button & 3) != 1 || slotId >= 0);
        };
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // A rejected click also ends any drag in progress, on both sides.
        if (!validClick(slotId, button, clickType)) {
            dragMode = -1;
            resetQuickCraft();
            return;
        }
        // Tracks the drag mode across phases: start records it, and a continue or end with another
        // mode aborts the drag.
        if (clickType == ContainerInput.QUICK_CRAFT) {
            int phase = button & 3; // 0 start, 1 continue, 2 end
            int mode = button >> 2 & 3; // 0 left, 1 right, 2 middle
            if (phase == 0) {
                dragMode = mode;
            } else if (mode != dragMode) {
                // A changed drag mode is not a valid state progression.
                dragMode = -1;
                resetQuickCraft();
                return;
            } else if (phase == 2) {
                dragMode = -1;
            }
        } else {
            dragMode = -1;
        }
        // The client predicts window pickups and swaps itself and leaves all other clicks to
        // vanilla.
        if (clientSide) {
            if (!windowClick(slotId, button, clickType, player)) {
                super.clicked(slotId, button, clickType, player);
            }
            return;
        }
        if (player.isSpectator() || !stillValid(player)) return;
        // Reconciling first attributes any cursor change made outside a tracked click to the
        // player.
        reconcileCursor();
        // Result-slot clicks skip the click flow; a shift-click with button 0 or 1 repeats crafts
        // when repeat crafting is on.
        if (slotId == RESULT_SLOT && clickType != ContainerInput.QUICK_CRAFT) {
            if (clickType == ContainerInput.QUICK_MOVE && repeatCraft && (button == 0 || button == 1)) {
                repeatCraftClick(player);
            } else {
                super.clicked(slotId, button, clickType, player);
            }
            reconcileCursor();
            return;
        }
        // The snapshot is taken before anything moves. In finally, inClick is cleared and refunds
        // are put on the cursor before flow.apply compares the state, so refunded items are
        // counted; the batch closes last.
        var flow = ClickFlow.capture(this);
        beginGridBatch();
        inClick = true;
        try {
            if (!windowClick(slotId, button, clickType, player)) {
                super.clicked(slotId, button, clickType, player);
            }
        } finally {
            inClick = false;
            applyRefunds();
            flow.apply(this);
            endGridBatch();
        }
    }

    /**
     * The list is copied and cleared before processing, so nothing is refunded twice. Each refund
     * becomes the cursor if it is empty, grows a matching cursor, or else goes to the player
     * inventory.
     */
    private void applyRefunds() {
        if (refunds.isEmpty()) return;
        var pending = new ArrayList<>(refunds);
        refunds.clear();
        for (var stack : pending) {
            var carried = getCarried();
            if (carried.isEmpty()) setCarried(stack);
            else if (ItemStack.isSameItemSameComponents(carried, stack)) carried.grow(stack.getCount());
            else player.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Only pickups with button 0 or 1 and number-key swaps on window slots are handled here;
     * everything else falls back to vanilla, whose slot writes reach setWindowStack.
     */
    private boolean windowClick(int slotId, int button, ContainerInput clickType, Player player) {
        if (slotId < WINDOW_START || slotId >= WINDOW_END) return false;
        var slot = windowSlots[slotId - WINDOW_START];
        if (clickType == ContainerInput.PICKUP && (button == 0 || button == 1)) {
            windowPickup(slot, button, player);
            return true;
        }
        if (clickType == ContainerInput.SWAP && (button >= 0 && button < 9 || button == Inventory.SLOT_OFFHAND)) {
            windowSwap(slot, button, player);
            return true;
        }
        return false;
    }

    /** Window pickup acting directly on the source slot behind the clicked position. */
    void windowPickup(WindowSlot slot, int button, Player player) {
        // With an empty cursor, left click takes the whole source stack and right click half
        // rounded up (7 gives 3 + 1 = 4), capped at one max stack, so a source slot holding 100
        // yields 64.
        var handler = windowHandler();
        int index = slot.realIndex();
        if (handler == null || index < 0) return;
        var carried = getCarried();
        var slotStack = handler.getStackInSlot(index);
        if (carried.isEmpty()) {
            if (slotStack.isEmpty() || !slot.mayPickup(player)) return;
            int amount = button == 0 ? slotStack.getCount() : slotStack.getCount() / 2 + slotStack.getCount() % 2;
            amount = Math.min(amount, slotStack.getMaxStackSize());
            var extracted = handler.extractItem(index, amount, false);
            if (!extracted.isEmpty()) {
                setCarried(extracted);
                slot.onTake(player, extracted);
            }
            return;
        }
        // Left click places the whole cursor, right click one item; safeInsert returns what stays
        // on the cursor.
        if (slot.mayPlace(carried)) {
            int amount = button == 0 ? carried.getCount() : 1;
            setCarried(slot.safeInsert(carried, amount));
            return;
        }
        // Cursor can't be placed: top it up from a matching slot stack.
        if (!slotStack.isEmpty() && ItemStack.isSameItemSameComponents(slotStack, carried) && slot.mayPickup(player)) {
            int space = carried.getMaxStackSize() - carried.getCount();
            if (space > 0) {
                var extracted = handler.extractItem(index, Math.min(space, slotStack.getMaxStackSize()), false);
                if (!extracted.isEmpty()) {
                    carried.grow(extracted.getCount());
                    slot.onTake(player, extracted);
                }
            }
        }
    }

    /** Window number key swap against a hotbar or offhand slot. */
    private void windowSwap(WindowSlot slot, int button, Player player) {
        // button is a hotbar index 0..8 or the offhand slot index. An empty hotbar slot takes up
        // to one max stack from the source.
        var handler = windowHandler();
        int index = slot.realIndex();
        if (handler == null || index < 0) return;
        var inventory = player.getInventory();
        var hotbar = inventory.getItem(button);
        var slotStack = handler.getStackInSlot(index);
        if (hotbar.isEmpty()) {
            if (slotStack.isEmpty() || !slot.mayPickup(player)) return;
            var extracted = handler.extractItem(index, Math.min(slotStack.getCount(), slotStack.getMaxStackSize()), false);
            if (!extracted.isEmpty()) {
                inventory.setItem(button, extracted);
                slot.onTake(player, extracted);
            }
            return;
        }
        // No real exchange happens: a different item in the source, or a source stack above its
        // max size, leaves both slots unchanged.
        if (!slotStack.isEmpty() && !ItemStack.isSameItemSameComponents(slotStack, hotbar)) return;
        if (!slotStack.isEmpty() && slotStack.getCount() > slotStack.getMaxStackSize()) return;
        if (!slot.mayPlace(hotbar)) return;
        // A copy is inserted and the hotbar slot is set to the remainder, emptying it when
        // everything went in.
        var remainder = slot.safeInsert(hotbar.copy(), hotbar.getCount());
        inventory.setItem(button, remainder.isEmpty() ? ItemStack.EMPTY : remainder);
    }

    /**
     * Repeat crafting: after each result take the grid is refilled to the original pattern, up to
     * the configured number of crafts.
     */
    private void repeatCraftClick(Player player) {
        // The pattern is the grid at count 1 per cell. Each pass shift-moves the result and
        // refills the grid, stopping on an empty or different result, on a move that moves
        // nothing, at the limit, or when a refill fails. With limit 3 it crafts, refills, crafts,
        // refills, crafts and stops without a third refill; a limit of 0 or less crafts nothing.
        var resultSlot = slots.get(RESULT_SLOT);
        var first = resultSlot.getItem().copy();
        if (first.isEmpty() || !resultSlot.mayPickup(player)) return;
        var pattern = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            var stack = grid.getItem(i);
            pattern[i] = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        }
        int limit = JustEnoughCraftingTablesConfig.SERVER.maxRepeatCrafts.get();
        // One hints object serves every refill in this repeat run.
        var hints = new StationOperations.PullHints();
        for (int crafts = 0; crafts < limit; ) {
            var result = resultSlot.getItem();
            if (result.isEmpty() || !ItemStack.isSameItem(result, first)) break;
            if (quickMoveStack(player, RESULT_SLOT).isEmpty()) break;
            if (++crafts >= limit || !refill(pattern, hints)) break;
        }
    }

    /** Refills the grid to the pattern through origin-tracked pulls; false when materials ran out. */
    private boolean refill(ItemStack[] pattern, StationOperations.PullHints hints) {
        // For each pattern cell, a matching item is left in place, a different one is stored away
        // first, and then one matching item is pulled from the sources. The first cell that cannot
        // be cleared or filled stops the refill and returns false.
        var station = this.station();
        boolean complete = true;
        beginGridBatch();
        try {
            for (int i = 0; i < 9; i++) {
                var wanted = pattern[i];
                if (wanted.isEmpty()) continue;
                var present = station.getGridItem(i);
                if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, wanted)) continue;
                if (!present.isEmpty() && !StationOperations.storeSlot(this, i, true)) {
                    complete = false; // cannot make room: stop here
                    break;
                }
                var pulled = StationOperations.pullOne(this, wanted, hints);
                if (pulled == null) {
                    complete = false;
                    break;
                }
                // The pulled stack gets one origin entry for its whole count, and gridChanged is
                // called after each cell is filled.
                station.grid().set(i, pulled.stack());
                station.origins().set(i, pulled.stack(), List.of(new OriginEntry(pulled.origin(), pulled.stack().getCount())));
                station.gridChanged();
            }
        } finally {
            endGridBatch();
        }
        return complete;
    }

    // --- Shift-click -------------------------------------------------------------------------

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Out-of-range indexes and invalid server players move nothing.
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        if (!clientSide && (player.isSpectator() || !stillValid(player))) return ItemStack.EMPTY;
        // A result that no longer matches the grid is refreshed and the take rejected.
        if (!clientSide && index == RESULT_SLOT && !verifyResult()) return ItemStack.EMPTY;
        if (index >= WINDOW_START && index < WINDOW_END) {
            return windowQuickMove(windowSlots[index - WINDOW_START]);
        }
        var slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        var stack = slot.getItem();
        var moved = stack.copy();
        if (index == RESULT_SLOT) {
            // onCraftedBy runs only on the server; the result goes into slots 64..99 from the end,
            // so the hotbar fills first.
            if (!clientSide) stack.getItem().onCraftedBy(stack, player);
            if (!moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, moved);
        } else if (index >= GRID_START && index < GRID_END) {
            if (!moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, false)) return ItemStack.EMPTY;
        } else if (index >= INVENTORY_START && index < HOTBAR_START) {
            // Inventory and hotbar items go to the grid first, then to the other inventory
            // section; shift-click never targets the window.
            if (!moveItemStackTo(stack, GRID_START, GRID_END, false)
                    && !moveItemStackTo(stack, HOTBAR_START, INVENTORY_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= HOTBAR_START && index < INVENTORY_END) {
            if (!moveItemStackTo(stack, GRID_START, GRID_END, false)
                    && !moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // The window range returned earlier, so no index reaches this branch.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning empty when nothing moved ends vanilla's repeat loop for shift-click.
        if (stack.getCount() == moved.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        // Whatever part of the crafted result did not fit in the inventory is dropped at the
        // player.
        if (index == RESULT_SLOT) player.drop(stack, false, Prediction.SERVER_ONLY);
        return moved;
    }

    /**
     * Window shift-click: moves at most one stack from the source into the player inventory,
     * extracting only the part the inventory can hold.
     */
    private ItemStack windowQuickMove(WindowSlot slot) {
        // Extraction is simulated first and capped by what the inventory can hold, so only that
        // part leaves the source: a source stack of 40 with room for 25 extracts 25. A remainder
        // that still does not fit is put back into the source, and what the source refuses goes to
        // the player inventory.
        var handler = windowHandler();
        int index = slot.realIndex();
        if (handler == null || index < 0) return ItemStack.EMPTY;
        var slotStack = handler.getStackInSlot(index);
        if (slotStack.isEmpty()) return ItemStack.EMPTY;
        int requested = Math.min(slotStack.getCount(), slotStack.getMaxStackSize());
        var simulated = handler.extractItem(index, requested, true);
        if (simulated.isEmpty()) return ItemStack.EMPTY;
        int fit = playerCapacity(simulated);
        if (fit <= 0) return ItemStack.EMPTY;
        var extracted = handler.extractItem(index, Math.min(fit, simulated.getCount()), false);
        if (extracted.isEmpty()) return ItemStack.EMPTY;
        var moved = extracted.copy();
        moveItemStackTo(extracted, INVENTORY_START, INVENTORY_END, false);
        if (!extracted.isEmpty()) {
            // Return what did not fit rather than void it.
            var remainder = handler.insertItem(index, extracted, false);
            if (!remainder.isEmpty()) player.getInventory().placeItemBackInInventory(remainder, Prediction.SERVER_ONLY);
            moved.shrink(extracted.getCount());
        }
        onWindowModified();
        return moved;
    }

    /** Simulated player-inventory fit for a stack: matching stacks first, then empty slots. */
    private int playerCapacity(ItemStack stack) {
        // Two passes over slots 64..99: matching stacks first, then empty slots, each stopping
        // once the stack is covered. For 40 items of max 64 with one slot holding 50, the first
        // pass gives 14 and an empty slot adds 64, so the result is min(78, 40) = 40.
        int fit = 0;
        int maxStack = stack.getMaxStackSize();
        for (int i = INVENTORY_START; i < INVENTORY_END && fit < stack.getCount(); i++) {
            var slot = slots.get(i);
            var inSlot = slot.getItem();
            if (!inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
                fit += Math.max(0, Math.min(maxStack, slot.getMaxStackSize(stack)) - inSlot.getCount());
            }
        }
        for (int i = INVENTORY_START; i < INVENTORY_END && fit < stack.getCount(); i++) {
            var slot = slots.get(i);
            if (!slot.hasItem() && slot.mayPlace(stack)) fit += Math.min(maxStack, slot.getMaxStackSize(stack));
        }
        return Math.min(fit, stack.getCount());
    }

    // --- Cursor origins ------------------------------------------------------------------------

    /** Reconciles the cursor multiset against the live cursor stack before any mutation. */
    private void reconcileCursor() {
        // An empty cursor clears the tracking. A different item restarts it with the whole count
        // from the player. Growth appends a player entry and shrinkage removes the oldest entries,
        // so origins always sum to the cursor count.
        var carried = getCarried();
        if (carried.isEmpty()) {
            cursorEntries.clear();
            cursorTracked = ItemStack.EMPTY;
            return;
        }
        if (cursorTracked.isEmpty() || !ItemStack.isSameItemSameComponents(cursorTracked, carried)) {
            cursorEntries.clear();
            cursorEntries.add(new OriginEntry(Origin.PLAYER, carried.getCount()));
            cursorTracked = carried.copy();
            return;
        }
        int difference = carried.getCount() - cursorTracked.getCount();
        if (difference > 0) GridOrigins.appendTo(cursorEntries, Origin.PLAYER, difference);
        else if (difference < 0) GridOrigins.removeOldest(cursorEntries, -difference);
        cursorTracked = carried.copy();
    }

    // --- Client-side view control --------------------------------------------------------------

    /** Client: starts a view request in the client window and sends it. */
    public void requestView(@Nullable Direction side, int page, int first, @Nullable int[] filter, boolean rebuild,
                            PayloadSender sender) {
        // Client request: the window length is predicted so the client can show the change before
        // the reply. Only unfiltered requests are clamped to the side's pages here; filtered ones
        // go out as given.
        if (!clientSide) return;
        activeFilter = filter;
        int predictedLength = 0;
        if (side != null) {
            var entry = sideEntry(side);
            // Unfiltered views span the side's slots; filtered ones keep the displayed length.
            if (entry != null) predictedLength = filter == null ? entry.slots() : clientWindow.displayLength();
        }
        if (side != null && filter == null) {
            int pages = ServerView.pages(predictedLength, pageSize);
            page = Math.max(0, Math.min(pages - 1, page));
            first = ServerView.clampFirst(first, ServerView.pageLength(predictedLength, pageSize, page));
        }
        // Negative page or first values are raised to 0 before sending.
        var request = new ViewPayload.Request(Optional.ofNullable(side), Math.max(0, page), Math.max(0, first), Optional.ofNullable(filter), rebuild);
        // The id returned by the window identifies the reply the server sends back in the view
        // state.
        int id = clientWindow.beginRequest(request, predictedLength);
        sender.send(new ViewPayload(containerId, id, sidesVersion, request));
    }

    /** Client: applies a sides payload, requesting a new view with the active filter when needed. */
    public void applySides(SidesPayload payload, PayloadSender sender) {
        // Takes over the server's version and list, then drops client summaries for sides that
        // vanished or are hidden.
        if (!clientSide) return;
        sidesVersion = payload.version();
        sides = List.copyOf(payload.sides());
        clientRevision++;
        for (var direction : Direction.values()) {
            var entry = sideEntry(direction);
            if (entry == null || entry.hidden()) clientSummary.clearSide(direction);
        }
        var currentSide = clientWindow.displaySide();
        var currentEntry = currentSide == null ? null : sideEntry(currentSide);
        boolean currentGone = currentSide != null && (currentEntry == null || currentEntry.hidden());
        // The current side is still shown: only resend a pending request under the new version.
        if (!payload.viewReset() && !currentGone && currentSide != null) {
            var pending = clientWindow.pendingRequest();
            if (pending != null) sender.send(new ViewPayload(containerId, clientWindow.resendId(), sidesVersion, pending));
            return;
        }
        Direction chosen;
        if (!currentGone && currentSide != null && currentEntry != null && !currentEntry.hidden()) chosen = currentSide;
        else {
            var suggested = payload.selected().orElse(null);
            var suggestedEntry = suggested == null ? null : sideEntry(suggested);
            if (suggestedEntry == null || suggestedEntry.hidden()) {
                // Otherwise the first non-hidden entry in payload order.
                chosen = sides.stream().filter(s -> !s.hidden()).findFirst().map(SideEntry::direction).orElse(null);
            } else {
                chosen = suggested;
            }
        }
        // A request goes out whenever there is something to show or a bound window to clear;
        // keeping the same side preserves page and first, and a new side starts at page 0.
        if (chosen != null || currentSide != null || clientWindow.side() != null) {
            boolean sameSide = chosen == currentSide;
            requestView(chosen, sameSide ? clientWindow.displayPage() : 0, sameSide ? clientWindow.displayFirst() : 0,
                    activeFilter, true, sender);
        }
    }

    /** Client: applies a view state payload. */
    public void applyViewState(ViewStatePayload payload) {
        if (clientSide) clientWindow.apply(payload);
    }

    /** Client: applies a summary payload. */
    public void applySummary(SummaryPayload payload) {
        if (clientSide) clientSummary.apply(payload);
    }

    /** Known quantity of an item in the grid, the player inventory and the summarised sides. */
    public long availableCount(ItemStack stack) {
        // Counts grid slots, the player inventory, and non-hidden summarised sides; summaries
        // exist only on the client, so on the server only grid and inventory are counted.
        if (stack.isEmpty()) return 0;
        long total = 0;
        for (int i = GRID_START; i < GRID_END; i++) {
            var inSlot = slots.get(i).getItem();
            if (ItemStack.isSameItemSameComponents(inSlot, stack)) total += inSlot.getCount();
        }
        var inventory = player.getInventory();
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            var inSlot = inventory.getItem(i);
            if (ItemStack.isSameItemSameComponents(inSlot, stack)) total += inSlot.getCount();
        }
        if (clientSummary != null) {
            for (var side : sides) {
                if (!side.hidden()) total += clientSummary.total(side.direction(), stack);
            }
        }
        return total;
    }

    /** Available stacks (station grid, player inventory and summarised sides). */
    public List<ItemStack> availableStacks() {
        // Returns copies. Summarised sides contribute one stack per known template, with its long
        // count capped at Integer.MAX_VALUE.
        var out = new ArrayList<ItemStack>();
        for (int i = GRID_START; i < GRID_END; i++) {
            var inSlot = slots.get(i).getItem();
            if (!inSlot.isEmpty()) out.add(inSlot.copy());
        }
        var inventory = player.getInventory();
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            var inSlot = inventory.getItem(i);
            if (!inSlot.isEmpty()) out.add(inSlot.copy());
        }
        if (clientSummary != null) {
            for (var side : sides) {
                if (side.hidden()) continue;
                clientSummary.available(side.direction()).forEach((id, count) -> {
                    var template = clientSummary.template(id);
                    if (!template.isEmpty() && count > 0) {
                        out.add(template.copyWithCount((int) Math.min(Integer.MAX_VALUE, count)));
                    }
                });
            }
        }
        return out;
    }

    // --- Click flow reconciliation (cursor and grid only) --------------------------------------

    /** Reconciles cursor and grid origin entries from a before/after diff of all menu slots. */
    private static final class ClickFlow {
        /**
         * One piece of removed items from a single origin; the pool of chunks is handed out to
         * slots that gained items.
         */
        private record Chunk(ItemStack item, Origin origin, int count) {
        }

        /**
         * Indexed like the menu slots up to 99, except index 0 holds the cursor instead of the
         * result slot, since result clicks never use the flow.
         */
        private final ItemStack[] before = new ItemStack[INVENTORY_END];
        private final List<List<OriginEntry>> gridEntries = new ArrayList<>();
        private final List<OriginEntry> cursorEntries;
        private final @Nullable Direction windowSide;

        private ClickFlow(StationMenu menu) {
            before[0] = menu.getCarried().copy();
            for (int i = 1; i < before.length; i++) before[i] = menu.slots.get(i).getItem().copy();
            for (int i = 0; i < 9; i++) {
                gridEntries.add(new ArrayList<>(menu.gridOrigins().get(i)));
            }
            cursorEntries = new ArrayList<>(menu.cursorEntries);
            // The window origin comes from the side shown when the click began, or the player when
            // no valid view exists.
            windowSide = menu.view != null && menu.view.valid() ? menu.view.side() : null;
        }

        static ClickFlow capture(StationMenu menu) {
            return new ClickFlow(menu);
        }

        /**
         * Compares each slot with its snapshot. Decreases are attributed (cursor: oldest entries;
         * grid: newest; window: its side; others: player) and pooled. Increases on the cursor and
         * grid then take matching chunks in pool order, and any shortfall is attributed to the
         * player. Example: placing 1 of a cursor tracked as 10 from one side into an empty grid
         * cell moves one entry of that side into the cell.
         */
        void apply(StationMenu menu) {
            var after = new ItemStack[before.length];
            after[0] = menu.getCarried();
            for (int i = 1; i < after.length; i++) after[i] = menu.slots.get(i).getItem();
            var pool = new ArrayList<Chunk>();
            var increase = new int[after.length];
            var replaced = new boolean[after.length];
            for (int i = 0; i < after.length; i++) {
                var b = before[i];
                var a = after[i];
                int decrease = 0;
                // An item swap or emptied slot counts as removing the whole old stack and adding
                // the whole new one; replaced clears the slot's entries before reassignment.
                if (!b.isEmpty() && (a.isEmpty() || !ItemStack.isSameItemSameComponents(a, b))) {
                    decrease = b.getCount();
                    increase[i] = a.getCount();
                    replaced[i] = true;
                } else if (!b.isEmpty()) {
                    int difference = a.getCount() - b.getCount();
                    if (difference < 0) decrease = -difference;
                    else increase[i] = difference;
                } else {
                    increase[i] = a.getCount();
                    replaced[i] = true;
                }
                if (decrease <= 0) continue;
                List<OriginEntry> removed;
                if (i == 0) removed = GridOrigins.removeOldest(cursorEntries, decrease);
                else if (i >= GRID_START && i < GRID_END) removed = GridOrigins.removeNewest(gridEntries.get(i - GRID_START), decrease);
                else if (i >= WINDOW_START && i < WINDOW_END) {
                    removed = List.of(new OriginEntry(windowSide == null ? Origin.PLAYER : Origin.of(windowSide), decrease));
                } else removed = List.of(new OriginEntry(Origin.PLAYER, decrease));
                int covered = 0;
                for (var entry : removed) {
                    pool.add(new Chunk(b, entry.origin(), entry.count()));
                    covered += entry.count();
                }
                // Any decrease the origin lists cannot cover is attributed to the player.
                if (covered < decrease) pool.add(new Chunk(b, Origin.PLAYER, decrease - covered));
            }
            // Only index 0 (the cursor) and the grid 1..9 receive origins; other slots are
            // skipped.
            for (int i = 0; i < GRID_END; i++) {
                if (i != 0 && i < GRID_START) continue;
                var a = after[i];
                var entries = i == 0 ? cursorEntries : gridEntries.get(i - GRID_START);
                if (replaced[i]) entries.clear();
                int need = increase[i];
                for (int p = 0; p < pool.size() && need > 0; p++) {
                    var chunk = pool.get(p);
                    if (chunk.count() <= 0 || !ItemStack.isSameItemSameComponents(chunk.item(), a)) continue;
                    int take = Math.min(need, chunk.count());
                    GridOrigins.appendTo(entries, chunk.origin(), take);
                    pool.set(p, new Chunk(chunk.item(), chunk.origin(), chunk.count() - take));
                    need -= take;
                }
                if (need > 0) GridOrigins.appendTo(entries, Origin.PLAYER, need);
                // The cursor entries are trimmed or padded with player entries so their total
                // equals the cursor count, then the tracked copy is refreshed.
                if (i == 0) {
                    menu.cursorEntries.clear();
                    if (!a.isEmpty()) {
                        menu.cursorEntries.addAll(entries);
                        int sum = GridOrigins.total(menu.cursorEntries);
                        if (sum < a.getCount()) GridOrigins.appendTo(menu.cursorEntries, Origin.PLAYER, a.getCount() - sum);
                        else if (sum > a.getCount()) GridOrigins.removeNewest(menu.cursorEntries, sum - a.getCount());
                    }
                    menu.cursorTracked = a.copy();
                } else {
                    // Writes the grid cell's new stack and its reassigned origin entries back to
                    // the station.
                    menu.gridOrigins().set(i - GRID_START, a, entries);
                }
            }
        }
    }

    // --- Geometry ------------------------------------------------------------------------------

    /** Screen X of the panel for the side the panel sits on. */
    public static int panelX(boolean onRight) {
        // Returns one of the two fixed panel offsets.
        return onRight ? PANEL_RIGHT : PANEL_LEFT;
    }

    /** Window X inside the panel: a smaller inset when a scrollbar is shown. */
    public static int windowX(int panelX, boolean scrollbar) {
        // Inset 5 with a scrollbar and 13 without, so windowX(PANEL_RIGHT, true) is 180.
        return panelX + (scrollbar ? 5 : 13);
    }
}
