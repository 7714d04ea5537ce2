// Stand-in for Minecraft's MultiPlayerGameMode: predicts clicks locally and reports them to the server.
package net.minecraft.client.multiplayer;

import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.*;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (containerId != menu.containerId) return;
        List<ItemStack> before = new ArrayList<>();
        for (Slot slot : menu.slots) before.add(slot.getItem().copy());
        menu.clicked(slotId, button, input, player);
        // The server takes the reported slots and carried stack as what the client now shows.
        Map<Integer, ItemStack> changed = new HashMap<>();
        for (int i = 0; i < before.size(); i++) {
            ItemStack now = menu.getSlot(i).getItem();
            if (!ItemStack.matches(before.get(i), now)) changed.put(i, now);
        }
        minecraft.getConnection().send(new ServerboundContainerClickPacket(containerId, menu.getStateId(), slotId,
                button, input, changed, menu.getCarried()));
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        minecraft.getConnection().send(new ServerboundContainerButtonClickPacket(containerId, buttonId));
    }

    // The client level holds no blocks, so nothing is predicted: the server decides.
    public InteractionResult useItemOn(LocalPlayer player, BlockHitResult hit) {
        minecraft.getConnection().send(new ServerboundUseItemOnPacket(hit));
        return InteractionResult.PASS;
    }
}
