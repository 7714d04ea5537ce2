package com.briveren.justenoughcraftingtables.common.blockentity;

import com.briveren.justenoughcraftingtables.common.block.StationBlocks;
import com.briveren.justenoughcraftingtables.menu.GridOrigins;
import com.briveren.justenoughcraftingtables.menu.StationMenu;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The station's grid, origins, selected and hidden faces, and the menus open on it. */
public class StationBlockEntity extends BlockEntity implements ExtendedScreenHandlerFactory {
    private final NonNullList<ItemStack> grid = NonNullList.withSize(9, ItemStack.EMPTY);
    private final GridOrigins origins = new GridOrigins();
    private final List<StationMenu> menus = new ArrayList<>();
    private @Nullable Direction selectedSide;
    /** One bit per face, by 3D data value. */
    private int hidden;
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
        setChanged();
        if (batchDepth > 0) batchChanged = true;
        else notifyMenus();
    }

    public void beginBatch() {
        batchDepth++;
    }

    public void endBatch() {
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
        return (hidden >> side.get3DDataValue() & 1) != 0;
    }

    /** The open menus rediscover, so their clients get the new hidden flag. */
    public void toggleHidden(Direction side) {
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

    /** The data of the menu just made for this player, the newest of theirs here, whatever the host has set as current. */
    @Override
    public void writeScreenOpeningData(ServerPlayer player, RegistryFriendlyByteBuf buf) {
        for (int i = menus.size() - 1; i >= 0; i--) {
            if (menus.get(i).player() == player) {
                menus.get(i).writeOpenData(buf);
                return;
            }
        }
    }
}
