// Stand-in for Minecraft's ServerPlayer: menus opened and synced over its connection.
package net.minecraft.server.level;

import java.util.*;
import net.fabricmc.fabric.api.menu.v1.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    private int containerCounter;

    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried) {
            int state = menu.incrementStateId();
            connection.send(new ClientboundContainerSetContentPacket(menu.containerId, state, items, carried));
        }

        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            int state = menu.incrementStateId();
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, state, slot, stack));
        }

        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            connection.send(new ClientboundSetCursorItemPacket(stack));
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        // Construction registers the player here; in the game the player list does.
        server.players.add(this);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public ServerRecipeBook getRecipeBook() { return recipeBook; }

    // Called once the connection is set, so the inventory menu syncs too.
    public void initInventoryMenu() { inventoryMenu.setSynchronizer(synchronizer); }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // The game also shows a spectator a cannot-open message; this returns empty silently.
        if (menu == null) return OptionalInt.empty();
        // As in the game, the opening data is asked for while the previous menu is still the current one.
        byte[] data = provider instanceof ExtendedMenuProvider<?> extended
                ? ((ExtendedMenuType<?, ?>) menu.getType()).encode(extended.getScreenOpeningData(this)) : new byte[0];
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName(), data));
        containerMenu = menu;
        menu.setSynchronizer(synchronizer);
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    public void doCloseContainer() {
        // The game also hands remote state over to the inventory menu here; this does not.
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override
    public void sendOverlayMessage(Component text) { connection.send(new ClientboundSetActionBarTextPacket(text)); }

    public void tick() {
        if (!containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
    }
}
