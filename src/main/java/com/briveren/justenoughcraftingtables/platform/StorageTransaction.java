package com.briveren.justenoughcraftingtables.platform;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The open storage transaction, if any. Storages call {@link #journal} before each write, so the first write
 * to a container records its contents and a rollback can put them back. One at a time; the host runs on one
 * thread.
 */
public final class StorageTransaction {
    private static @Nullable StorageTransaction current;

    /**
     * Keys are compared by identity, so two containers that compare equal are still journalled
     * apart.
     */
    private final Map<Container, ItemStack[]> saved = new IdentityHashMap<>();

    private StorageTransaction() {
    }

    public static boolean isOpen() {
        return current != null;
    }

    public static StorageTransaction open() {
        if (current != null) throw new IllegalStateException("A storage transaction is already open");
        current = new StorageTransaction();
        return current;
    }

    /** Records the container's contents, unless already recorded, while a transaction is open. */
    public static void journal(Container container) {
        if (current == null || current.saved.containsKey(container)) return;
        // Each stack is copied so that later in-place changes to the container leave the saved
        // state untouched.
        ItemStack[] items = new ItemStack[container.getContainerSize()];
        for (int i = 0; i < items.length; i++) items[i] = container.getItem(i).copy();
        current.saved.put(container, items);
    }

    /** Keeps every change and ends the transaction. */
    public void commit() {
        // end clears current only when this is the open transaction, so a stale handle cannot
        // close another one.
        end();
        saved.clear();
    }

    /** Restores every journalled container and ends the transaction; nothing to do once ended. */
    public void rollback() {
        // The transaction ends first, so the writes made while restoring are not journalled again.
        end();
        saved.forEach((container, items) -> {
            for (int i = 0; i < items.length; i++) container.setItem(i, items[i]);
            container.setChanged();
        });
        saved.clear();
    }

    private void end() {
        if (current == this) current = null;
    }
}
