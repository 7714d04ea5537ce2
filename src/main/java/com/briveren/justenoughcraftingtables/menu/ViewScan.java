package com.briveren.justenoughcraftingtables.menu;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.world.item.ItemStack;

/**
 * Incremental scan collecting the indexes of the handler's slots whose items
 * have one of the wanted ids.
 */
final class ViewScan {
    private final ItemStorage handler;
    private final IntOpenHashSet wanted;
    private final IntArrayList matching = new IntArrayList();
    private final int length;
    private int cursor;

    /** With no wanted ids the scan is complete at once. */
    ViewScan(ItemStorage handler, int[] ids) {
        this.handler = handler;
        this.wanted = new IntOpenHashSet(ids);
        // The length is fixed at creation; if the handler shrinks the scan stops at its current
        // size, and slots added later are not read.
        this.length = handler.getSlots();
        this.cursor = wanted.isEmpty() ? length : 0;
    }

    /** Advances within the budget; {@code true} once all slots are read. */
    boolean advance(SummaryTracker summary, int budget) {
        int end = Math.min(Math.min(length, handler.getSlots()), cursor + budget);
        while (cursor < end) {
            ItemStack stack = handler.getStackInSlot(cursor);
            // Items with no id give -1, which is never a wanted id.
            if (!stack.isEmpty() && wanted.contains(summary.idOf(stack))) {
                matching.add(cursor);
            }
            cursor++;
        }
        // Compared against the current size too, so a shrunk handler still finishes.
        return cursor >= Math.min(length, handler.getSlots());
    }

    int[] indexes() {
        return matching.toIntArray();
    }
}
