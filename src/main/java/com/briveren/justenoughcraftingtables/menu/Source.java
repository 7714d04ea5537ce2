package com.briveren.justenoughcraftingtables.menu;

/** An item source: a storage and the origin its items are credited to. */
public record Source(Origin origin, ItemStorage handler) {
}
