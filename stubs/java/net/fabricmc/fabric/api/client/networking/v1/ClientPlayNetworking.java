// Stand-in for Fabric API's ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.*;
import net.fabricmc.fabric.api.networking.v1.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type;

public final class ClientPlayNetworking {
    private static final Map<Type<?>, PlayPayloadHandler<?>> HANDLERS = new HashMap<>();

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(Type<T> type,
            PlayPayloadHandler<T> handler) {
        // Registering a second receiver for the same type replaces the first here; Fabric API
        // keeps the first and returns false.
        HANDLERS.put(type, handler);
    }

    public static Set<Type<?>> getGlobalReceivers() { return HANDLERS.keySet(); }

    public static void send(CustomPacketPayload payload) {
        byte[] data = PayloadTypeRegistry.serverboundPlay().encode(payload);
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload.type(), data));
    }

    // Decodes a delivered payload and hands it to its receiver (si).
    @SuppressWarnings("unchecked")
    public static void receive(Type<?> type, byte[] data) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) HANDLERS.get(type);
        var payload = PayloadTypeRegistry.clientboundPlay().decode(type, data);
        Minecraft client = Minecraft.getInstance();
        if (handler != null) handler.receive(payload, new Ctx(client, client.player));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Context has no methods here; Fabric API's gives the client, the player and a response
     * sender.
     */
    public interface Context {}

    private record Ctx(Minecraft client, LocalPlayer player) implements Context {}
}
