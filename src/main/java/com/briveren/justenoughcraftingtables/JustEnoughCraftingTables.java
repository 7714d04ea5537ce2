/*
 * Registers the station block, its menu type and its network payloads when the mod initializes. It
 * also hooks server start so the server options file is read then. Each server start re-reads the
 * file, so options changed between starts apply without touching the client options.
 */
package com.briveren.justenoughcraftingtables;

import com.briveren.justenoughcraftingtables.common.block.StationBlocks;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;
import com.briveren.justenoughcraftingtables.net.ModNetwork;
import com.briveren.justenoughcraftingtables.registry.ModMenus;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.resources.Identifier;

/** The mod's main entry point: registrations and the server config. */
public final class JustEnoughCraftingTables implements ModInitializer {
    public static final String MOD_ID = "justenoughcraftingtables";

    /**
     * Registry keys and sprite names in the mod are built here, so they all share the MOD_ID
     * namespace.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        StationBlocks.register();
        ModMenus.register();
        ModNetwork.register();
        // Runs on each server start rather than once at initialization, so every started server
        // reads the file as it is at that moment.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> JustEnoughCraftingTablesConfig.loadServer());
    }
}
