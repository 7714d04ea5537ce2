// Stand-in for Minecraft's ClientPacketListener: applies the server's packets on the client.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.*;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jspecify.annotations.Nullable;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) { connection.sendToServer((Packet<ServerGamePacketListenerImpl>) packet); }

    /** si: handles what the server sent since the last tick. */
    public void processIncoming() { connection.drainToClient().forEach(packet -> packet.handle(this)); }

    // The open menu when the id matches; id 0 is always the inventory menu.
    private @Nullable AbstractContainerMenu menu(int id) {
        LocalPlayer player = minecraft.player;
        return id == player.containerMenu.containerId ? player.containerMenu : id == 0 ? player.inventoryMenu : null;
    }

    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        LocalPlayer player = minecraft.player;
        Inventory inventory = player.getInventory();
        // Every menu opened here is made from its opening data.
        AbstractContainerMenu menu = ((ExtendedMenuType<?, ?>) packet.type()).create(packet.containerId(), inventory, packet.data());
        // The menu is current before its screen is made, as the screen reads it.
        player.containerMenu = menu;
        minecraft.gui.setScreen(MenuScreens.create(menu, inventory, packet.title()));
    }

    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = menu(packet.containerId());
        if (menu != null) menu.initializeContents(packet.stateId(), packet.items(), packet.carried());
    }

    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        AbstractContainerMenu menu = menu(packet.containerId());
        if (menu != null) menu.setItem(packet.slot(), packet.stateId(), packet.item());
    }

    public void handleSetCursorItem(ClientboundSetCursorItemPacket packet) { minecraft.player.containerMenu.setCarried(packet.contents()); }
    public void handleContainerClose(ClientboundContainerClosePacket packet) { minecraft.player.clientSideCloseContainer(); }

    public void handleSetActionBarText(ClientboundSetActionBarTextPacket packet) { minecraft.gui.setOverlayMessage(packet.text(), false); }
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) { ClientPlayNetworking.receive(packet.type(), packet.data()); }
}
