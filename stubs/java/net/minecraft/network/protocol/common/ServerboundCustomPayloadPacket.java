// Stand-in for the game's ServerboundCustomPayloadPacket.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * The game's packet holds the payload, not bytes.
 */
public record ServerboundCustomPayloadPacket(CustomPacketPayload.Type<?> type, byte[] data)
        implements Packet<ServerGamePacketListenerImpl> {
    public void handle(ServerGamePacketListenerImpl listener) { listener.handleCustomPayload(this); }
}
