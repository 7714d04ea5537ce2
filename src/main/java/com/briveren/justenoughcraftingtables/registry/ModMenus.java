package com.briveren.justenoughcraftingtables.registry;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;
import com.briveren.justenoughcraftingtables.menu.StationMenu;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;

public final class ModMenus {
    // The client menu is built from the opening data the server writes.
    private static final MenuType<StationMenu> STATION = new ExtendedScreenHandlerType<>(StationMenu::new);
    public static final Supplier<MenuType<StationMenu>> CRAFTING_STATION = () -> STATION;

    private ModMenus() {
    }

    public static void register() {
        Registry.register(BuiltInRegistries.MENU, JustEnoughCraftingTables.id("crafting_station"), STATION);
    }
}
