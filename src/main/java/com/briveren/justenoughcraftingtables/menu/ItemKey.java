package com.briveren.justenoughcraftingtables.menu;

import net.minecraft.world.item.ItemStack;

/** A map key for an item and its components; counts do not matter. */
final class ItemKey {
    private final ItemStack stack;

    private ItemKey(ItemStack stack) {
        this.stack = stack;
    }

    /** A key that keeps its own one-item copy, safe to store. */
    static ItemKey of(ItemStack stack) {
        // The copy keeps later changes to the caller's stack from altering a stored key.
        return new ItemKey(stack.copyWithCount(1));
    }

    /** A key around the stack itself, for lookups only. */
    static ItemKey view(ItemStack stack) {
        // Must not be stored: a change to the wrapped stack would change its hash inside a map.
        return new ItemKey(stack);
    }

    ItemStack stack() {
        return stack;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemKey key && ItemStack.isSameItemSameComponents(stack, key.stack);
    }

    @Override
    public int hashCode() {
        // Count is not hashed, matching equals, which ignores it too.
        return ItemStack.hashItemAndComponents(stack);
    }
}
