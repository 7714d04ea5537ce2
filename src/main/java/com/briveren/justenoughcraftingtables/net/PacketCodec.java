/*
 * Pairs an encoder and a decoder for one value type on a FriendlyByteBuf. of wraps two lambdas,
 * and optional builds a codec for Optional values from an existing codec.
 */
package com.briveren.justenoughcraftingtables.net;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A minimal stream codec for reading and writing packet values.
 */
public interface PacketCodec<T> {
	T decode(FriendlyByteBuf buffer);

	void encode(FriendlyByteBuf buffer, T value);

	static <T> PacketCodec<T> of(BiConsumer<FriendlyByteBuf, T> encode, Function<FriendlyByteBuf, T> decode) {
		return new PacketCodec<>() {
			public T decode(FriendlyByteBuf buffer) {
				return decode.apply(buffer);
			}

			public void encode(FriendlyByteBuf buffer, T value) {
				encode.accept(buffer, value);
			}
		};
	}

	default PacketCodec<Optional<T>> optional() {
		// Writes a presence boolean, then the value only when it is present. Decoding reads the
		// boolean first.
		return of((buffer, value) -> {
			buffer.writeBoolean(value.isPresent());
			value.ifPresent(present -> encode(buffer, present));
		}, buffer -> buffer.readBoolean() ? Optional.of(decode(buffer)) : Optional.empty());
	}
}
