/*
 * Wires the station's payloads into Fabric networking. register declares three client-to-server
 * and three server-to-client payload types with their codecs. It then hooks server receivers that
 * look up the sender's open StationMenu and pass each request on, while registerClient forwards
 * every client-bound payload to ClientPackets. View requests arrive whole or as fragments that are
 * reassembled per player before the same view handling runs. The list and optional-side codecs
 * here are shared by the payload records.
 */
package com.briveren.justenoughcraftingtables.net;

import com.briveren.justenoughcraftingtables.client.ClientPackets;
import com.briveren.justenoughcraftingtables.menu.StationMenu;
import com.briveren.justenoughcraftingtables.platform.ClientNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Registers the station payloads and routes them to the open station menu or to ClientPackets. */
public final class ModNetwork {
    /** Payload codecs are always handed a RegistryFriendlyByteBuf, which item stacks need. */
    static final PacketCodec<ItemStack> STACK = PacketCodec.of(
            (buffer, stack) -> ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buffer, stack),
            buffer -> ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buffer));
    /**
     * Writes the face's 3D data value (0 to 5) as a varint; optional() lets an absent face be
     * encoded too.
     */
    public static final PacketCodec<Optional<Direction>> SIDE = PacketCodec.<Direction>of(
            (buffer, side) -> buffer.writeVarInt(side.get3DDataValue()),
            buffer -> Direction.from3DDataValue(buffer.readVarInt())).optional();
    /** Fragments are assembled per player, so two players' fragments never mix. */
    private static final Map<Player, ViewRequestAssembler> ASSEMBLERS = new WeakHashMap<>();

    private ModNetwork() {}

    public static void register() {
        var toServer = PayloadTypeRegistry.serverboundPlay();
        toServer.register(ViewPayload.TYPE, adapt(ViewPayload.STREAM_CODEC));
        toServer.register(ViewFragmentPayload.TYPE, adapt(ViewFragmentPayload.STREAM_CODEC));
        toServer.register(FillRecipePayload.TYPE, adapt(FillRecipePayload.STREAM_CODEC));
        var toClient = PayloadTypeRegistry.clientboundPlay();
        toClient.register(SidesPayload.TYPE, adapt(SidesPayload.STREAM_CODEC));
        toClient.register(ViewStatePayload.TYPE, adapt(ViewStatePayload.STREAM_CODEC));
        toClient.register(SummaryPayload.TYPE, adapt(SummaryPayload.STREAM_CODEC));
        ServerPlayNetworking.registerGlobalReceiver(ViewPayload.TYPE, (payload, context) -> view(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(ViewFragmentPayload.TYPE, (payload, context) -> {
            // A null from accept means the request is still incomplete, so nothing runs yet. The
            // map holds players weakly, so an entry goes once its player object is no longer
            // referenced.
            var complete = ASSEMBLERS.computeIfAbsent(context.player(), player -> new ViewRequestAssembler()).accept(payload);
            if (complete != null) view(context.player(), complete);
        });
        ServerPlayNetworking.registerGlobalReceiver(FillRecipePayload.TYPE, (payload, context) -> {
            // A fill for a menu that has since closed or been replaced finds no menu and is
            // dropped.
            var menu = menu(context.player(), payload.containerId());
            if (menu != null) menu.handleFill(payload);
        });
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(SidesPayload.TYPE, (payload, context) -> ClientPackets.sides(payload));
        ClientPlayNetworking.registerGlobalReceiver(ViewStatePayload.TYPE, (payload, context) -> ClientPackets.view(payload));
        ClientPlayNetworking.registerGlobalReceiver(SummaryPayload.TYPE, (payload, context) -> ClientPackets.summary(payload));
    }

    /** Sends to the server; a view request whose filter exceeds one chunk goes as fragments. */
    public static void sendToServer(CustomPacketPayload payload) {
        // Only a present filter longer than CHUNK_SIZE ids is split. A filter of exactly
        // CHUNK_SIZE ids, no filter, or any other payload goes as one packet.
        if (payload instanceof ViewPayload view
                && view.request().filter().map(filter -> filter.length > ViewFragmentPayload.CHUNK_SIZE).orElse(false)) {
            ViewFragmentPayload.split(view).forEach(ClientNetwork::sendToServer);
        } else {
            ClientNetwork.sendToServer(payload);
        }
    }

    private static void view(Player player, ViewPayload payload) {
        var menu = menu(player, payload.containerId());
        if (menu != null) menu.handleViewRequest(payload.requestId(), payload.sidesVersion(), payload.request());
    }

    /** The sender's open station menu, or null when it closed or another menu replaced it. */
    private static @Nullable StationMenu menu(Player player, int containerId) {
        // Matching the container id as well as the type drops packets aimed at an earlier station
        // menu the player has left.
        return player.containerMenu instanceof StationMenu menu && menu.containerId == containerId ? menu : null;
    }

    /**
     * Bridges this mod's codec to the vanilla StreamCodec that Fabric's payload registry expects.
     */
    private static <T> StreamCodec<RegistryFriendlyByteBuf, T> adapt(PacketCodec<T> codec) {
        return StreamCodec.of(codec::encode, codec::decode);
    }

    /**
     * Writes the element count as a varint, then each element. Decoding reads that count and
     * decodes that many elements into a new ArrayList, so an empty list costs one byte.
     */
    static <T> PacketCodec<List<T>> list(PacketCodec<T> codec) {
        return PacketCodec.of((buffer, values) -> {
            buffer.writeVarInt(values.size());
            for (T value : values) codec.encode(buffer, value);
        }, buffer -> {
            int size = buffer.readVarInt();
            List<T> values = new ArrayList<>();
            for (int i = 0; i < size; i++) values.add(codec.decode(buffer));
            return values;
        });
    }
}
