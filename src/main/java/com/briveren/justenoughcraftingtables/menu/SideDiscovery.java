package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.common.blockentity.StationBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/** Finds the storages on a station's six faces that the player may use. */
public final class SideDiscovery {
    private SideDiscovery() {
    }

    /**
     * Asked once per face with the neighbour's position and the face the station touches; null
     * means there is no storage to use.
     */
    @FunctionalInterface
    public interface Query {
        @Nullable ItemStorage query(Direction side, BlockPos targetPos, @Nullable Direction context);
    }

    /** One side per storage found, in Direction order. */
    public static List<ServerSide> discover(ServerLevel level, BlockPos stationPos, Player player,
                                            StationBlockEntity station, Query query) {
        var found = new ArrayList<ServerSide>();
        // The returned list follows Direction.values() order.
        for (var face : Direction.values()) {
            var target = stationPos.relative(face);
            // The neighbour is asked from the face that touches the station, hence the opposite
            // face.
            var handler = query.query(face, target, face.getOpposite());
            var entity = level.getBlockEntity(target);
            // Quiet, as discovery re-runs whenever the held item changes: a locked neighbour is just left out.
            if (handler == null || entity == null || !StationAccess.allowed(player, stationPos, entity, true)) continue;
            // Menu providers give their display name; any other block falls back to its block
            // name.
            var name = entity instanceof MenuProvider provider ? provider.getDisplayName()
                    : entity.getBlockState().getBlock().getName();
            var entry = new SideEntry(face, name, handler.getSlots(), station.isHidden(face));
            found.add(new ServerSide(face, handler, entity, entry));
        }
        return found;
    }
}
