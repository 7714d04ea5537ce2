// Stand-in for Minecraft's ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerGamePacketListenerImpl {
    private final Connection connection;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
        player.connection = this;
        player.initInventoryMenu();
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) { connection.sendToClient((Packet<ClientPacketListener>) packet); }

    // Handles what the client sent before this tick (si).
    public void processIncoming() { connection.drainToServer().forEach(packet -> packet.handle(this)); }

    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        AbstractContainerMenu menu = player.containerMenu;
        // The game also checks spectator mode, validity, slot range and state id, resending
        // everything on a mismatch; none of that happens here.
        if (menu.containerId != packet.containerId()) return;
        // The client's predicted slots become the remote copies, so only differences go back.
        packet.changedSlots().forEach(menu::setRemoteSlot);
        menu.setRemoteCarried(packet.carriedItem());
        menu.clicked(packet.slotNum(), packet.buttonNum(), packet.input(), player);
        menu.broadcastChanges();
    }

    public void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != packet.containerId()) return;
        menu.clickMenuButton(player, packet.buttonId());
        menu.broadcastChanges();
    }

    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        if (player.containerMenu.containerId == packet.containerId()) player.doCloseContainer();
    }

    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        var level = player.level();
        // The game adds range checks and item use; this calls the block directly.
        level.getBlockState(packet.hit().getBlockPos()).useWithoutItem(level, player, packet.hit());
    }

    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        ServerPlayNetworking.receive(player, packet.type(), packet.data());
    }
}
