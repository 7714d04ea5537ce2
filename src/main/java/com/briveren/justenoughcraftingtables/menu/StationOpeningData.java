/*
 * Carries what the client menu needs when it opens and moves it through the menu-opening buffer.
 * read must consume the fields in exactly the order write produces them. The side list and the
 * selected face reuse the SidesPayload and ModNetwork codecs, so both packets encode sides the
 * same way.
 */
package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.net.ModNetwork;
import com.briveren.justenoughcraftingtables.net.SidesPayload;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jspecify.annotations.Nullable;

/** What the client menu is built from when the station opens. */
public record StationOpeningData(BlockPos pos, int pageSize, boolean allowInsert, int sidesVersion,
                                 List<SideEntry> sides, @Nullable Direction selected) {
    public static StationOpeningData read(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so x, y and z are read in the order
        // they were written.
        var pos = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        int pageSize = buf.readVarInt();
        boolean allowInsert = buf.readBoolean();
        int version = buf.readVarInt();
        var sides = SidesPayload.SIDES.decode(buf);
        // A null selection travels as an empty optional and comes back as null.
        return new StationOpeningData(pos, pageSize, allowInsert, version, sides, ModNetwork.SIDE.decode(buf).orElse(null));
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(pos.getX());
        buf.writeInt(pos.getY());
        buf.writeInt(pos.getZ());
        buf.writeVarInt(pageSize);
        buf.writeBoolean(allowInsert);
        buf.writeVarInt(sidesVersion);
        SidesPayload.SIDES.encode(buf, sides);
        ModNetwork.SIDE.encode(buf, Optional.ofNullable(selected));
    }
}
