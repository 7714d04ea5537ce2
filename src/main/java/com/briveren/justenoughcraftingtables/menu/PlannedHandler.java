package com.briveren.justenoughcraftingtables.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * Plans extractions and inserts on a copy of a storage's contents, without touching the storage. Slots are
 * copied when a plan first reads them.
 */
final class PlannedHandler {
    private final ItemStorage storage;
    private final Origin origin;
    /**
     * Maps a slot index to this plan's working copy. Once read, a slot is never read from the
     * storage again.
     */
    private final Map<Integer, ItemStack> planned = new HashMap<>();
    /**
     * Inserts to replay on the real storage, in planning order.
     */
    private final List<ItemStack> inserts = new ArrayList<>();

    PlannedHandler(ItemStorage storage, Origin origin) {
        this.storage = storage;
        this.origin = origin;
    }

    ItemStorage storage() {
        return storage;
    }

    Origin origin() {
        return origin;
    }

    private ItemStack slot(int slot) {
        // A copy, so shrinking or growing the plan never touches the storage's own stack.
        return planned.computeIfAbsent(slot, i -> storage.getStackInSlot(i).copy());
    }

    /** How many of the template's item the slot can still give, up to max, after earlier plans. */
    int planExtract(int slot, ItemStack template, int max) {
        ItemStack stack = slot(slot);
        if (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, template)) return 0;
        // A simulated one-item extraction tests whether this slot gives at all; larger counts are
        // not tried.
        if (storage.extractItem(slot, 1, true).isEmpty()) return 0;
        int count = Math.min(max, stack.getCount());
        // Shrinks the copy, so a later plan on the same slot sees fewer.
        stack.shrink(count);
        return count;
    }

    /** How many more of the template fit (matching stacks, then empty slots) after earlier planned inserts. */
    int planInsertStacked(ItemStack template, int count) {
        int left = count;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0, n = storage.getSlots(); i < n && left > 0; i++) {
                ItemStack stack = slot(i);
                boolean match = pass == 0 ? !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, template) : stack.isEmpty();
                if (!match || !storage.isItemValid(i, template)) continue;
                // Example: slot limit 64, item maximum 16, 10 already planned there: 6 more fit.
                int moved = Math.min(left, Math.min(storage.getSlotLimit(i), template.getMaxStackSize()) - stack.getCount());
                if (moved <= 0) continue;
                // An empty copy is replaced by a new stack of the template, since growing an empty
                // stack would not make it that item.
                if (stack.isEmpty()) planned.put(i, template.copyWithCount(moved));
                else stack.grow(moved);
                left -= moved;
            }
        }
        // Only the part that fit is recorded for insertion.
        if (left < count) inserts.add(template.copyWithCount(count - left));
        return count - left;
    }

    /** Carries out the planned inserts on the storage; returns what it did not take. */
    List<ItemStack> executeInserts() {
        List<ItemStack> leftovers = new ArrayList<>();
        for (ItemStack stack : inserts) {
            // Real inserts can still fall short when the storage has changed since planning; any
            // shortfall comes back.
            ItemStack rest = ItemStorage.insertItemStacked(storage, stack, false);
            if (!rest.isEmpty()) leftovers.add(rest);
        }
        // Cleared, so a second call inserts nothing.
        inserts.clear();
        return leftovers;
    }
}
