/*
 * Binds one window position to the storage slot the menu currently maps there, and turns Slot's
 * reads, placement checks, size queries, removals and inserts into calls on the menu's ItemStorage
 * handler. The handler and the index are looked up again on every call, so a remapping by the menu
 * takes effect at once. With no handler or a negative index, the slot reads as empty and refuses
 * placement and pickup. Successful removals and inserts call menu.onWindowModified, and set hands
 * the write to menu.setWindowStack.
 */
package com.briveren.justenoughcraftingtables.menu;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * A window slot: it holds no item of its own but reads from and writes to
 * the storage slot the menu currently maps onto its position.
 */
public class WindowSlot extends Slot {
    private final StationMenu menu;
    private final int position;

    public WindowSlot(StationMenu menu, WindowContainer container, int position, int x, int y) {
        // Passing the position as the container index keeps Slot's own index aligned with
        // WindowContainer's.
        super(container, position, x, y);
        this.menu = menu;
        this.position = position;
    }

    public int position() {
        return position;
    }

    public @Nullable ItemStorage handler() {
        return menu.windowHandler();
    }

    /** The storage slot currently mapped onto this position, or {@code -1}. */
    public int realIndex() {
        return menu.windowIndex(position);
    }

    /** Routes pickups on this slot to the menu. */
    public void pickup(Player player, int button) {
        menu.windowPickup(this, button, player);
    }

    public boolean isActive() {
        return menu.isWindowSlotActive(position);
    }

    @Override
    public ItemStack getItem() {
        ItemStorage handler = handler();
        int idx = realIndex();
        if (handler == null || idx < 0) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = handler.getStackInSlot(idx);
        // The server gives callers a copy, so edits to the returned stack do not touch the object
        // getStackInSlot returned; the client gets that object itself.
        return menu.isClientSide() ? stack : stack.copy();
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        ItemStorage handler = handler();
        int idx = realIndex();
        // Placement also needs menu.allowInsert, an occupant with the same item and components (if
        // any), and handler.isItemValid.
        if (stack.isEmpty() || handler == null || idx < 0 || !menu.allowInsert()) {
            return false;
        }
        ItemStack existing = handler.getStackInSlot(idx);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
            return false;
        }
        return handler.isItemValid(idx, stack);
    }

    @Override
    public boolean mayPickup(Player player) {
        ItemStorage handler = handler();
        int idx = realIndex();
        // A simulated one-item extraction must succeed as well, so storage that holds items but
        // refuses extraction blocks pickup.
        return handler != null && idx >= 0 && !handler.getStackInSlot(idx).isEmpty()
                && !handler.extractItem(idx, 1, true).isEmpty();
    }

    @Override
    public boolean allowModification(Player player) {
        // Modification is allowed exactly when pickup is.
        return mayPickup(player);
    }

    @Override
    public int getMaxStackSize() {
        ItemStorage handler = handler();
        int idx = realIndex();
        return handler != null && idx >= 0 ? handler.getSlotLimit(idx) : 0;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        ItemStorage handler = handler();
        int idx = realIndex();
        if (handler == null || idx < 0 || stack.isEmpty()) {
            return 0;
        }
        ItemStack existing = handler.getStackInSlot(idx);
        int space = stack.getMaxStackSize();
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
            return Math.min(space, existing.getCount());
        }
        // What is already there plus what a simulated insert accepts, capped at one stack.
        ItemStack rejected = handler.insertItem(idx, stack.copyWithCount(space), true);
        // For example, with 10 already present and a max stack size of 64, a simulated insert that
        // rejects 44 of the 64 gives 10 + 20 = 30.
        return Math.min(space, existing.getCount() + (space - rejected.getCount()));
    }

    @Override
    public ItemStack remove(int amount) {
        ItemStorage handler = handler();
        int idx = realIndex();
        if (handler == null || idx < 0 || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack existing = handler.getStackInSlot(idx);
        if (existing.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Extraction is capped at one stack; the storage returns what it actually has.
        ItemStack extracted = handler.extractItem(idx, Math.min(amount, existing.getMaxStackSize()), false);
        // Only a removal that actually took items notifies the menu.
        if (!extracted.isEmpty()) {
            menu.onWindowModified();
        }
        return extracted;
    }

    @Override
    public void set(ItemStack stack) {
        // Writes are not applied to the storage here; the menu decides how to carry them out.
        menu.setWindowStack(this, stack);
    }

    @Override
    public void setChanged() {
        menu.onWindowModified();
    }

    @Override
    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStorage handler = handler();
        int idx = realIndex();
        if (handler == null || idx < 0) {
            return stack;
        }
        // Inserts at most increment items and shrinks the given stack by what was accepted.
        int toInsert = Math.min(increment, stack.getCount());
        // An increment of zero or less returns the stack unchanged.
        if (toInsert <= 0) {
            return stack;
        }
        // For example, a 32-item stack with increment 16 and 4 rejected inserts 12 and shrinks the
        // stack to 20.
        ItemStack rejected = handler.insertItem(idx, stack.copyWithCount(toInsert), false);
        int inserted = toInsert - rejected.getCount();
        if (inserted > 0) {
            stack.shrink(inserted);
            menu.onWindowModified();
        }
        return stack;
    }

    @Override
    public Optional<ItemStack> tryRemove(int count, int decrement, Player player) {
        if (!mayPickup(player)) {
            return Optional.empty();
        }
        ItemStorage handler = handler();
        int idx = realIndex();
        if (handler == null || idx < 0) {
            return Optional.empty();
        }
        ItemStack existing = handler.getStackInSlot(idx);
        // For example, count 64 with decrement 1 requests one item; a request is never larger than
        // one stack.
        int wanted = Math.min(Math.min(count, decrement), existing.getMaxStackSize());
        if (wanted <= 0) {
            return Optional.empty();
        }
        ItemStack extracted = handler.extractItem(idx, wanted, false);
        // An empty extraction returns Optional.empty and does not notify the menu.
        if (extracted.isEmpty()) {
            return Optional.empty();
        }
        menu.onWindowModified();
        return Optional.of(extracted);
    }
}
