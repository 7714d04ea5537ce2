package com.briveren.justenoughcraftingtables.menu;

import net.minecraft.world.item.ItemStack;

/** A slot-based item storage. Inserts return what was not taken; neither call changes the stack passed in. */
public interface ItemStorage {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);

    /** Inserts into matching stacks first, then into empty slots; returns what did not fit. */
    static ItemStack insertItemStacked(ItemStorage storage, ItemStack stack, boolean simulate) {
        // Works on a copy, so the caller's stack is never changed.
        ItemStack left = stack.copy();
        // Pass 0 tops up matching stacks and pass 1 fills empty slots, so a stack spreads into
        // empties only after merging.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < storage.getSlots() && !left.isEmpty(); i++) {
                ItemStack in = storage.getStackInSlot(i);
                boolean match = pass == 0 ? !in.isEmpty() && ItemStack.isSameItemSameComponents(in, left) : in.isEmpty();
                if (match) left = storage.insertItem(i, left, simulate);
            }
        }
        return left;
    }
}
