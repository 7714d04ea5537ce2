/*
 * Sends the client a fresh list of station sides under a version number, along with the suggested
 * side and a view-reset flag, addressed to a container id.
 */
package com.briveren.justenoughcraftingtables.net;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;
import com.briveren.justenoughcraftingtables.menu.SideEntry;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The station's sides under a new version, the side the server suggests, and whether the view was dropped. */
public record SidesPayload(int containerId, int version, List<SideEntry> sides, Optional<Direction> selected,
                           boolean viewReset) implements CustomPacketPayload, StationPacket {
    public static final CustomPacketPayload.Type<SidesPayload> TYPE =
            new CustomPacketPayload.Type<>(JustEnoughCraftingTables.id("sides"));
    /**
     * Public so StationOpeningData encodes its side list the same way; each entry goes through
     * SideEntry.write and read.
     */
    public static final PacketCodec<List<SideEntry>> SIDES = ModNetwork.list(PacketCodec.of(SideEntry::write, SideEntry::read));
    /**
     * Wire order is container id, version, sides, selected face, view reset. Decoding reads them
     * in that same order because Java evaluates constructor arguments left to right.
     */
    public static final PacketCodec<SidesPayload> STREAM_CODEC = PacketCodec.of((buffer, payload) -> {
        buffer.writeVarInt(payload.containerId);
        buffer.writeVarInt(payload.version);
        SIDES.encode(buffer, payload.sides);
        ModNetwork.SIDE.encode(buffer, payload.selected);
        buffer.writeBoolean(payload.viewReset);
    }, buffer -> new SidesPayload(buffer.readVarInt(), buffer.readVarInt(), SIDES.decode(buffer),
            ModNetwork.SIDE.decode(buffer), buffer.readBoolean()));

    @Override
    public Type<SidesPayload> type() {
        return TYPE;
    }
}
