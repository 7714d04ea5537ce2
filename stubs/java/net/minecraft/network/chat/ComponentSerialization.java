// Stand-in for Minecraft's ComponentSerialization: components travel as text.
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * Plain text only, unlike the game's codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of((buf, c) -> buf.writeUtf(c.getString()), buf -> Component.literal(buf.readUtf()));
}
