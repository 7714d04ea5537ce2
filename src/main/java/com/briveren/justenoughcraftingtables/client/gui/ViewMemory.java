/*
 * Remembers each station's search text, and for each face its page and first entry, in a static
 * map that lasts as long as the client process. Nothing here writes to disk or removes entries.
 * get creates an empty record on first use, so callers always receive an object they can read and
 * update.
 */
package com.briveren.justenoughcraftingtables.client.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** What each station showed, kept while the client runs (not saved). */
public final class ViewMemory {
    /**
     * Keyed by dimension as well as position, so stations at the same coordinates in different
     * dimensions keep separate views.
     */
    private record Key(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private static final Map<Key, Station> STATIONS = new HashMap<>();

    private ViewMemory() {
    }

    public static Station get(ResourceKey<Level> dimension, BlockPos pos) {
        // A new record starts with an empty query and page 0, first 0 for all six faces.
        return STATIONS.computeIfAbsent(new Key(dimension, pos), key -> new Station());
    }

    public static final class Station {
        private String query = "";
        // Indexed by the face's 3D data value.
        private final int[] pages = new int[6];
        private final int[] firsts = new int[6];

        public String query() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public int page(Direction side) {
            return pages[side.get3DDataValue()];
        }

        public int first(Direction side) {
            return firsts[side.get3DDataValue()];
        }

        public void remember(Direction side, int page, int first) {
            pages[side.get3DDataValue()] = page;
            firsts[side.get3DDataValue()] = first;
        }
    }
}
