package com.briveren.justenoughcraftingtables.menu;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;

/** The player inventory as a source: the 36 main and hotbar slots, without armour and offhand. */
final class PlayerStorage {
    private final ItemStorage handler;
    private final List<Source> sources;

    PlayerStorage(Inventory inventory) {
        // Inventory.INVENTORY_SIZE caps the view at the main and hotbar slots, leaving armour and
        // offhand out.
        this.handler = new ContainerStorage(inventory, Inventory.INVENTORY_SIZE);
        // A single source, credited to Origin.PLAYER.
        this.sources = List.of(new Source(Origin.PLAYER, handler));
    }

    ItemStorage handler() {
        return handler;
    }

    List<Source> sources() {
        return sources;
    }
}
