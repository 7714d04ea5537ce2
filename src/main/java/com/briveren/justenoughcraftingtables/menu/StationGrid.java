/*
 * Adapts the station block entity's 3x3 stacks to vanilla's crafting container. Reads go straight
 * to the station, and every write ends in station.gridChanged(), so edits from any open menu land
 * in one shared list and raise one change notice.
 */
package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.common.blockentity.StationBlockEntity;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

/** The server menu's 3x3 grid: the station's own stacks, so every menu open on it shares one grid. */
public class StationGrid implements CraftingContainer {
    private final StationBlockEntity station;

    public StationGrid(StationBlockEntity station) {
        this.station = station;
    }

    @Override
    public int getWidth() {
        return 3;
    }

    @Override
    public int getHeight() {
        return 3;
    }

    /**
     * An unmodifiable copy of the list; the stacks inside it are the grid's own objects.
     */
    @Override
    public List<ItemStack> getItems() {
        return List.copyOf(station.grid());
    }

    @Override
    public int getContainerSize() {
        return 9;
    }

    @Override
    public boolean isEmpty() {
        for (var stack : station.grid()) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return station.getGridItem(slot);
    }

    /**
     * Splits the stored stack in place: holding 5, a count of 3 returns 3 and leaves 2, while a
     * count of 8 returns all 5 and sets the slot to EMPTY. A count of zero or less returns EMPTY
     * with no change notice.
     */
    @Override
    public ItemStack removeItem(int slot, int count) {
        var stack = station.getGridItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        var taken = stack.split(count);
        if (stack.isEmpty()) station.grid().set(slot, ItemStack.EMPTY);
        station.gridChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        var stack = station.getGridItem(slot);
        station.grid().set(slot, ItemStack.EMPTY);
        station.gridChanged();
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        station.grid().set(slot, stack);
        station.gridChanged();
    }

    /** A stack changed in place is a grid change too. */
    @Override
    public void setChanged() {
        station.gridChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        // Clears all nine slots, then sends a single change notice.
        for (int i = 0; i < 9; i++) station.grid().set(i, ItemStack.EMPTY);
        station.gridChanged();
    }
}
