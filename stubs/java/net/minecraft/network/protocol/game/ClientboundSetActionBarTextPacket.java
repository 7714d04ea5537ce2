// Stand-in for the game's ClientboundSetActionBarTextPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(Component text) implements Packet<ClientPacketListener> {
    public void handle(ClientPacketListener listener) { listener.handleSetActionBarText(this); }
}
