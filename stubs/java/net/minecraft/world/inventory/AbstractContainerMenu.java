// Stand-in for Minecraft's AbstractContainerMenu: the game's click rules and remote sync.
package net.minecraft.world.inventory;

import java.util.*;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

import static net.minecraft.util.Prediction.*;
import static net.minecraft.world.item.ItemStack.isSameItemSameComponents;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY, carried = ItemStack.EMPTY;
    private int stateId, dragStatus, dragMode;
    private final Set<Slot> dragSlots = new LinkedHashSet<>();
    private @Nullable ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }
    /**
     * A null type is returned here, whereas the game throws when a menu has no type.
     */
    public @Nullable MenuType<?> getType() { return menuType; }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }
    public void setRemoteSlot(int slot, ItemStack stack) { remoteSlots.set(slot, stack.copy()); }
    public void setRemoteCarried(ItemStack stack) { remoteCarried = stack.copy(); }
    public int incrementStateId() { return stateId = stateId + 1 & 32767; }
    public int getStateId() { return stateId; }
    public void slotsChanged(Container container) { broadcastChanges(); }
    public boolean clickMenuButton(Player player, int id) { return false; }
    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) { return true; }
    public boolean canDragTo(Slot slot) { return true; }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) setRemoteSlot(i, slots.get(i).getItem());
        setRemoteCarried(carried);
        if (synchronizer != null) synchronizer.sendInitialData(this, remoteSlots.stream().map(ItemStack::copy).toList(), carried.copy());
    }

    // Sends every slot and the carried stack that differ from what the client was last told.
    public void broadcastChanges() {
        // The game also notifies slot listeners, honours update suppression and syncs data slots;
        // none exist here.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (ItemStack.matches(remoteSlots.get(i), current)) continue;
            setRemoteSlot(i, current);
            if (synchronizer != null) synchronizer.sendSlotChange(this, i, current.copy());
        }
        if (ItemStack.matches(remoteCarried, carried)) return;
        setRemoteCarried(carried);
        if (synchronizer != null) synchronizer.sendCarriedChange(this, carried.copy());
    }

    // Client side: the server's full content and single slot updates.
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    // A server player's carried stack goes back to the inventory.
    public void removed(Player player) {
        if (player.level().isClientSide() || carried.isEmpty()) return;
        player.getInventory().placeItemBackInInventory(carried, SERVER_ONLY);
        carried = ItemStack.EMPTY;
    }

    protected void resetQuickCraft() {
        dragStatus = 0;
        dragSlots.clear();
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // The game wraps this in a crash report on any exception; here exceptions propagate as
        // thrown.
        doClick(slotId, button, input, player);
    }

    // Private, so a one-slot drag ends as a plain pickup inside the running click.
    private void doClick(int slotId, int button, ContainerInput input, Player player) {
        if (input == ContainerInput.QUICK_CRAFT) {
            drag(slotId, button, player);
            return;
        }
        if (dragStatus != 0) {
            resetQuickCraft();
            return;
        }
        Slot slot = slotId >= 0 ? slots.get(slotId) : null;
        boolean left = button == 0, pick = input == ContainerInput.PICKUP;
        if ((pick || input == ContainerInput.QUICK_MOVE) && button < 2 && slotId == -999) {
            if (!carried.isEmpty()) player.drop(left ? carried : carried.split(1), true, PREDICTED);
            if (left) carried = ItemStack.EMPTY;
        } else if (slot == null || button < 0) {
            return;
        } else if (pick && button < 2) {
            pickup(slot, left, player);
        } else if (input == ContainerInput.QUICK_MOVE && button < 2 && slot.mayPickup(player)) {
            // Repeats while the slot keeps the same item, so a result is crafted as often as it fits.
            for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); ) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (input == ContainerInput.SWAP && (button < 9 || button == Inventory.SLOT_OFFHAND)) {
            swap(slot, player.getInventory(), button, player);
        } else if (input == ContainerInput.CLONE && player.hasInfiniteMaterials() && carried.isEmpty() && slot.hasItem()) {
            carried = slot.getItem().copyWithCount(slot.getItem().getMaxStackSize());
        } else if (input == ContainerInput.THROW && carried.isEmpty()) {
            int amount = left ? 1 : slot.getItem().getCount();
            ItemStack thrown;
            do {
                thrown = slot.safeTake(amount, Integer.MAX_VALUE, player);
                player.drop(thrown, true, PREDICTED);
            } while (button == 1 && !thrown.isEmpty() && ItemStack.isSameItem(slot.getItem(), thrown));
        } else if (input == ContainerInput.PICKUP_ALL && !carried.isEmpty() && !(slot.hasItem() && slot.mayPickup(player))) {
            // Double click: takes from stacks that are not full first, then from full ones.
            for (int pass = 0; pass < 2; pass++) {
                for (int n = 0; n < slots.size() && carried.getCount() < carried.getMaxStackSize(); n++) {
                    Slot from = slots.get(left ? n : slots.size() - 1 - n);
                    ItemStack stack = from.getItem();
                    if (stack.isEmpty() || !canQuickReplace(from, carried) || !from.mayPickup(player)
                            || !canTakeItemForPickAll(carried, from) || pass == 0 && stack.getCount() == stack.getMaxStackSize()) continue;
                    carried.grow(from.safeTake(stack.getCount(), carried.getMaxStackSize() - carried.getCount(), player).getCount());
                }
            }
        }
    }

    private void pickup(Slot slot, boolean left, Player player) {
        // The game first lets items such as bundles take over the click; that hook is absent here.
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            carried = slot.safeInsert(carried, left ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                slot.tryRemove(left ? inSlot.getCount() : (inSlot.getCount() + 1) / 2, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    carried = taken;
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(carried)) {
                if (isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, left ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.setByPlayer(carried);
                    carried = inSlot;
                }
            } else if (isSameItemSameComponents(inSlot, carried)) {
                slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(taken -> {
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                });
            }
        }
        slot.setChanged();
    }

    // Number keys: swaps the slot with hotbar slot 0..8 or the offhand (40).
    private void swap(Slot slot, Inventory inventory, int button, Player player) {
        ItemStack source = inventory.getItem(button), target = slot.getItem();
        if (source.isEmpty()) {
            if (target.isEmpty() || !slot.mayPickup(player)) return;
            inventory.setItem(button, target);
            // The game also reports the swapped count through onSwapCraft; this does not.
            slot.setByPlayer(ItemStack.EMPTY);
        } else if (!slot.mayPlace(source) || !target.isEmpty() && !slot.mayPickup(player)) {
            return;
        } else if (source.getCount() <= slot.getMaxStackSize(source)) {
            inventory.setItem(button, target);
            slot.setByPlayer(source);
        } else {
            // Only a slot's worth goes in; the displaced item finds room elsewhere.
            slot.setByPlayer(source.split(slot.getMaxStackSize(source)));
            if (target.isEmpty()) return;
            slot.onTake(player, target);
            if (!inventory.add(target)) player.drop(target, true, PREDICTED);
            return;
        }
        if (!target.isEmpty()) slot.onTake(player, target);
    }

    // Drags: button = phase | mode << 2; phases start (0), add a slot (1), end (2);
    // modes split evenly (0), one each (1), full stacks with infinite materials (2).
    private void drag(int slotId, int button, Player player) {
        int previous = dragStatus;
        dragStatus = button & 3;
        if (previous != dragStatus && !(previous == 1 && dragStatus == 2) || carried.isEmpty()) {
            resetQuickCraft();
        } else if (dragStatus == 0) {
            dragMode = button >> 2 & 3;
            dragSlots.clear();
            if (dragMode < 2 || dragMode == 2 && player.hasInfiniteMaterials()) dragStatus = 1;
        } else if (dragStatus == 1) {
            Slot slot = slots.get(slotId);
            if (canDrag(slot, dragSlots.size() + 1)) dragSlots.add(slot);
        } else if (dragSlots.size() == 1) {
            int only = dragSlots.iterator().next().index;
            resetQuickCraft();
            doClick(only, dragMode, ContainerInput.PICKUP, player);
        } else {
            int left = carried.getCount();
            for (Slot slot : dragSlots) {
                if (!canDrag(slot, dragSlots.size())) continue;
                int before = slot.getItem().getCount();
                int each = dragMode == 0 ? carried.getCount() / dragSlots.size() : dragMode == 1 ? 1 : carried.getMaxStackSize();
                int count = Math.min(each + before, slot.getMaxStackSize(carried));
                left -= count - before;
                slot.setByPlayer(carried.copyWithCount(count));
            }
            carried = carried.copyWithCount(left);
            resetQuickCraft();
        }
    }

    private boolean canDrag(Slot slot, int slotCount) {
        return canQuickReplace(slot, carried) && slot.mayPlace(carried) && (dragMode == 2 || carried.getCount() >= slotCount) && canDragTo(slot);
    }

    private static boolean canQuickReplace(Slot slot, ItemStack stack) {
        return !slot.hasItem() || isSameItemSameComponents(stack, slot.getItem()) && slot.getItem().getCount() <= stack.getMaxStackSize();
    }

    // Merges into matching stacks first, then fills the first empty slot that accepts the rest.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean changed = false;
        for (int pass = stack.isStackable() ? 0 : 1; pass < 2; pass++) {
            for (int n = start; n < end && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n + start : n);
                ItemStack target = slot.getItem();
                int room = slot.getMaxStackSize(target) - target.getCount();
                if (pass == 0 && !target.isEmpty() && isSameItemSameComponents(stack, target) && room > 0) {
                    target.grow(stack.split(room).getCount());
                    slot.setChanged();
                    changed = true;
                } else if (pass == 1 && target.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
                    slot.setChanged();
                    return true;
                }
            }
        }
        return changed;
    }
}
