package com.briveren.justenoughcraftingtables.platform;

import com.briveren.justenoughcraftingtables.menu.StationMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The loader-specific base of the station screen; on Fabric the plain container screen. */
public abstract class StationScreenBase extends AbstractContainerScreen<StationMenu> {
    /**
     * Passes everything straight to the container screen and adds nothing on this loader.
     */
    protected StationScreenBase(StationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
