// Stand-in for the game's ClientboundContainerClosePacket.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public record ClientboundContainerClosePacket(int containerId) implements Packet<ClientPacketListener> {
    public void handle(ClientPacketListener listener) { listener.handleContainerClose(this); }
}
