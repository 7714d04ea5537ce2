package com.briveren.justenoughcraftingtables.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/** Whether a player may use a storage next to a station, following the game's container locks. */
public final class StationAccess {
    private StationAccess() {
    }

    /** Tells the player when the container is locked, as the game does. */
    public static boolean allowed(Player player, BlockPos stationPos, BlockEntity target) {
        return allowed(player, stationPos, target, false);
    }

    /** With quiet set the player is not told about a lock. */
    public static boolean allowed(Player player, BlockPos stationPos, @Nullable BlockEntity target, boolean quiet) {
        // A missing or removed block entity is never usable.
        if (target == null || target.isRemoved()) return false;
        // Only base containers carry a lock; any other block entity is allowed.
        if (!(target instanceof BaseContainerBlockEntity container)) return true;
        // This is the same lock test without the message, and spectators always pass.
        if (quiet) return player.isSpectator() || container.getLockKey().canUnlock(player.getMainHandItem());
        return BaseContainerBlockEntity.canUnlock(player, container.getLockKey(), container.getDisplayName());
    }
}
