/*
 * Client setup: it binds the crafting station menu type to StationScreen, so opening that menu
 * shows the station screen. It then registers the client-side payload handlers and reads the
 * client options file.
 */
package com.briveren.justenoughcraftingtables.client;

import com.briveren.justenoughcraftingtables.client.gui.StationScreen;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;
import com.briveren.justenoughcraftingtables.net.ModNetwork;
import com.briveren.justenoughcraftingtables.registry.ModMenus;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.gui.screens.MenuScreens;

/** The client entry point: the station screen, client payload handlers and the client config. */
public final class JustEnoughCraftingTablesClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Needs ModMenus.CRAFTING_STATION to be registered by the common entry point before this
        // runs.
        MenuScreens.register(ModMenus.CRAFTING_STATION.get(), StationScreen::new);
        ModNetwork.registerClient();
        JustEnoughCraftingTablesConfig.loadClient();
    }
}
