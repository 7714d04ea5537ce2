// Stand-in for the game's ClientboundCustomPayloadPacket.
package net.minecraft.network.protocol.common;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The game's packet holds the payload, not bytes.
 */
public record ClientboundCustomPayloadPacket(CustomPacketPayload.Type<?> type, byte[] data)
        implements Packet<ClientPacketListener> {
    public void handle(ClientPacketListener listener) { listener.handleCustomPayload(this); }
}
