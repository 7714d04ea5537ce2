// Stand-in for Minecraft's BaseContainerBlockEntity: lockable, nameable.
package net.minecraft.world.level.block.entity;

import java.util.Collections;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/**
 * Neither the lock nor the custom name is saved or loaded here, and removing the block drops
 * nothing; the game saves both and spills the contents when the block is removed.
 */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    private LockCode lockKey = LockCode.NO_LOCK;
    private @Nullable Component name;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract NonNullList<ItemStack> getItems();

    protected abstract Component getDefaultName();

    public LockCode getLockKey() { return lockKey; }
    public void setLockKey(LockCode lockKey) { this.lockKey = lockKey; }
    public void setCustomName(@Nullable Component name) { this.name = name; }
    @Override
    public Component getDisplayName() { return name != null ? name : getDefaultName(); }

    public static boolean canUnlock(Player player, LockCode code, Component displayName) {
        if (player.isSpectator() || code.canUnlock(player.getMainHandItem())) return true;
        player.sendOverlayMessage(Component.translatable("container.isLocked", displayName));
        return false;
    }

    @Override
    public int getContainerSize() { return getItems().size(); }
    @Override
    public boolean isEmpty() { return getItems().stream().allMatch(ItemStack::isEmpty); }
    @Override
    public ItemStack getItem(int slot) { return getItems().get(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = amount > 0 ? getItems().get(slot).split(amount) : ItemStack.EMPTY;
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) { return getItems().set(slot, ItemStack.EMPTY); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        getItems().set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    @Override
    public void clearContent() { Collections.fill(getItems(), ItemStack.EMPTY); }

    /**
     * This is always null here; the game builds the menu when the lock check passes.
     */
    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return null;
    }
}
