/*
 * Holds the 3x3 grid with the origins of each slot's items, the selected face and a bitmask of
 * hidden faces, and saves and loads all of them. It also keeps a list of the StationMenu objects
 * opened on it. Menus join through addMenu and leave through removeMenu, and that list is the only
 * way the entity reaches them. Grid changes go to every listed menu through gridChanged, which
 * beginBatch and endBatch can collapse into one notification. Hidden toggles and neighbour changes
 * go to the menus as rediscovery requests.
 */
package com.briveren.justenoughcraftingtables.common.blockentity;

import com.briveren.justenoughcraftingtables.common.block.StationBlocks;
import com.briveren.justenoughcraftingtables.menu.GridOrigins;
import com.briveren.justenoughcraftingtables.menu.Origin;
import com.briveren.justenoughcraftingtables.menu.OriginEntry;
import com.briveren.justenoughcraftingtables.menu.StationMenu;
import com.briveren.justenoughcraftingtables.menu.StationOpeningData;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** The station's grid, origins, selected and hidden faces, and the menus open on it. */
public class StationBlockEntity extends BlockEntity implements ExtendedMenuProvider<StationOpeningData> {
    /**
     * Nine slots, matching the slot indices used by getGridItem, the origins and the save loop.
     */
    private final NonNullList<ItemStack> grid = NonNullList.withSize(9, ItemStack.EMPTY);
    private final GridOrigins origins = new GridOrigins();
    /**
     * Holds references only; the entity neither opens nor closes these menus.
     */
    private final List<StationMenu> menus = new ArrayList<>();
    private @Nullable Direction selectedSide;
    /** One bit per face, by 3D data value. */
    private int hidden;
    /**
     * batchDepth counts nested beginBatch calls, and batchChanged records a change while any batch
     * is open. For example, begin, begin, gridChanged, then end leaves depth 1 and sends nothing;
     * the second end reaches 0 and notifies once.
     */
    private int batchDepth;
    private boolean batchChanged;

    public StationBlockEntity(BlockPos pos, BlockState state) {
        super(StationBlocks.BLOCK_ENTITY, pos, state);
    }

    public NonNullList<ItemStack> grid() {
        return grid;
    }

    public ItemStack getGridItem(int slot) {
        return grid.get(slot);
    }

    public GridOrigins origins() {
        return origins;
    }

    /** Every open menu recomputes its result; inside a batch only once, when the outermost batch ends. */
    public void gridChanged() {
        // Marked dirty at once, even inside a batch, so the grid is saved whether or not menus
        // were told yet.
        setChanged();
        if (batchDepth > 0) batchChanged = true;
        else notifyMenus();
    }

    public void beginBatch() {
        batchDepth++;
    }

    public void endBatch() {
        // Every beginBatch needs a matching endBatch; an unmatched begin keeps depth above zero
        // and holds all later notifications.
        if (--batchDepth == 0 && batchChanged) {
            batchChanged = false;
            notifyMenus();
        }
    }

    private void notifyMenus() {
        for (var menu : menus) menu.onGridChanged();
    }

    public @Nullable Direction getSelectedSide() {
        return selectedSide;
    }

    public void setSelectedSide(Direction side) {
        selectedSide = side;
        setChanged();
    }

    public boolean isHidden(Direction side) {
        // Shifts the face's bit to position 0. For example, hidden = 4 (binary 100) means only the
        // face with data value 2, north, is hidden.
        return (hidden >> side.get3DDataValue() & 1) != 0;
    }

    /** The open menus rediscover, so their clients get the new hidden flag. */
    public void toggleHidden(Direction side) {
        // XOR flips one bit, so two toggles of the same face restore the previous mask.
        hidden ^= 1 << side.get3DDataValue();
        setChanged();
        requestRediscovery();
    }

    public void requestRediscovery() {
        for (var menu : menus) menu.requestRediscovery();
    }

    public void addMenu(StationMenu menu) {
        menus.add(menu);
    }

    public void removeMenu(StationMenu menu) {
        menus.remove(menu);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.justenoughcraftingtables.crafting_station");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new StationMenu(containerId, inventory, this);
    }

    /**
     * The data of the menu just made for this player, the newest of theirs here: the host asks while the player's
     * current menu is still the previous one.
     */
    @Override
    public StationOpeningData getScreenOpeningData(ServerPlayer player) {
        // Searched from the newest because the list can hold several menus for the same player. If
        // createMenu did not run for this player first, nothing is found and this throws.
        for (int i = menus.size() - 1; i >= 0; i--) {
            if (menus.get(i).player() == player) return menus.get(i).openingData();
        }
        throw new IllegalStateException("No station menu was made for " + player);
    }

    /** The grid stays in the station between visits: it is saved with its origins and the selected and hidden faces. */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, grid);
        // The saved layout is one "Origins" child per slot, in slot order, each holding an
        // "Entries" list of Side and Count.
        var slots = output.childrenList("Origins");
        for (int slot = 0; slot < 9; slot++) {
            var entries = slots.addChild().childrenList("Entries");
            for (OriginEntry entry : origins.get(slot)) {
                var saved = entries.addChild();
                // The player's entries have no side.
                if (!entry.origin().isPlayer()) saved.putInt("Side", entry.origin().side().get3DDataValue());
                saved.putInt("Count", entry.count());
            }
        }
        // With no face selected the key is left out, and loading reads its absence as null.
        if (selectedSide != null) output.putInt("Selected", selectedSide.get3DDataValue());
        output.putInt("Hidden", hidden);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, grid);
        int slot = 0;
        // Children are read in saved order, with slot counting up from 0, so the n-th saved child
        // belongs to grid slot n.
        for (ValueInput saved : input.childrenListOrEmpty("Origins")) {
            List<OriginEntry> entries = new ArrayList<>();
            for (ValueInput entry : saved.childrenListOrEmpty("Entries")) {
                // A missing Side reads as -1 and becomes the player origin, matching how save
                // leaves Side out for player entries.
                int side = entry.getIntOr("Side", -1);
                entries.add(new OriginEntry(side < 0 ? Origin.PLAYER : Origin.of(Direction.from3DDataValue(side)),
                        entry.getIntOr("Count", 0)));
            }
            // The grid is loaded first, so origins are attached to the stack read from the same
            // save.
            origins.set(slot, grid.get(slot), entries);
            slot++;
        }
        int selected = input.getIntOr("Selected", -1);
        selectedSide = selected < 0 ? null : Direction.from3DDataValue(selected);
        // A missing key gives 0, meaning no face is hidden.
        hidden = input.getIntOr("Hidden", 0);
    }

    /** Breaking the station drops the grid's items where it stood. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drops a copy of each grid stack only when a level is attached; the grid list itself is
        // left unchanged here.
        if (level != null) Containers.dropContents(level, pos, grid);
    }
}
