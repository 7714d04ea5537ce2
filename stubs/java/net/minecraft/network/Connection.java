// Stand-in for Minecraft's Connection: a packet queue each way, drained every tick.
package net.minecraft.network;

import java.util.*;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Connection {
    private final List<Packet<ClientPacketListener>> toClient = new ArrayList<>();
    private final List<Packet<ServerGamePacketListenerImpl>> toServer = new ArrayList<>();

    public void sendToClient(Packet<ClientPacketListener> packet) { toClient.add(packet); }
    public void sendToServer(Packet<ServerGamePacketListenerImpl> packet) { toServer.add(packet); }
    public List<Packet<ClientPacketListener>> drainToClient() { return drain(toClient); }
    public List<Packet<ServerGamePacketListenerImpl>> drainToServer() { return drain(toServer); }

    // A snapshot: what handling sends waits for the next tick.
    private static <T> List<T> drain(List<T> queue) {
        List<T> out = List.copyOf(queue);
        queue.clear();
        return out;
    }
}
