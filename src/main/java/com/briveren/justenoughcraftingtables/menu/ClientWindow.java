package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.net.ViewPayload;
import com.briveren.justenoughcraftingtables.net.ViewStatePayload;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The client's copy of the 54-slot window. side/page/first are the last state the server sent;
 * while a request is pending the display getters report the requested view instead.
 */
public final class ClientWindow {
    /**
     * Starts all EMPTY; apply and setStack overwrite positions.
     */
    private final ItemStack[] stacks = new ItemStack[54];
    /**
     * For each position, the storage slot it shows, or -1 when the position is inactive.
     */
    private int[] backing = new int[54];
    private boolean allowInsert;
    private @Nullable Direction side;
    private int length;
    private int page;
    private int first;
    private boolean filtered;
    private ViewPayload.@Nullable Request pendingRequest;
    private int predictedLength;
    /**
     * Starts at 0 and only grows, so beginRequest hands out 1, 2, 3 and so on.
     */
    private int nextId;
    private int revision;
    private final ItemStorage handler = new WindowStorage();

    public ClientWindow() {
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public void setAllowInsert(boolean allowInsert) {
        this.allowInsert = allowInsert;
    }

    /** The view the server opens with: the side's first page from the top, unfiltered. */
    public void initialise(@Nullable Direction side, int slotCount, int pageSize) {
        this.side = side;
        length = slotCount;
        // With no side nothing is shown. Example: 10 slots back positions 0 to 9, and positions 10
        // to 53 get -1.
        int shown = side == null ? 0 : ServerView.pageLength(slotCount, pageSize, 0);
        for (int i = 0; i < 54; i++) backing[i] = i < shown ? i : -1;
        revision++;
    }

    public void apply(ViewStatePayload payload) {
        var info = payload.info();
        side = info.side().orElse(null);
        length = info.length();
        page = info.page();
        first = info.first();
        filtered = info.filtered();
        backing = payload.backingIndexes();
        for (int i = 0; i < 54; i++) stacks[i] = payload.stacks().get(i);
        // Only the answer to the latest request settles it; 0 (server-initiated) never matches one.
        if (payload.requestId() == nextId) pendingRequest = null;
        revision++;
    }

    public int beginRequest(ViewPayload.Request request, int predictedLength) {
        // A newer request replaces one still pending; only the answer carrying the newest id
        // clears it.
        pendingRequest = request;
        this.predictedLength = predictedLength;
        revision++;
        // Pre-increment, so the returned id equals nextId, which apply compares against.
        return ++nextId;
    }

    public boolean pending() {
        return pendingRequest != null;
    }

    public ViewPayload.@Nullable Request pendingRequest() {
        return pendingRequest;
    }

    /** A resent request keeps its id, so its answer settles it. */
    public int resendId() {
        return nextId;
    }

    public int revision() {
        return revision;
    }

    public @Nullable Direction side() {
        return side;
    }

    public int page() {
        return page;
    }

    public int first() {
        return first;
    }

    public @Nullable Direction displaySide() {
        // A pending request for no side shows no side.
        return pendingRequest != null ? pendingRequest.side().orElse(null) : side;
    }

    public int displayPage() {
        return pendingRequest != null ? pendingRequest.page() : page;
    }

    public int displayFirst() {
        return pendingRequest != null ? pendingRequest.first() : first;
    }

    public int displayLength() {
        return pendingRequest != null ? predictedLength : length;
    }

    /**
     * The window's storage, position = slot. While a request is pending no position is active: the
     * old contents no longer match what the server will show, and previews stand in for them.
     */
    public boolean active(int position) {
        return pendingRequest == null && backing[position] != -1;
    }

    public ItemStorage handler() {
        return handler;
    }

    /** Slot sync from the server, and the local prediction's writes. */
    public void setStack(int position, ItemStack stack) {
        stacks[position] = stack;
        revision++;
    }

    /** While pending: whether the requested view fills this position. */
    public boolean previewSlot(int position, int pageSize) {
        // Uses the predicted length, since the real one is unknown until the answer arrives.
        // Example: predicted 100, page size 64, page 1, first 0 fills positions 0 to 35.
        return pendingRequest != null && displaySide() != null
                && displayFirst() + position < ServerView.pageLength(predictedLength, pageSize, displayPage());
    }

    /** While pending: the stack the last state showed at this position of the requested view, else EMPTY. */
    public ItemStack preview(int position, int pageSize) {
        var request = pendingRequest;
        // Only a scroll or page turn within the shown side and filter has known contents.
        if (request == null || request.rebuild() || request.side().orElse(null) != side
                || request.filter().isPresent() != filtered) return ItemStack.EMPTY;
        // Maps the requested position onto the last state's positions. Example: page size 60, same
        // page, first 6 moving to 12: position 0 reads old position 6.
        int known = (request.page() - page) * pageSize + request.first() - first + position;
        // Outside the 54 known positions the content is unknown, so EMPTY.
        return known >= 0 && known < 54 ? stacks[known] : ItemStack.EMPTY;
    }

    /** The click prediction's storage; it follows ContainerStorage's rules for a plain container. */
    private final class WindowStorage implements ItemStorage {
        @Override
        public int getSlots() {
            return 54;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
            ItemStack current = stacks[slot];
            if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) return stack;
            int moved = Math.min(stack.getCount(),
                    Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - current.getCount());
            if (moved <= 0) return stack;
            if (!simulate) setStack(slot, stack.copyWithCount(current.getCount() + moved));
            return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack current = stacks[slot];
            // At most one stack per call, as in ContainerStorage.
            int taken = Math.min(amount, Math.min(current.getCount(), current.getMaxStackSize()));
            if (current.isEmpty() || taken <= 0) return ItemStack.EMPTY;
            if (!simulate) setStack(slot, taken == current.getCount() ? ItemStack.EMPTY
                    : current.copyWithCount(current.getCount() - taken));
            return current.copyWithCount(taken);
        }

        @Override
        public int getSlotLimit(int slot) {
            // A container's default limit; the client does not know the storage's own.
            return 99;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The same answer for every slot and item. Extraction never consults it.
            return allowInsert;
        }
    }
}
