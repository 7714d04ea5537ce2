package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.platform.StorageTransaction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Storage changes that stand or fall together. Every storage write while it is open, extractions and
 * planned inserts alike, is journalled; {@link #close()} without {@link #commit()} puts it all back.
 */
final class InventoryTransaction implements AutoCloseable {
    private final StorageTransaction transaction;

    InventoryTransaction(StationMenu menu) {
        // The menu's storages are all container-backed, so the ambient journal covers them.
        this.transaction = StorageTransaction.open();
    }

    /** Extracts for real, repeating while the storage gives less than asked; returns the pieces. */
    List<ItemStack> extract(PlannedHandler planner, int slot, ItemStack template, int count) {
        List<ItemStack> pieces = new ArrayList<>();
        int left = count;
        // Stops when the storage gives nothing, so the pieces may total less than count; callers
        // must check.
        while (left > 0) {
            // One stack per call: storages are not expected to give more at once.
            ItemStack piece = planner.storage().extractItem(slot, Math.min(left, template.getMaxStackSize()), false);
            if (piece.isEmpty()) break;
            pieces.add(piece);
            left -= piece.getCount();
        }
        return pieces;
    }

    /**
     * Keeps the journalled writes, so close no longer undoes them.
     */
    void commit() {
        transaction.commit();
    }

    /**
     * Undoes the writes now, without waiting for close.
     */
    void rollback() {
        transaction.rollback();
    }

    /** Undoes everything unless committed; a second call does nothing. */
    @Override
    public void close() {
        transaction.rollback();
    }
}
