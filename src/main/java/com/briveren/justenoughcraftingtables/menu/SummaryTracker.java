package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.net.SummaryPayload;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntLinkedOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntListIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Tracks item totals for each bound side of one menu. Each side is scanned
 * over successive ticks within a shared per-tick slot budget, and changes are
 * drained into batched payloads; totals are only sent for ids whose entry has
 * already been sent.
 */
public final class SummaryTracker {
    /**
     * The key is stored with its own stack so later lookups by a view of another stack find it;
     * the two maps always hold the same ids.
     */
    private final Map<ItemKey, Integer> ids = new HashMap<>();
    private final Int2ObjectLinkedOpenHashMap<ItemStack> templates = new Int2ObjectLinkedOpenHashMap<>();
    /** Ids assigned but whose entry has not been sent yet. */
    private final IntLinkedOpenHashSet pendingNew = new IntLinkedOpenHashSet();
    /**
     * Candidate ids for eviction, in the order they became unused; an id may still be in use by
     * another side and is checked before removal.
     */
    private final IntLinkedOpenHashSet unused = new IntLinkedOpenHashSet();
    /** Ids whose entry was sent and that have since been evicted; retired on the wire. */
    private final IntLinkedOpenHashSet removed = new IntLinkedOpenHashSet();
    /**
     * Ids whose entry reached the client; only these may carry totals or be retired.
     */
    private final IntOpenHashSet sent = new IntOpenHashSet();
    private int nextId;
    private int revision;

    private final SideScan[] scans = new SideScan[6];
    /** Sides whose bound handler changed since the last drain. */
    private int resetMask;

    public int idOf(ItemStack stack) {
        Integer id = ids.get(ItemKey.view(stack));
        return id == null ? -1 : id;
    }

    /**
     * Looks up or assigns an id for the stack, evicting unused entries while
     * the table is full; {@code -1} if no id is available.
     */
    private int idFor(ItemStack stack, int maxEntries) {
        Integer known = ids.get(ItemKey.view(stack));
        if (known != null) {
            return known;
        }
        // Eviction only runs while the table is full, and skips ids some side still totals, so an
        // id in use is never dropped.
        while (templates.size() >= maxEntries && !unused.isEmpty()) {
            int id = unused.removeFirstInt();
            boolean inUse = false;
            for (SideScan scan : scans) {
                inUse |= scan != null && scan.totals.containsKey(id);
            }
            if (!inUse) {
                ItemStack old = templates.remove(id);
                if (old != null) {
                    ids.remove(ItemKey.view(old));
                    pendingNew.remove(id);
                    // An id never sent is just forgotten; one already sent must be retired on the
                    // wire so the client drops it.
                    if (sent.remove(id)) {
                        removed.add(id);
                    }
                }
            }
        }
        // Ids are never reused, so once the counter reaches the maximum no new id is assigned and
        // the slot counts as partial.
        if (templates.size() < maxEntries && nextId != Integer.MAX_VALUE) {
            int id = nextId++;
            ItemKey stored = ItemKey.of(stack);
            ids.put(stored, id);
            templates.put(id, stored.stack());
            pendingNew.add(id);
            return id;
        }
        return -1;
    }

    public ItemStack template(int id) {
        return templates.getOrDefault(id, ItemStack.EMPTY);
    }

    public int entryCount() {
        return templates.size();
    }

    public int revision() {
        return revision;
    }

    /** Synchronises the tracker with the side bindings; changing a handler marks its old ids unused. */
    public void bind(Direction direction, @Nullable ItemStorage handler) {
        int index = direction.get3DDataValue();
        SideScan current = scans[index];
        if (handler == null) {
            if (current != null) {
                // The old side's ids stay assigned but become eviction candidates; another side
                // may still hold them.
                unused.addAll(current.totals.keySet());
                scans[index] = null;
                resetMask |= 1 << index;
            }
            return;
        }
        // Comparison is by identity, so rebinding the same handler keeps its scan and slot cache.
        if (current == null || current.handler != handler) {
            if (current != null) {
                unused.addAll(current.totals.keySet());
            }
            scans[index] = new SideScan(handler);
            resetMask |= 1 << index;
        }
    }

    /** Advances the incremental scans within the shared slot budget. */
    public void tick(int budget, int maxEntries) {
        int active = 0;
        for (SideScan scan : scans) {
            if (scan != null) {
                active++;
            }
        }
        if (active == 0) {
            return;
        }
        int left = budget;
        // Sides that took less than offered have read all their slots this tick.
        int done = 0;
        // A second pass hands budget left by sides with few slots to the others. For example a
        // budget of 100 over two sides gives 50 each; if one has 10 slots, the second pass offers
        // the other the remaining 40.
        for (int pass = 0; pass < 2 && left > 0 && active > 0; pass++) {
            // At least one slot each, so a budget smaller than the side count still advances.
            int share = Math.max(1, left / active);
            for (int i = 0; i < 6 && left > 0; i++) {
                int index = (nextSide + i) % 6;
                SideScan scan = scans[index];
                if (scan != null && (done & 1 << index) == 0) {
                    int offered = Math.min(share, left);
                    int used = scan.scan(this, offered, maxEntries);
                    left -= used;
                    if (used < offered) {
                        done |= 1 << index;
                        active--;
                    }
                }
            }
        }
        // Rotating the first side spreads any budget shortfall across sides over ticks.
        nextSide = (nextSide + 1) % 6;
    }

    /** Builds the next batched payload, or {@code null} when nothing changed. */
    public @Nullable SummaryPayload drain(int containerId) {
        List<SummaryPayload.NewEntry> fresh = new ArrayList<>();
        IntArrayList retired = new IntArrayList();
        // Retirements go first and, while any remain, no new entries are sent, so a client never
        // sees a new entry before its evicted predecessor is retired.
        while (!removed.isEmpty() && retired.size() < 256) {
            retired.add(removed.removeFirstInt());
        }
        if (removed.isEmpty()) {
            while (!pendingNew.isEmpty() && fresh.size() < 256) {
                int id = pendingNew.removeFirstInt();
                fresh.add(new SummaryPayload.NewEntry(id, templates.get(id)));
                sent.add(id);
            }
        }
        List<SummaryPayload.Total> totals = new ArrayList<>();
        int partialMask = 0;
        for (int offset = 0; offset < 6; offset++) {
            int i = (nextDrainSide + offset) % 6;
            SideScan scan = scans[i];
            if (scan == null) {
                continue;
            }
            // A side is reported partial while its first round is unfinished, it could not assign
            // some stack an id, or entries are still waiting to be sent.
            if (scan.partial || !scan.complete || !pendingNew.isEmpty()) {
                partialMask |= 1 << i;
            }
            IntListIterator dirty = scan.dirty.iterator();
            // At most 2048 totals per payload; the rest stay dirty, and the rotating start side
            // keeps one side from starving the others.
            while (dirty.hasNext() && totals.size() < 2048) {
                int id = dirty.nextInt();
                // Evicted ids are dropped from the dirty set without a total.
                if (!templates.containsKey(id)) {
                    dirty.remove();
                    continue;
                }
                // Totals for unsent ids stay dirty until their entry goes out in a later drain.
                if (sent.contains(id)) {
                    totals.add(new SummaryPayload.Total(id, i, scan.totals.get(id), scan.available.get(id)));
                    dirty.remove();
                }
            }
        }
        // A change in the partial mask alone still produces a payload.
        if (fresh.isEmpty() && retired.isEmpty() && totals.isEmpty() && resetMask == 0
                && partialMask == sentPartialMask) {
            return null;
        }
        SummaryPayload payload = new SummaryPayload(containerId, fresh, totals, partialMask, resetMask,
                retired.toIntArray());
        resetMask = 0;
        nextDrainSide = (nextDrainSide + 1) % 6;
        sentPartialMask = partialMask;
        return payload;
    }

    private int nextSide;
    private int nextDrainSide;
    /** Partial mask last transmitted, so a change in it alone is still reported. */
    private int sentPartialMask;

    /** One bound handler's incremental scan and its slot cache. */
    private static final class SideScan {
        private final ItemStorage handler;
        private final Int2LongOpenHashMap totals = new Int2LongOpenHashMap();
        private final Int2LongOpenHashMap available = new Int2LongOpenHashMap();
        private final IntLinkedOpenHashSet dirty = new IntLinkedOpenHashSet();
        private int[] slotIds = new int[0];
        private int[] slotCounts = new int[0];
        private int[] slotAvailable = new int[0];
        private int cursor;
        private boolean partial;
        private boolean partialThisRound;
        private boolean complete;

        private SideScan(ItemStorage handler) {
            this.handler = handler;
        }

        /** Scans a bounded slice of this round, wrapping for long-term change detection. */
        private int scan(SummaryTracker tracker, int budget, int maxEntries) {
            int slots = handler.getSlots();
            resize(tracker, slots);
            if (slots == 0) {
                return 0;
            }
            int done = Math.min(budget, slots);
            for (int i = 0; i < done; i++) {
                if (cursor >= slots) {
                    cursor = 0;
                    // Wrapping publishes the previous round's partial flag and starts a new round.
                    partial = partialThisRound;
                    partialThisRound = false;
                }
                scanSlot(tracker, cursor, maxEntries);
                cursor++;
                // The first round ends here; partial is published now rather than on the next
                // wrap.
                if (cursor == slots) {
                    complete = true;
                    partial = partialThisRound;
                }
            }
            return done;
        }

        private void scanSlot(SummaryTracker tracker, int slot, int maxEntries) {
            ItemStack stack = handler.getStackInSlot(slot);
            int oldId = slotIds[slot];
            int oldCount = slotCounts[slot];
            // Availability comes from a simulated extraction capped at one
            // stack: if the whole probe can be taken, the full count counts as
            // accessible, otherwise only what the extraction returned.
            int accessible = 0;
            if (!stack.isEmpty()) {
                // The probe is capped at one stack, since extraction of more than a stack is not
                // expected to succeed in one call.
                int probe = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack extracted = handler.extractItem(slot, probe, true);
                if (ItemStack.isSameItemSameComponents(stack, extracted)) {
                    accessible = extracted.getCount() == probe
                            ? stack.getCount() : extracted.getCount();
                }
            }
            // An empty slot gets -1, matching the -1 stored for an empty or untracked slot, so it is
            // skipped as unchanged; a stack with no id asks for one again on each visit.
            int known = stack.isEmpty() ? -1 : tracker.idOf(stack);
            if (oldId == known && oldCount == stack.getCount() && slotAvailable[slot] == accessible) {
                return;
            }
            // The old contribution is removed first so a slot changing item moves its count
            // between ids.
            removeSlot(tracker, slot);
            int newId = stack.isEmpty() ? -1 : tracker.idFor(stack, maxEntries);
            if (newId >= 0) {
                totals.addTo(newId, stack.getCount());
                available.addTo(newId, accessible);
                dirty.add(newId);
                slotIds[slot] = newId;
                slotCounts[slot] = stack.getCount();
                slotAvailable[slot] = accessible;
            } else if (!stack.isEmpty()) {
                partialThisRound = true;
            }
            // Any slot change bumps the revision, even when the new stack got no id; a stack that had
            // no id and still gets none changed nothing.
            if (oldId >= 0 || newId >= 0) tracker.revision++;
        }

        private void removeSlot(SummaryTracker tracker, int slot) {
            int id = slotIds[slot];
            if (id >= 0) {
                // addTo returns the previous value, so the slot count is subtracted again to get
                // the new total.
                long left = totals.addTo(id, -slotCounts[slot]) - slotCounts[slot];
                available.addTo(id, -slotAvailable[slot]);
                if (left <= 0) {
                    totals.remove(id);
                    available.remove(id);
                    // An id no side slot holds any more becomes an eviction candidate.
                    tracker.unused.add(id);
                }
                dirty.add(id);
            }
            slotIds[slot] = -1;
            slotCounts[slot] = 0;
            slotAvailable[slot] = 0;
        }

        private void resize(SummaryTracker tracker, int slots) {
            int old = slotIds.length;
            if (old == slots) {
                return;
            }
            // A size change restarts the first round so the side is reported partial until all
            // slots are read again.
            complete = false;
            if (slots < old) {
                // Truncated slots must release their totals before the arrays shrink and lose
                // their ids.
                for (int i = slots; i < old; i++) {
                    removeSlot(tracker, i);
                    tracker.revision++;
                }
            }
            slotIds = Arrays.copyOf(slotIds, slots);
            slotCounts = Arrays.copyOf(slotCounts, slots);
            slotAvailable = Arrays.copyOf(slotAvailable, slots);
            for (int i = old; i < slots; i++) {
                // New slots start as -1, not 0, since 0 is a valid id.
                slotIds[i] = -1;
            }
            if (cursor >= slots) {
                cursor = 0;
            }
        }
    }
}
