// Stand-in for Minecraft's Inventory: hotbar 0..8, main 9..35, armour 36..39, offhand 40.
package net.minecraft.world.entity.player;

import java.util.Collections;
import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(41, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    @Override public int getContainerSize() { return items.size(); }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) { return items.get(slot).split(amount); }
    @Override public ItemStack removeItemNoUpdate(int slot) { return items.set(slot, ItemStack.EMPTY); }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    @Override public void setChanged() {}
    /**
     * Always true here; the game requires a live owner in reach.
     */
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { Collections.fill(items, ItemStack.EMPTY); }

    // Tops up matching stacks (the selected slot first), then fills empty slots; shrinks the given stack.
    public boolean add(ItemStack stack) {
        // The game also tops up the offhand right after the selected slot; slot 40 is never used
        // here.
        for (int i = -1; i < 2 * INVENTORY_SIZE && !stack.isEmpty(); i++) {
            int slot = i < 0 ? selected : i % INVENTORY_SIZE;
            ItemStack here = items.get(slot);
            int room = getMaxStackSize(stack) - here.getCount();
            if (room <= 0 || (i < INVENTORY_SIZE ? !ItemStack.isSameItemSameComponents(here, stack) : !here.isEmpty())) continue;
            ItemStack moved = stack.split(room);
            if (here.isEmpty()) items.set(slot, moved);
            else here.grow(moved.getCount());
        }
        return stack.isEmpty();
    }

    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        add(stack);
        player.drop(stack, false, prediction);
    }

    public int getSelectedSlot() { return selected; }
    public ItemStack getSelectedItem() { return items.get(selected); }
}
