// Stand-in for Minecraft's MenuType: here only a menu's registered type; menus are made by Fabric's ExtendedMenuType.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
