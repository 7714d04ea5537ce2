package com.briveren.justenoughcraftingtables.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jspecify.annotations.Nullable;

/** What the client menu is built from when the station opens. */
public record StationOpeningData(BlockPos pos, int pageSize, boolean allowInsert, int sidesVersion,
                                 List<SideEntry> sides, @Nullable Direction selected) {
    public static StationOpeningData read(RegistryFriendlyByteBuf buf) {
        var pos = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        int pageSize = buf.readVarInt();
        boolean allowInsert = buf.readBoolean();
        int version = buf.readVarInt();
        int count = buf.readVarInt();
        var sides = new ArrayList<SideEntry>(count);
        for (int i = 0; i < count; i++) sides.add(SideEntry.read(buf));
        var selected = buf.readBoolean() ? Direction.from3DDataValue(buf.readVarInt()) : null;
        return new StationOpeningData(pos, pageSize, allowInsert, version, List.copyOf(sides), selected);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(pos.getX());
        buf.writeInt(pos.getY());
        buf.writeInt(pos.getZ());
        buf.writeVarInt(pageSize);
        buf.writeBoolean(allowInsert);
        buf.writeVarInt(sidesVersion);
        buf.writeVarInt(sides.size());
        for (var entry : sides) SideEntry.write(buf, entry);
        buf.writeBoolean(selected != null);
        if (selected != null) buf.writeVarInt(selected.get3DDataValue());
    }
}
