package com.briveren.justenoughcraftingtables.menu;

import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/** A side as the client sees it: face, storage name, slot count and whether the player hid it. */
public record SideEntry(Direction direction, Component name, int slots, boolean hidden) {
    /**
     * Copies the entry with a new slot count and keeps every other field.
     */
    public SideEntry withSlots(int slots) {
        return new SideEntry(direction, name, slots, hidden);
    }

    /** Components need not define equals, so names compare by their text. */
    public boolean sameAs(SideEntry other) {
        return direction == other.direction && slots == other.slots && hidden == other.hidden
                && name.getString().equals(other.name.getString());
    }

    /**
     * The field order here must match read: face as its 3D data value, name, slots, hidden.
     */
    public static void write(FriendlyByteBuf buf, SideEntry entry) {
        buf.writeVarInt(entry.direction.get3DDataValue());
        ComponentSerialization.STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, entry.name);
        buf.writeVarInt(entry.slots);
        buf.writeBoolean(entry.hidden);
    }

    public static SideEntry read(FriendlyByteBuf buf) {
        var direction = Direction.from3DDataValue(buf.readVarInt());
        var name = ComponentSerialization.STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf);
        // Arguments are evaluated left to right, so slots is read before hidden, as write sent
        // them.
        return new SideEntry(direction, name, buf.readVarInt(), buf.readBoolean());
    }
}
