// Stand-in for the game's ServerboundContainerClickPacket.
package net.minecraft.network.protocol.game;

import java.util.*;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

/**
 * The game sends stack hashes; this carries whole stacks.
 */
public record ServerboundContainerClickPacket(int containerId, int stateId, int slotNum, int buttonNum,
        ContainerInput input, Map<Integer, ItemStack> changedSlots, ItemStack carriedItem)
        implements Packet<ServerGamePacketListenerImpl> {
    public ServerboundContainerClickPacket {
        changedSlots = new HashMap<>(changedSlots);
        changedSlots.replaceAll((slot, stack) -> stack.copy());
        carriedItem = carriedItem.copy();
    }

    public void handle(ServerGamePacketListenerImpl listener) { listener.handleContainerClick(this); }
}
