// Stand-in for Fabric API's ServerPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

import java.util.*;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Type<?>, PlayPayloadHandler<?>> HANDLERS = new HashMap<>();

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(Type<T> type,
            PlayPayloadHandler<T> handler) {
        // A duplicate registration replaces the earlier receiver here; Fabric API keeps it and
        // returns false.
        HANDLERS.put(type, handler);
    }

    // Client and server share the JVM, so the client's receivers are known here.
    public static boolean canSend(ServerPlayer player, Type<?> type) {
        return PayloadTypeRegistry.clientboundPlay().has(type) && ClientPlayNetworking.getGlobalReceivers().contains(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        byte[] data = PayloadTypeRegistry.clientboundPlay().encode(payload);
        player.connection.send(new ClientboundCustomPayloadPacket(payload.type(), data));
    }

    // Decodes a delivered payload and hands it to its receiver (si).
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, Type<?> type, byte[] data) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) HANDLERS.get(type);
        var payload = PayloadTypeRegistry.serverboundPlay().decode(type, data);
        if (handler != null) handler.receive(payload, new Ctx(player, player.level().getServer()));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric API's Context also gives the server and a response sender; here only the player is
     * exposed.
     */
    public interface Context {
        ServerPlayer player();
    }

    private record Ctx(ServerPlayer player, MinecraftServer server) implements Context {}
}
