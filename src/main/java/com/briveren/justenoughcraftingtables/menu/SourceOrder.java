package com.briveren.justenoughcraftingtables.menu;

/** Whether the player inventory is used before or after the connected storages. */
public enum SourceOrder {
    /**
     * The player inventory is either the first source or the last.
     */
    PLAYER_FIRST,
    CONNECTED_FIRST
}
