package com.briveren.justenoughcraftingtables.net;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_2540;

/**
 * A minimal stream codec for reading and writing packet values.
 */
public interface PacketCodec<T> {
	T decode(class_2540 buffer);

	void encode(class_2540 buffer, T value);

	static <T> PacketCodec<T> of(BiConsumer<class_2540, T> encode, Function<class_2540, T> decode) {
		return new PacketCodec<>() {
			public T decode(class_2540 buffer) {
				return decode.apply(buffer);
			}

			public void encode(class_2540 buffer, T value) {
				encode.accept(buffer, value);
			}
		};
	}

	/**
	 * Writes a presence flag before the value; decoding reads the flag and decodes a value only
	 * when it is true.
	 */
	default PacketCodec<Optional<T>> optional() {
		return of((buffer, value) -> {
			buffer.writeBoolean(value.isPresent());
			value.ifPresent(present -> encode(buffer, present));
		}, buffer -> buffer.readBoolean() ? Optional.of(decode(buffer)) : Optional.empty());
	}
}
