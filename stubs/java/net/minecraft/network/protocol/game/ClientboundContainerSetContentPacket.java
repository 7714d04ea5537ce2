// Stand-in for the game's ClientboundContainerSetContentPacket.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carried)
        implements Packet<ClientPacketListener> {
    public ClientboundContainerSetContentPacket {
        items = items.stream().map(ItemStack::copy).toList();
        carried = carried.copy();
    }

    public void handle(ClientPacketListener listener) { listener.handleContainerContent(this); }
}
