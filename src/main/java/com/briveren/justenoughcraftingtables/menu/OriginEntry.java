package com.briveren.justenoughcraftingtables.menu;

/** A count of items credited to one origin. */
public record OriginEntry(Origin origin, int count) {
    /**
     * Records are immutable, so a count changes by replacing the entry.
     */
    public OriginEntry withCount(int newCount) {
        return new OriginEntry(origin, newCount);
    }
}
