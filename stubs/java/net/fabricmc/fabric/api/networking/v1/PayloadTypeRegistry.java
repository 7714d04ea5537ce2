// Stand-in for Fabric API's PayloadTypeRegistry: payload codecs per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();

    private final Map<Type<?>, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() { return SERVERBOUND; }
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return CLIENTBOUND; }

    public <T extends CustomPacketPayload> void register(Type<T> type, StreamCodec<? super B, T> codec) {
        // A second codec for the same type replaces the first here; Fabric API rejects a duplicate
        // registration with an exception.
        codecs.put(type, codec);
    }

    // si from here: both directions use RegistryFriendlyByteBuf, so the codecs are used as such.
    public boolean has(Type<?> type) { return codecs.containsKey(type); }

    @SuppressWarnings("unchecked")
    private StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec(Type<?> type) {
        return (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(type);
    }

    public byte[] encode(CustomPacketPayload payload) {
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec(payload.type()).encode(buf, payload);
        return buf.toByteArray();
    }

    public CustomPacketPayload decode(Type<?> type, byte[] data) {
        return codec(type).decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data)));
    }
}
