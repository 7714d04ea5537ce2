package com.briveren.justenoughcraftingtables.menu;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** Where grid items came from: the player inventory (no side) or the storage on one face. */
public record Origin(@Nullable Direction side) {
    /**
     * Records compare by value, so any null-side Origin equals this one.
     */
    public static final Origin PLAYER = new Origin(null);

    public static Origin of(Direction side) {
        return new Origin(side);
    }

    public boolean isPlayer() {
        return side == null;
    }
}
