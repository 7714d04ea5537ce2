/*
 * Carries the client's window request to the server, where ModNetwork passes its request id, sides
 * version and Request to the open station menu. The client sends it through
 * ModNetwork.sendToServer, which splits it into fragments when the filter is longer than one
 * chunk.
 */
package com.briveren.justenoughcraftingtables.net;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;

import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client request for the window's side, page and scroll position, optionally filtered to item ids. */
public record ViewPayload(int containerId, int requestId, int sidesVersion, Request request)
        implements CustomPacketPayload, StationPacket {
    public static final CustomPacketPayload.Type<ViewPayload> TYPE =
            new CustomPacketPayload.Type<>(JustEnoughCraftingTables.id("view"));
    /**
     * An optional array of item ids, written as a varint array.
     */
    private static final PacketCodec<Optional<int[]>> FILTER = PacketCodec.<int[]>of(
            (buffer, ids) -> buffer.writeVarIntArray(ids), buffer -> buffer.readVarIntArray()).optional();
    /**
     * After the three ids, the Request fields follow in the order side, page, first, filter,
     * rebuild. The nested decode reads them back in that order because Java evaluates arguments
     * left to right.
     */
    public static final PacketCodec<ViewPayload> STREAM_CODEC = PacketCodec.of((buffer, payload) -> {
        buffer.writeVarInt(payload.containerId);
        buffer.writeVarInt(payload.requestId);
        buffer.writeVarInt(payload.sidesVersion);
        Request request = payload.request;
        ModNetwork.SIDE.encode(buffer, request.side);
        buffer.writeVarInt(request.page);
        buffer.writeVarInt(request.first);
        FILTER.encode(buffer, request.filter);
        buffer.writeBoolean(request.rebuild);
    }, buffer -> new ViewPayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
            new Request(ModNetwork.SIDE.decode(buffer), buffer.readVarInt(), buffer.readVarInt(),
                    FILTER.decode(buffer), buffer.readBoolean())));

    @Override
    public Type<ViewPayload> type() {
        return TYPE;
    }

    /** An empty side clears the window; rebuild asks the server to rescan even for the same filter. */
    public record Request(Optional<Direction> side, int page, int first, Optional<int[]> filter, boolean rebuild) {
    }
}
