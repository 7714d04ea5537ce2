// Stand-in for the game's ClientboundOpenScreenPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

/**
 * The game's packet has no data field.
 */
public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title, byte[] data)
        implements Packet<ClientPacketListener> {
    public void handle(ClientPacketListener listener) { listener.handleOpenScreen(this); }
}
