/*
 * Splits a view request whose filter is longer than one chunk into fragments. Each fragment
 * carries the full header and one slice of the filter. It also records the slice's offset and the
 * filter's total length, so the receiver can check order and completeness. Fragments are checked
 * again when they are decoded.
 */
package com.briveren.justenoughcraftingtables.net;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A sequential fragment of an oversized filtered view request. */
public record ViewFragmentPayload(ViewPayload view, int offset, int total) implements CustomPacketPayload, StationPacket {
	public static final CustomPacketPayload.Type<ViewFragmentPayload> TYPE = new CustomPacketPayload.Type<>(JustEnoughCraftingTables.id("view_fragment"));
	public static final int CHUNK_SIZE = 4_096;
	/**
	 * Writes offset and total ahead of the view. Decoding reads them in the same order and throws
	 * on any fragment that fails valid.
	 */
	public static final PacketCodec<ViewFragmentPayload> STREAM_CODEC = PacketCodec.of(
			(buffer, payload) -> {
				buffer.writeVarInt(payload.offset());
				buffer.writeVarInt(payload.total());
				ViewPayload.STREAM_CODEC.encode(buffer, payload.view());
			},
			buffer -> {
				int offset = buffer.readVarInt();
				int total = buffer.readVarInt();
				ViewPayload view = ViewPayload.STREAM_CODEC.decode(buffer);
				ViewFragmentPayload payload = new ViewFragmentPayload(view, offset, total);
				if (!payload.valid())
					throw new IllegalArgumentException("Invalid view fragment");
				return payload;
			});

	public Type<ViewFragmentPayload> type() {
		return TYPE;
	}

	public boolean valid() {
		int fragmentLength = view.request().filter().map(filter -> filter.length).orElse(0);
		// The total must be more than one chunk and at most 65536. Each offset must fall on a
		// chunk boundary and hold the slice length left there: for a total of 10000, offsets 0 and
		// 4096 hold 4096 ids and offset 8192 holds 1808.
		return total > CHUNK_SIZE && total <= 65536 && offset >= 0 && offset < total
				&& offset % CHUNK_SIZE == 0 && fragmentLength == Math.min(CHUNK_SIZE, total - offset);
	}

	public static List<ViewFragmentPayload> split(ViewPayload view) {
		int[] filter = view.request().filter().orElseThrow();
		if (filter.length <= CHUNK_SIZE || filter.length > 65536)
			throw new IllegalArgumentException("Invalid filter size");
		List<ViewFragmentPayload> fragments = new ArrayList<>();
		ViewPayload.Request request = view.request();
		// Each slice is a copy of part of the filter, and every other request field repeats in
		// each fragment.
		for (int offset = 0; offset < filter.length; offset += CHUNK_SIZE)
			fragments.add(new ViewFragmentPayload(new ViewPayload(view.containerId(), view.requestId(),
					view.sidesVersion(), new ViewPayload.Request(request.side(), request.page(), request.first(),
							Optional.of(Arrays.copyOfRange(filter, offset, Math.min(filter.length, offset + CHUNK_SIZE))),
							request.rebuild())), offset, filter.length));
		return fragments;
	}
}
