// Stand-in for the game's ClientboundSetCursorItemPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundSetCursorItemPacket(ItemStack contents) implements Packet<ClientPacketListener> {
    public ClientboundSetCursorItemPacket {
        contents = contents.copy();
    }

    public void handle(ClientPacketListener listener) { listener.handleSetCursorItem(this); }
}
