/*
 * Wraps another ItemStorage and asks the BooleanSupplier again on every call, so access can switch
 * on and off while the wrapper is held. A refused insert hands back the caller's stack unchanged,
 * and refused reads and extracts give EMPTY.
 */
package com.briveren.justenoughcraftingtables.menu;

import java.util.function.BooleanSupplier;

import net.minecraft.world.item.ItemStack;

/** Guards a storage: while the supplier says no it has no slots and takes or gives nothing. */
final class AccessItemHandler implements ItemStorage {
    private final ItemStorage raw;
    private final BooleanSupplier allowed;

    AccessItemHandler(ItemStorage raw, BooleanSupplier allowed) {
        this.raw = raw;
        this.allowed = allowed;
    }

    @Override
    public int getSlots() {
        // Reporting zero slots makes callers that loop over getSlots, such as insertItemStacked,
        // skip the storage entirely.
        return allowed.getAsBoolean() ? raw.getSlots() : 0;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return allowed.getAsBoolean() ? raw.getStackInSlot(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return allowed.getAsBoolean() ? raw.insertItem(slot, stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return allowed.getAsBoolean() ? raw.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        return allowed.getAsBoolean() ? raw.getSlotLimit(slot) : 0;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Short-circuits, so the raw storage is never consulted while access is off.
        return allowed.getAsBoolean() && raw.isItemValid(slot, stack);
    }
}
