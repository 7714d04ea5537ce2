package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.common.blockentity.StationBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The multi-step operations of the crafting station, gathered in one place:
 *
 * <ul>
 *     <li>{@code Store} – the grid back into its origins;</li>
 *     <li>{@code Clear} – the grid into the player inventory;</li>
 *     <li>{@code Fill} – filling the grid with a template pattern from the sources;</li>
 *     <li>pulling single items out of the sources.</li>
 * </ul>
 *
 * Fill extracts through an {@link InventoryTransaction} and plans with {@link PlannedHandler}s, so its
 * extractions are only committed once the grid has been written.
 */
public final class StationOperations {
    private StationOperations() {
    }

    // -------------------------------------------------------------------------------------------------------
    // Store / Clear
    // -------------------------------------------------------------------------------------------------------

    /**
     * Returns what is sitting in the grid to the origins it came from, keeping the amounts where nothing could
     * take them.
     *
     * @return the number of items that were kept in the grid
     */
    public static int store(StationMenu menu) {
        StationBlockEntity station = menu.station();
        int kept = 0;
        // Batching groups the nine slot changes, and finally ensures the batch is closed even if a
        // slot throws.
        menu.beginGridBatch();
        try {
            for (int i = 0; i < 9; i++) {
                storeSlot(menu, i, false);
                // The count is read after storeSlot, so it counts only what stayed behind.
                kept += station.getGridItem(i).getCount();
            }
        } finally {
            menu.endGridBatch();
        }
        return kept;
    }

    /**
     * Inserts a returning stack into the player inventory or the store target of its side. Returns how much
     * was accepted.
     */
    private static int returnTo(StationMenu menu, Origin origin, ItemStack stack) {
        ItemStorage to = origin.isPlayer() ? menu.playerInventoryHandler() : menu.storeTarget(origin.side());
        if (to == null) return 0;
        ItemStack remaining = ItemStorage.insertItemStacked(to, stack, false);
        int accepted = stack.getCount() - remaining.getCount();
        if (accepted > 0 && origin.side() != null) menu.markSideModified(origin.side());
        return accepted;
    }

    /**
     * Returns one grid slot to its origins.
     *
     * @param menu              the menu
     * @param slot              the grid slot
     * @param fallbackToPlayer  when the origins cannot take everything, let the player inventory absorb the rest
     * @return whether the slot is now empty
     */
    public static boolean storeSlot(StationMenu menu, int slot, boolean fallbackToPlayer) {
        StationBlockEntity station = menu.station();
        GridOrigins origins = station.origins();

        ItemStack stack = station.getGridItem(slot);
        if (stack.isEmpty()) return true;
        ItemStack left = stack.copy();

        // Each recorded chunk returns to where it came from; what is not accepted stays recorded.
        List<OriginEntry> remaining = new ArrayList<>();
        // Entries are visited in recorded order; each chunk only returns what its origin accepts,
        // and the unaccepted part stays recorded under that same origin.
        for (OriginEntry entry : origins.get(slot)) {
            int count = Math.min(entry.count(), left.getCount());
            if (count <= 0) continue;
            int placed = returnTo(menu, entry.origin(), left.copyWithCount(count));
            left.shrink(placed);
            if (count - placed > 0) {
                remaining.add(entry.withCount(count - placed));
            }
        }

        // Last resort: the player inventory. Whatever it takes is removed from the oldest entries.
        if (fallbackToPlayer && !left.isEmpty()) {
            ItemStack notStowed = ItemStorage.insertItemStacked(menu.playerInventoryHandler(), left, false);
            int stowed = left.getCount() - notStowed.getCount();
            if (stowed > 0) {
                // The player inventory is not a recorded origin, so what it took is subtracted
                // from the oldest entries to keep the bookkeeping equal to the stack left behind.
                GridOrigins.removeOldest(remaining, stowed);
                left = notStowed;
            }
        }

        ItemStack result = left.isEmpty() ? ItemStack.EMPTY : left;
        station.grid().set(slot, result);
        // Grid content and origin list are set together so the recorded counts match the new
        // stack.
        origins.set(slot, result, remaining);
        station.gridChanged();
        return result.isEmpty();
    }

    /** Moves the grid contents into the player inventory, emptying each slot that fits completely. */
    public static void clear(StationMenu menu) {
        StationBlockEntity station = menu.station();
        menu.beginGridBatch();
        try {
            for (int i = 0; i < 9; i++) {
                ItemStack stack = station.getGridItem(i);
                if (!stack.isEmpty()) {
                    menu.moveToPlayerInventory(stack);
                    // moveToPlayerInventory shrinks the grid stack in place, so a partly moved
                    // stack stays in the slot with its reduced count.
                    if (stack.isEmpty()) {
                        station.grid().set(i, ItemStack.EMPTY);
                    }
                    station.gridChanged();
                }
            }
        } finally {
            menu.endGridBatch();
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // Fill
    // -------------------------------------------------------------------------------------------------------

    /** The outcome of a fill. */
    public enum FillResult {
        /** The grid now holds the template pattern. */
        FILLED,
        /** The templates are all empty. */
        NOTHING,
        /** The materials are not enough for a single set, or the extraction did not deliver what was planned. */
        NOT_ENOUGH,
        /** The grid items that are no longer needed cannot be returned anywhere. */
        NO_ROOM
    }

    private record Chunk(ItemKey key, Origin origin, int count) {
        Chunk withCount(int newCount) {
            return new Chunk(key, origin, newCount);
        }
    }

    /**
     * A planned extraction: which planned inventory to pull from, the source slot, and how much.
     */
    private record Portion(PlannedHandler planner, int slot, int count) {
    }

    /**
     * Fills the grid with the template pattern, as many sets as the grid contents and the sources allow
     * (at most one stack, and at most {@code maxPerSlot} when it is positive).
     *
     * <p>Items already in the grid are reused first, and grid items not needed by the pattern are returned to
     * their recorded origins or, failing that, to the player inventory.
     */
    public static FillResult fill(StationMenu menu, List<ItemStack> templates, int maxPerSlot) {
        StationBlockEntity station = menu.station();
        GridOrigins gridOrigins = station.origins();

        // -- Pattern: which item goes where, and what a single craft needs in total.
        ItemKey[] pattern = new ItemKey[9];
        Map<ItemKey, Integer> perCraft = new LinkedHashMap<>();
        for (int i = 0; i < 9; i++) {
            ItemStack template = i < templates.size() ? templates.get(i) : ItemStack.EMPTY;
            if (template.isEmpty()) continue;
            ItemKey key = ItemKey.of(template);
            pattern[i] = key;
            perCraft.merge(key, 1, Integer::sum);
        }
        if (perCraft.isEmpty()) return FillResult.NOTHING;

        // -- Everything currently in the grid, split into chunks by recorded origin so it can be taken
        //    away piece by piece.
        List<List<Chunk>> gridChunks = new ArrayList<>();
        // How much of each item the grid already holds, used when deciding how many crafts fit at all.
        Map<ItemKey, Integer> gridTotals = new HashMap<>();
        for (int i = 0; i < 9; i++) {
            List<Chunk> chunks = new ArrayList<>();
            ItemStack stack = station.getGridItem(i);
            if (!stack.isEmpty()) {
                ItemKey key = ItemKey.of(stack);
                int recorded = 0;
                for (OriginEntry entry : gridOrigins.get(i)) {
                    // Entries are clamped to what the stack still holds, so stale bookkeeping that
                    // records more than the stack never produces chunks beyond the real count.
                    int count = Math.min(entry.count(), stack.getCount() - recorded);
                    if (count <= 0) continue;
                    chunks.add(new Chunk(key, entry.origin(), count));
                    recorded += count;
                }
                if (recorded < stack.getCount()) {
                    // Bookkeeping fell short of the stack; the rest is the player's.
                    chunks.add(new Chunk(key, Origin.PLAYER, stack.getCount() - recorded));
                }
                gridTotals.merge(key, stack.getCount(), Integer::sum);
            }
            gridChunks.add(chunks);
        }

        List<Source> sources = menu.sources(menu.sourceOrder());

        // -- Dry run for the number of crafts: plan the materials each item would need from the storage at
        //    full stack size, and work out how many full crafts that supports.
        int maxSets = Integer.MAX_VALUE;
        // Planning at full stack size asks the storage for the most it could ever contribute, so
        // maxSets reflects what is really there rather than a guessed count.
        Map<ItemKey, List<Portion>> dryPlan = planSources(sources, perCraft, gridTotals, key -> key.stack().getMaxStackSize());
        for (Map.Entry<ItemKey, Integer> use : perCraft.entrySet()) {
            ItemKey key = use.getKey();
            int need = use.getValue();
            int available = gridTotals.getOrDefault(key, 0) + total(dryPlan.get(key));
            // The dry run planned each item at a full stack, so available may exceed what one slot
            // holds; capping at the max stack size keeps every slot within one stack. Example:
            // need 2 per craft, 3 in grid, 61 planned, gives 32 sets, capped to a max stack of 16.
            maxSets = Math.min(maxSets, Math.min(key.stack().getMaxStackSize(), available / need));
        }
        if (maxPerSlot > 0) maxSets = Math.min(maxSets, maxPerSlot);
        if (maxSets <= 0) return FillResult.NOT_ENOUGH;

        // -- Real plan for exactly those crafts.
        int sets = maxSets;
        // The lambda must capture an effectively final value, which is why sets is copied out of
        // maxSets.
        Map<ItemKey, List<Portion>> plan = planSources(sources, perCraft, gridTotals, key -> sets);

        // -- Build the new grid: each slot takes from the items already in it first, then from the slots
        //    holding the same item, then from the storage portions.
        List<List<OriginEntry>> newOrigins = new ArrayList<>();
        ItemStack[] newGrid = new ItemStack[9];
        // Remembers how far into each item's storage portions the build has got, so slots share them.
        Map<ItemKey, Integer> portionCursor = new HashMap<>();
        // Together with portionCursor this marks a position inside a partly used portion, so a
        // second slot of the same item continues where the previous slot stopped instead of
        // reusing the same units.
        Map<ItemKey, Integer> portionUsed = new HashMap<>();
        for (int i = 0; i < 9; i++) {
            List<OriginEntry> entries = new ArrayList<>();
            newOrigins.add(entries);
            ItemKey key = pattern[i];
            if (key == null) {
                newGrid[i] = ItemStack.EMPTY;
                continue;
            }
            newGrid[i] = key.stack().copyWithCount(sets);

            // Own grid content: this slot first, then other slots with the same item.
            int need = takeFromPool(gridChunks.get(i), key, sets, entries);
            for (int n = 0; n < 9 && need > 0; n++) {
                if (n == i) continue;
                need = takeFromPool(gridChunks.get(n), key, need, entries);
            }
            // Storage portions, in planner order, each remembering its own origin.
            if (need > 0) {
                List<Portion> portions = plan.getOrDefault(key, List.of());
                int portion = portionCursor.getOrDefault(key, 0);
                int used = portionUsed.getOrDefault(key, 0);
                // Portions are consumed in planner order; a portion is only advanced once fully
                // used, so the extraction loop below pulls exactly the totals assigned here.
                while (need > 0 && portion < portions.size()) {
                    Portion current = portions.get(portion);
                    int count = Math.min(need, current.count() - used);
                    GridOrigins.appendTo(entries, current.planner().origin(), count);
                    need -= count;
                    used += count;
                    if (used >= current.count()) {
                        portion++;
                        used = 0;
                    }
                }
                portionCursor.put(key, portion);
                portionUsed.put(key, used);
                if (need > 0) {
                    // Nothing is extracted yet, so bailing out here leaves the storage untouched.
                    return FillResult.NOT_ENOUGH;
                }
            }
        }
        // -- Extraction, inside a transaction: if anything comes out wrong, everything goes back.
        try (InventoryTransaction transaction = new InventoryTransaction(menu)) {
            for (Map.Entry<ItemKey, List<Portion>> entry : plan.entrySet()) {
                for (Portion portion : entry.getValue()) {
                    List<ItemStack> pieces = transaction.extract(
                            portion.planner(), portion.slot(), entry.getKey().stack(), portion.count());
                    int got = 0;
                    boolean rightItem = true;
                    for (ItemStack piece : pieces) {
                        if (!ItemStack.isSameItemSameComponents(piece, entry.getKey().stack())) {
                            rightItem = false;
                        }
                        got += piece.getCount();
                    }
                    if (!rightItem || got != portion.count()) {
                        // Wrong items or a short count: revert the whole fill.
                        transaction.rollback();
                        return FillResult.NOT_ENOUGH;
                    }
                    if (portion.planner().origin().side() != null) {
                        menu.markSideModified(portion.planner().origin().side());
                    }
                }
            }

            // -- Plan where the grid items nobody wants go: back to their side inventories, else to the
            //    player inventory.
            Map<Origin, PlannedHandler> returnPlanners = new HashMap<>();
            PlannedHandler playerFallback = new PlannedHandler(menu.playerInventoryHandler(), Origin.PLAYER);
            // Chunks still holding a count after the build are exactly the grid items the new
            // pattern does not use; these must all find room before anything is written.
            for (int i = 0; i < 9; i++) {
                for (Chunk chunk : gridChunks.get(i)) {
                    if (chunk.count() <= 0) continue;
                    int left = chunk.count();
                    if (!chunk.origin().isPlayer()) {
                        // Only a reachable store target may take the chunk; otherwise it falls through to the
                        // player.
                        ItemStorage to = menu.storeTarget(chunk.origin().side());
                        if (to != null) {
                            PlannedHandler planner = returnPlanners.computeIfAbsent(
                                    chunk.origin(), ignored -> new PlannedHandler(to, chunk.origin()));
                            int accepted = planner.planInsertStacked(chunk.key().stack(), left);
                            if (accepted > 0) left -= accepted;
                        }
                    }
                    if (left > 0) {
                        int accepted = playerFallback.planInsertStacked(chunk.key().stack(), left);
                        if (accepted > 0) left -= accepted;
                    }
                    if (left > 0) {
                        // Returning here closes the transaction without commit, so the extractions
                        // are undone; nothing has been written to the grid yet.
                        return FillResult.NO_ROOM;
                    }
                }
            }

            // Carry out the planned returns.
            for (PlannedHandler planner : returnPlanners.values()) {
                // Any leftover from executing the plan means the planned room was not really
                // there, and the fill is abandoned before the grid is written; the transaction
                // journals inserts too, so closing it also takes back those already made.
                if (!planner.executeInserts().isEmpty()) {
                    return FillResult.NO_ROOM;
                }
                if (planner.origin().side() != null) {
                    menu.markSideModified(planner.origin().side());
                }
            }
            if (!playerFallback.executeInserts().isEmpty()) {
                return FillResult.NO_ROOM;
            }

            // -- Write: grid and origin bookkeeping change in one go, then the extractions are committed.
            menu.beginGridBatch();
            try {
                for (int i = 0; i < 9; i++) {
                    station.grid().set(i, newGrid[i]);
                    gridOrigins.set(i, newGrid[i], newOrigins.get(i));
                }
                transaction.commit();
                station.gridChanged();
            } finally {
                menu.endGridBatch();
            }
            return FillResult.FILLED;
        }
    }

    /** Takes up to {@code need} items of {@code key} out of a pool, appending origins to {@code into}. */
    private static int takeFromPool(List<Chunk> chunks, ItemKey key, int need, List<OriginEntry> into) {
        for (int i = 0; i < chunks.size() && need > 0; i++) {
            Chunk chunk = chunks.get(i);
            if (chunk.count() <= 0 || !chunk.key().equals(key)) continue;
            int count = Math.min(need, chunk.count());
            GridOrigins.appendTo(into, chunk.origin(), count);
            chunks.set(i, chunk.withCount(chunk.count() - count));
            need -= count;
        }
        return need;
    }

    private static int total(@Nullable List<Portion> portions) {
        if (portions == null) return 0;
        int sum = 0;
        for (Portion portion : portions) sum += portion.count();
        return sum;
    }

    /**
     * Decides, without touching anything, which source slot each item is taken from for a given number of
     * crafts. Planning goes through one {@link PlannedHandler} per source.
     */
    private static Map<ItemKey, List<Portion>> planSources(
            List<Source> sources, Map<ItemKey, Integer> perCraft, Map<ItemKey, Integer> gridTotals,
            ToIntFunction<ItemKey> targetFor) {
        // What the storage has to cover: every item's per-craft need times the (per-item) craft count, minus
        // what the grid already holds.
        Map<ItemKey, Integer> missing = new HashMap<>();
        for (Map.Entry<ItemKey, Integer> use : perCraft.entrySet()) {
            // Example: target 64 per craft times 2 per craft gives 128; with 10 already in the
            // grid, 118 remain to be found in the sources.
            int target = targetFor.applyAsInt(use.getKey()) * use.getValue();
            int fromGrid = gridTotals.getOrDefault(use.getKey(), 0);
            int stillNeeded = target - fromGrid;
            if (stillNeeded > 0) missing.put(use.getKey(), stillNeeded);
        }
        Map<ItemKey, List<Portion>> plan = new LinkedHashMap<>();
        if (missing.isEmpty()) return plan;

        for (Source source : sources) {
            PlannedHandler planner = new PlannedHandler(source.handler(), source.origin());
            ItemStorage handler = source.handler();
            // Scanning stops as soon as every item is covered, so later slots and sources are not
            // planned at all.
            for (int slot = 0, n = handler.getSlots(); slot < n && !missing.isEmpty(); slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (stack.isEmpty()) continue;
                ItemKey key = ItemKey.view(stack);
                Integer need = missing.get(key);
                if (need == null) continue;
                // Use the stored equal key instance rather than the view built from the slot's stack.
                ItemKey stored = null;
                for (ItemKey candidate : missing.keySet()) {
                    if (candidate.equals(key)) { stored = candidate; break; }
                }
                int planned = planner.planExtract(slot, stored.stack(), need);
                if (planned <= 0) continue;
                plan.computeIfAbsent(stored, ignored -> new ArrayList<>()).add(new Portion(planner, slot, planned));
                if (planned >= need) {
                    missing.remove(stored);
                } else {
                    missing.put(stored, need - planned);
                }
            }
            if (missing.isEmpty()) break;
        }
        return plan;
    }

    // -------------------------------------------------------------------------------------------------------
    // Single-item retrieval
    // -------------------------------------------------------------------------------------------------------

    /** A single item pulled from a source, together with its origin. */
    public record Pulled(ItemStack stack, Origin origin) {
    }

    /**
     * Remembers, per item, the source and slot where the last pull succeeded, so repeated pulls resume there
     * instead of rescanning from the first slot.
     */
    public static final class PullHints {
        private final Map<ItemKey, int[]> hints = new HashMap<>();

        int[] get(ItemKey key) {
            // Each item gets its own mutable pair of source index and slot, updated in place by
            // pullOne.
            return hints.computeIfAbsent(key, ignored -> new int[]{0, 0});
        }
    }

    /**
     * Takes a single matching item out of the sources, starting at the hinted position. Returns null once every
     * source has been searched without a match.
     */
    public static @Nullable Pulled pullOne(StationMenu menu, ItemStack template, PullHints hints) {
        List<Source> sources = menu.sources(menu.sourceOrder());
        ItemKey key = ItemKey.of(template);
        int[] hint = hints.get(key);
        for (int s = hint[0]; s < sources.size(); s++) {
            Source source = sources.get(s);
            ItemStorage handler = source.handler();
            // Only the hinted source resumes at the hinted slot; later sources start at slot zero.
            for (int slot = s == hint[0] ? hint[1] : 0, n = handler.getSlots(); slot < n; slot++) {
                ItemStack current = handler.getStackInSlot(slot);
                if (current.isEmpty() || !ItemStack.isSameItemSameComponents(current, template)) continue;
                ItemStack pulled = handler.extractItem(slot, 1, false);
                if (pulled.isEmpty()) continue;
                // Only accept the item if what was actually extracted matches; otherwise put it back.
                if (!ItemStack.isSameItemSameComponents(pulled, template)) {
                    // A mismatched extraction is put back; anything the slot refuses goes to the
                    // player so no item is lost.
                    ItemStack notTaken = handler.insertItem(slot, pulled, false);
                    if (!notTaken.isEmpty()) {
                        menu.player().getInventory().placeItemBackInInventory(notTaken, Prediction.SERVER_ONLY);
                    }
                    continue;
                }
                hint[0] = s;
                hint[1] = slot;
                Direction side = source.origin().side();
                if (side != null) menu.markSideModified(side);
                return new Pulled(pulled, source.origin());
            }
        }
        // Pointing past the last source makes the next pull for this item end at once until the
        // hint is reset.
        hint[0] = sources.size();
        hint[1] = 0;
        return null;
    }

    /** The translated "nowhere to store" message. */
    public static Component nowhereMessage(int count) {
        return Component.translatable("justenoughcraftingtables.store.nowhere", count);
    }
}
