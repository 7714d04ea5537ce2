// Stand-in for the game's ServerboundUseItemOnPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Lacks the game's hand and sequence fields.
 */
public record ServerboundUseItemOnPacket(BlockHitResult hit) implements Packet<ServerGamePacketListenerImpl> {
    public void handle(ServerGamePacketListenerImpl listener) { listener.handleUseItemOn(this); }
}
