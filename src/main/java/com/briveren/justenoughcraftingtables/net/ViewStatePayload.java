package com.briveren.justenoughcraftingtables.net;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * The server's window for a request id (0 when the server sent it on its own): the view, each
 * position's backing slot or -1, and the 54 stacks.
 */
public record ViewStatePayload(int containerId, int requestId, Info info, int[] backingIndexes, List<ItemStack> stacks)
        implements CustomPacketPayload, StationPacket {
    public static final CustomPacketPayload.Type<ViewStatePayload> TYPE =
            new CustomPacketPayload.Type<>(JustEnoughCraftingTables.id("view_state"));
    private static final PacketCodec<List<ItemStack>> STACKS = ModNetwork.list(ModNetwork.STACK);
    public static final PacketCodec<ViewStatePayload> STREAM_CODEC = PacketCodec.of((buffer, payload) -> {
        buffer.writeVarInt(payload.containerId);
        buffer.writeVarInt(payload.requestId);
        Info info = payload.info;
        // Info fields follow record order (side, length, pages, page, first, filtered), and
        // decoding builds Info in that same order.
        ModNetwork.SIDE.encode(buffer, info.side);
        buffer.writeVarInt(info.length);
        buffer.writeVarInt(info.pages);
        buffer.writeVarInt(info.page);
        buffer.writeVarInt(info.first);
        buffer.writeBoolean(info.filtered);
        // Backing indexes go before the stacks; -1 marks a position that has no backing slot.
        buffer.writeVarIntArray(payload.backingIndexes);
        // Stacks use the optional codec, so empty positions travel as empty stacks.
        STACKS.encode(buffer, payload.stacks);
    }, buffer -> new ViewStatePayload(buffer.readVarInt(), buffer.readVarInt(),
            new Info(ModNetwork.SIDE.decode(buffer), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readBoolean()),
            buffer.readVarIntArray(), STACKS.decode(buffer)));

    @Override
    public Type<ViewStatePayload> type() {
        return TYPE;
    }

    /** The shown side (empty when none), its length (filtered count when filtered) and position. */
    public record Info(Optional<Direction> side, int length, int pages, int page, int first, boolean filtered) {
    }
}
