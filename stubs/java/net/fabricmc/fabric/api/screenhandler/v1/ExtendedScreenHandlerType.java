// Stand-in for Fabric API's ExtendedScreenHandlerType: menus made from opening data.
package net.fabricmc.fabric.api.screenhandler.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.*;

public class ExtendedScreenHandlerType<T extends AbstractContainerMenu> extends MenuType<T> {
    private final ExtendedFactory<T> factory;

    public ExtendedScreenHandlerType(ExtendedFactory<T> factory) {
        // Such a menu cannot be made without its opening data.
        super((id, inventory) -> { throw new UnsupportedOperationException(); }, FeatureFlagSet.of());
        this.factory = factory;
    }

    public T create(int syncId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        return factory.create(syncId, inventory, buf);
    }

    public interface ExtendedFactory<T extends AbstractContainerMenu> {
        T create(int syncId, Inventory inventory, RegistryFriendlyByteBuf buf);
    }
}
