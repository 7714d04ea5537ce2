// Stand-in for the game's ClientboundContainerSetSlotPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item)
        implements Packet<ClientPacketListener> {
    public ClientboundContainerSetSlotPacket {
        item = item.copy();
    }

    public void handle(ClientPacketListener listener) { listener.handleContainerSetSlot(this); }
}
