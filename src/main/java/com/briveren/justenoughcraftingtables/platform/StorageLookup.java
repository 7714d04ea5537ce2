package com.briveren.justenoughcraftingtables.platform;

import com.briveren.justenoughcraftingtables.menu.ContainerStorage;
import com.briveren.justenoughcraftingtables.menu.ItemStorage;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/** Cached storage of the container block entity at one position. */
public final class StorageLookup {
    private final ServerLevel level;
    private final BlockPos pos;
    private final BooleanSupplier listening;
    private final Runnable onInvalidated;
    private @Nullable BlockEntity entity;
    private @Nullable ItemStorage storage;

    /** The context face is not used: a plain container offers the same slots on every face. */
    public StorageLookup(ServerLevel level, BlockPos pos, @Nullable Direction context, BooleanSupplier isValid,
                         Runnable onInvalidated) {
        this.level = level;
        this.pos = pos;
        // The isValid supplier is kept as listening and decides whether the invalidation callback
        // runs.
        this.listening = isValid;
        this.onInvalidated = onInvalidated;
    }

    /** The same instance while the same block entity stands there. */
    public @Nullable ItemStorage get() {
        var current = level.getBlockEntity(pos);
        // A block entity that is not a Container yields no storage and drops the cached one.
        if (current == null || current.isRemoved() || !(current instanceof Container container)) {
            entity = null;
            storage = null;
        } else if (current != entity) {
            entity = current;
            storage = new ContainerStorage(container);
        }
        return storage;
    }

    /** False once the block entity is gone or replaced; the listener hears of it once. */
    public boolean isValid() {
        // With nothing cached there is nothing to invalidate, so the listener is not told again.
        if (entity == null) return false;
        if (!entity.isRemoved() && level.getBlockEntity(pos) == entity) return true;
        entity = null;
        storage = null;
        // The cache is cleared before the callback runs, so a later call returns false without
        // calling it again.
        if (listening.getAsBoolean()) onInvalidated.run();
        return false;
    }
}
