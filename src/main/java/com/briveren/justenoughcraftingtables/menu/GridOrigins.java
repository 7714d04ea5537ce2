package com.briveren.justenoughcraftingtables.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** For each of the nine grid slots, the origins of its items, oldest first. */
public final class GridOrigins {
    /**
     * Always nine lists, each ordered oldest first. set and append keep each list's total at or
     * below its slot's stack count.
     */
    private final List<List<OriginEntry>> slots = new ArrayList<>();

    public GridOrigins() {
        for (int i = 0; i < 9; i++) slots.add(new ArrayList<>());
    }

    public List<OriginEntry> get(int slot) {
        // Returns the live list, so changing it changes the stored origins.
        return slots.get(slot);
    }

    /** Stores a copy of the entries, trimmed from the oldest end to the stack's count. */
    public void set(int slot, ItemStack stack, List<OriginEntry> entries) {
        List<OriginEntry> copy = new ArrayList<>(entries);
        // The oldest go first, so recent origins survive. Example: player 5 then north 3 on a
        // stack of 4 leaves player 1, north 3.
        trim(copy, stack.getCount());
        slots.set(slot, copy);
    }

    public @Nullable Origin newest(int slot) {
        List<OriginEntry> entries = slots.get(slot);
        return entries.isEmpty() ? null : entries.get(entries.size() - 1).origin();
    }

    public void shrink(int slot, int count) {
        // Items leave from the newest end, the reverse of trimming.
        removeNewest(slots.get(slot), count);
    }

    /** Credits {@code count} of the slot's {@code stack} to the origin; stale older entries beyond the stack go. */
    public void append(int slot, ItemStack stack, Origin origin, int count) {
        List<OriginEntry> entries = slots.get(slot);
        // Leaves room for the new count. Example: a stack of 10 after adding 4 keeps at most 6
        // older items.
        trim(entries, stack.getCount() - count);
        appendTo(entries, origin, count);
    }

    private static void trim(List<OriginEntry> entries, int max) {
        // A negative max counts as 0, so every entry goes.
        int excess = total(entries) - Math.max(0, max);
        if (excess > 0) removeOldest(entries, excess);
    }

    /** Adds to the newest entry when it has the same origin, else appends a new one. */
    public static void appendTo(List<OriginEntry> entries, Origin origin, int count) {
        // A zero or negative count adds nothing.
        if (count <= 0) return;
        int last = entries.size() - 1;
        if (last >= 0 && entries.get(last).origin().equals(origin)) {
            entries.set(last, entries.get(last).withCount(entries.get(last).count() + count));
        } else {
            entries.add(new OriginEntry(origin, count));
        }
    }

    public static List<OriginEntry> removeOldest(List<OriginEntry> entries, int count) {
        return remove(entries, count, false);
    }

    public static List<OriginEntry> removeNewest(List<OriginEntry> entries, int count) {
        return remove(entries, count, true);
    }

    /** Takes {@code count} from one end; the taken entries are returned oldest first. */
    private static List<OriginEntry> remove(List<OriginEntry> entries, int count, boolean newest) {
        List<OriginEntry> removed = new ArrayList<>();
        while (count > 0 && !entries.isEmpty()) {
            int i = newest ? entries.size() - 1 : 0;
            OriginEntry entry = entries.get(i);
            int taken = Math.min(count, entry.count());
            // Taking from the newest end inserts at the front, so the result stays oldest first.
            removed.add(newest ? 0 : removed.size(), entry.withCount(taken));
            if (taken == entry.count()) entries.remove(i);
            else entries.set(i, entry.withCount(entry.count() - taken));
            count -= taken;
        }
        return removed;
    }

    public static int total(List<OriginEntry> entries) {
        int sum = 0;
        for (OriginEntry entry : entries) sum += entry.count();
        return sum;
    }
}
