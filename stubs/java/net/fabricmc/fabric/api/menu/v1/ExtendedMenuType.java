// Stand-in for Fabric API's ExtendedMenuType: client menus made from the opening data the server sent.
package net.fabricmc.fabric.api.menu.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;

public class ExtendedMenuType<T extends AbstractContainerMenu, D> extends MenuType<T> {
    private final ExtendedFactory<T, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> codec;

    public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> codec) {
        this.factory = factory;
        this.codec = codec;
    }

    // si: the server encodes the data into the opening packet; the client decodes it and makes the menu.
    @SuppressWarnings("unchecked")
    public byte[] encode(Object data) {
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, (D) data);
        return buf.toByteArray();
    }

    public T create(int containerId, Inventory inventory, byte[] data) {
        return factory.create(containerId, inventory, codec.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data))));
    }

    public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
        T create(int containerId, Inventory inventory, D data);
    }
}
