/*
 * Presents the menu's 54 window positions as a Container by forwarding each read, removal, write
 * and placement check to the menu's WindowSlot at the same index, and each change notification to
 * the menu's onWindowModified. Because the window slots hold no items of their own, every answer
 * here reflects whatever storage slot the menu currently maps onto that position.
 */
package com.briveren.justenoughcraftingtables.menu;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Container facade over the window slots, forwarding every call to the
 * menu's window slot at the same position.
 */
public class WindowContainer implements Container {
    private final StationMenu menu;

    public WindowContainer(StationMenu menu) {
        this.menu = menu;
    }

    @Override
    public int getContainerSize() {
        return 54;
    }

    @Override
    public boolean isEmpty() {
        // Each position is read through its slot, and the first non-empty item ends the scan.
        for (int i = 0; i < 54; i++) {
            if (!menu.windowSlot(i).getItem().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return menu.windowSlot(slot).getItem();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return menu.windowSlot(slot).remove(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // This asks for the slot's whole count, but WindowSlot.remove caps extraction at one
        // stack, so a slot holding more than a full stack yields only one stack's worth here.
        WindowSlot windowSlot = menu.windowSlot(slot);
        return windowSlot.remove(windowSlot.getItem().getCount());
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        menu.windowSlot(slot).set(stack);
    }

    @Override
    public int getMaxStackSize() {
        return 99;
    }

    @Override
    public void setChanged() {
        menu.onWindowModified();
    }

    @Override
    public boolean stillValid(Player player) {
        return menu.stillValid(player);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return menu.windowSlot(slot).mayPlace(stack);
    }

    @Override
    public void clearContent() {
    }
}
