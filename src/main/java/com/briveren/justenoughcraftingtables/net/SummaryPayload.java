package com.briveren.justenoughcraftingtables.net;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * A drained batch of the server's summaries: new id templates, changed totals per side, the
 * partial and reset side masks (bit = 3D data value) and ids retired from the table.
 */
public record SummaryPayload(int containerId, List<NewEntry> entries, List<Total> totals, int partialMask,
                             int resetMask, int[] retired) implements CustomPacketPayload, StationPacket {
    public static final CustomPacketPayload.Type<SummaryPayload> TYPE =
            new CustomPacketPayload.Type<>(JustEnoughCraftingTables.id("summary"));
    /**
     * Each new id is sent together with its template stack.
     */
    private static final PacketCodec<List<NewEntry>> ENTRIES = ModNetwork.list(PacketCodec.of((buffer, entry) -> {
        buffer.writeVarInt(entry.id);
        ModNetwork.STACK.encode(buffer, entry.template);
    }, buffer -> new NewEntry(buffer.readVarInt(), ModNetwork.STACK.decode(buffer))));
    private static final PacketCodec<List<Total>> TOTALS = ModNetwork.list(PacketCodec.of((buffer, total) -> {
        buffer.writeVarInt(total.id);
        buffer.writeVarInt(total.side);
        // Counts are longs sent as VarLongs, so a side's total may go past the int range.
        buffer.writeVarLong(total.total);
        buffer.writeVarLong(total.available);
    }, buffer -> new Total(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarLong(), buffer.readVarLong())));
    public static final PacketCodec<SummaryPayload> STREAM_CODEC = PacketCodec.of((buffer, payload) -> {
        buffer.writeVarInt(payload.containerId);
        ENTRIES.encode(buffer, payload.entries);
        TOTALS.encode(buffer, payload.totals);
        // Masks hold one bit per face at its 3D data value. For example, down (0) and east (5)
        // give 0b100001, which is 33.
        buffer.writeVarInt(payload.partialMask);
        buffer.writeVarInt(payload.resetMask);
        // The retired ids come last, as a VarInt array after the two masks.
        buffer.writeVarIntArray(payload.retired);
    }, buffer -> new SummaryPayload(buffer.readVarInt(), ENTRIES.decode(buffer), TOTALS.decode(buffer),
            buffer.readVarInt(), buffer.readVarInt(), buffer.readVarIntArray()));

    @Override
    public Type<SummaryPayload> type() {
        return TYPE;
    }

    public record NewEntry(int id, ItemStack template) {
    }

    /** A side's total and extractable count of one id; side is the face's 3D data value. */
    public record Total(int id, int side, long total, long available) {
    }
}
