// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private boolean spectator;

    public Player(Level level) {
        super(level);
    }

    public abstract void sendOverlayMessage(Component message);

    public Inventory getInventory() { return inventory; }
    public boolean isSpectator() { return spectator; }
    /**
     * Fixed false here; creative players have infinite materials in the game.
     */
    public boolean hasInfiniteMaterials() { return false; }
    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }

    public boolean isWithinBlockInteractionRange(BlockPos pos, double extra) {
        // The game measures from the eyes to the block's box instead.
        return pos.distToCenterSqr(getX(), getY(), getZ()) <= (4.5 + extra) * (4.5 + extra);
    }

    // Only the server spawns the dropped item; an empty stack drops nothing.
    public void drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        if (!stack.isEmpty() && !level().isClientSide()) level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), stack.copy()));
    }
}
