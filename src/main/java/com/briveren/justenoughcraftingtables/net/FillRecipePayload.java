/*
 * Carries a recipe viewer's fill request from client to server, where ModNetwork passes it to the
 * open station menu with the matching container id.
 */
package com.briveren.justenoughcraftingtables.net;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/** A recipe viewer's request to fill the grid with up to nine templates for a number of sets. */
public record FillRecipePayload(int containerId, List<ItemStack> templates, int sets)
        implements CustomPacketPayload, StationPacket {
    public static final CustomPacketPayload.Type<FillRecipePayload> TYPE =
            new CustomPacketPayload.Type<>(JustEnoughCraftingTables.id("fill_recipe"));
    /**
     * A count-prefixed list whose elements use the optional stack codec, so empty stacks can be
     * sent.
     */
    private static final PacketCodec<List<ItemStack>> TEMPLATES = ModNetwork.list(ModNetwork.STACK);
    /**
     * Wire order is container id, templates, then sets, and decoding reads them back in that
     * order.
     */
    public static final PacketCodec<FillRecipePayload> STREAM_CODEC = PacketCodec.of((buffer, payload) -> {
        buffer.writeVarInt(payload.containerId);
        TEMPLATES.encode(buffer, payload.templates);
        buffer.writeVarInt(payload.sets);
    }, buffer -> new FillRecipePayload(buffer.readVarInt(), TEMPLATES.decode(buffer), buffer.readVarInt()));

    @Override
    public Type<FillRecipePayload> type() {
        return TYPE;
    }
}
