/*
 * Holds one face's storage wrapper, the block entity behind it and a replaceable SideEntry, plus
 * two flags that other code sets. A side stops being usable once it is invalidated or its block
 * entity is removed, and nothing here clears the invalid flag. markModified sets the modified flag
 * and takeModified reads and clears it, so each change is reported once.
 */
package com.briveren.justenoughcraftingtables.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A discovered side on the server: its guarded storage, block entity and client entry. */
public final class ServerSide {
    private final Direction direction;
    private final ItemStorage handler;
    private final BlockEntity blockEntity;
    /**
     * Not final, because setEntry replaces it.
     */
    private SideEntry entry;
    private boolean invalid;
    private boolean modified;

    public ServerSide(Direction direction, ItemStorage handler, BlockEntity blockEntity, SideEntry entry) {
        this.direction = direction;
        this.handler = handler;
        this.blockEntity = blockEntity;
        this.entry = entry;
    }

    public Direction direction() {
        return direction;
    }

    public ItemStorage handler() {
        return handler;
    }

    public BlockEntity blockEntity() {
        return blockEntity;
    }

    public BlockPos pos() {
        return blockEntity.getBlockPos();
    }

    public SideEntry entry() {
        return entry;
    }

    public void setEntry(SideEntry entry) {
        this.entry = entry;
    }

    public boolean usable() {
        // Checks the block entity on each call, so a removed block shows up without an explicit
        // invalidate.
        return !invalid && !blockEntity.isRemoved();
    }

    public boolean invalid() {
        return invalid;
    }

    public void invalidate() {
        invalid = true;
    }

    public void markModified() {
        modified = true;
    }

    /** Returns the modified flag and clears it. */
    public boolean takeModified() {
        boolean was = modified;
        modified = false;
        return was;
    }
}
