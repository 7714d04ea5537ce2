// Stand-in for Minecraft's InventoryMenu: main inventory and hotbar.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    // Menu slots 0..26 are the main inventory, 27..35 the hotbar.
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        // The game's inventory menu also has crafting, armor and offhand slots.
        for (int i = 0; i < 36; i++) addSlot(new Slot(inventory, (i + 9) % 36, 8 + i % 9 * 18, i < 27 ? 84 + i / 9 * 18 : 142));
    }

    @Override public boolean stillValid(Player player) { return true; }

    // Nothing shift-clicks in the inventory menu here.
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
