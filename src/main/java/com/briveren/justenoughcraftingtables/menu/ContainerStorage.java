package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.platform.StorageTransaction;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** An {@link ItemStorage} over a game container, or over at most its first {@code slots} slots. */
public class ContainerStorage implements ItemStorage {
    private final Container container;
    /**
     * Integer.MAX_VALUE means no cap beyond the container's own size.
     */
    private final int slots;

    public ContainerStorage(Container container) {
        this(container, Integer.MAX_VALUE);
    }

    public ContainerStorage(Container container, int slots) {
        this.container = container;
        this.slots = slots;
    }

    @Override
    public int getSlots() {
        // Read each time: a storage may change its size while a station shows it.
        return Math.min(slots, container.getContainerSize());
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return container.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // canPlaceItem is asked before merging, so the container can refuse items per slot.
        if (stack.isEmpty() || !container.canPlaceItem(slot, stack)) return stack;
        ItemStack current = container.getItem(slot);
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) return stack;
        // Example: 60 present, limit 64, 10 offered: 4 go in and a copy of 6 comes back.
        int moved = Math.min(stack.getCount(), container.getMaxStackSize(stack) - current.getCount());
        if (moved <= 0) return stack;
        if (!simulate) write(slot, stack.copyWithCount(current.getCount() + moved));
        // The remainder is a new copy; the caller's stack is never shrunk.
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack current = container.getItem(slot);
        // At most one stack per call, even from an oversized slot.
        int taken = Math.min(amount, Math.min(current.getCount(), current.getMaxStackSize()));
        if (current.isEmpty() || taken <= 0) return ItemStack.EMPTY;
        ItemStack out = current.copyWithCount(taken);
        if (!simulate) write(slot, taken == current.getCount() ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - taken));
        return out;
    }

    @Override
    public int getSlotLimit(int slot) {
        // The same limit for every slot; the item's own maximum is applied on insert.
        return container.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return container.canPlaceItem(slot, stack);
    }

    private void write(int slot, ItemStack stack) {
        // An open transaction keeps the contents from before the first write so it can put them back.
        StorageTransaction.journal(container);
        container.setItem(slot, stack);
        // Called after every write so the container records that it changed.
        container.setChanged();
    }
}
