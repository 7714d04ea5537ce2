/*
 * Creates and registers the crafting station menu type. The server writes its opening data and the
 * client reads it to build its StationMenu.
 */
package com.briveren.justenoughcraftingtables.registry;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;
import com.briveren.justenoughcraftingtables.menu.StationMenu;
import com.briveren.justenoughcraftingtables.menu.StationOpeningData;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.inventory.MenuType;

public final class ModMenus {
    // The client menu is built from the opening data the server writes.
    private static final MenuType<StationMenu> STATION = new ExtendedMenuType<>(StationMenu::new,
            StreamCodec.<RegistryFriendlyByteBuf, StationOpeningData>of((buf, data) -> data.write(buf),
                    StationOpeningData::read));
    /**
     * Returns the same STATION instance each time.
     */
    public static final Supplier<MenuType<StationMenu>> CRAFTING_STATION = () -> STATION;

    private ModMenus() {
    }

    public static void register() {
        // Puts STATION into the menu registry under the mod's crafting_station id.
        Registry.register(BuiltInRegistries.MENU, JustEnoughCraftingTables.id("crafting_station"), STATION);
    }
}
