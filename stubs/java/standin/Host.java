// The stand-in host's harness: a server, a player and a client in this JVM, driven like a player.
package standin;

import com.terraformersmc.modmenu.api.ModMenuApi;
import java.util.List;
import net.fabricmc.api.*;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.*;
import net.minecraft.core.*;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Util;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

public final class Host {
    private static boolean initialized;
    private final MinecraftServer server = new MinecraftServer();
    private final ServerPlayer player;
    private final Minecraft client;
    private double mouseX, mouseY;
    private int mods;

    private Host() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        player = new ServerPlayer(server, server.overworld());
        player.setPos(0.5, 64, 0.5);
        Connection link = new Connection();
        new ServerGamePacketListenerImpl(link, player);
        client = Minecraft.start(link);
    }

    public static Host start() {
        if (!initialized) {
            initialized = true;
            FabricLoader loader = FabricLoader.getInstance();
            loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            loader.getEntrypoints("client", ClientModInitializer.class).forEach(c -> c.onInitializeClient());
        }
        return new Host();
    }

    public MinecraftServer server() { return server; }
    public ServerLevel level() { return server.overworld(); }
    public ServerPlayer player() { return player; }
    public Minecraft client() { return client; }
    public void place(BlockPos pos, Block block) { level().setBlock(pos, block.defaultBlockState(), 3); }
    public void remove(BlockPos pos) { level().removeBlock(pos, false); }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T blockEntity(BlockPos pos) { return (T) level().getBlockEntity(pos); }

    /** Saves the block entity at pos and puts a new one loaded from what was saved in its place, as a chunk reload does. */
    public void reload(BlockPos pos) {
        BlockEntity old = level().getBlockEntity(pos);
        TagValueOutput saved = TagValueOutput.createWithoutContext();
        old.saveWithoutMetadata(saved);
        old.setRemoved();
        BlockEntity loaded = ((EntityBlock) old.getBlockState().getBlock()).newBlockEntity(pos, old.getBlockState());
        loaded.loadWithComponents(TagValueInput.create(saved.buildResult()));
        level().setBlockEntity(loaded);
    }

    /** The stacks lying in the level. */
    public List<ItemStack> itemsInLevel() {
        return level().entities().stream().filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem()).toList();
    }

    public void give(ItemStack stack) { player.getInventory().add(stack.copy()); }

    public void use(BlockPos pos) { client.gameMode.useItemOn(client.player, new BlockHitResult(pos, Direction.UP)); }

    public void tick() {
        server.tickServer();
        client.tick();
        Util.advanceMillis(50);
    }

    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    public @Nullable Screen screen() { return client.gui.screen(); }

    public void modifiers(int mods) {
        this.mods = mods;
        client.setModifiers(mods);
    }

    // x and y are GUI coordinates; the mouse handler keeps window pixels.
    private @Nullable Screen move(double x, double y) {
        mouseX = x;
        mouseY = y;
        client.mouseHandler.setPos(x * client.getWindow().getGuiScale(), y * client.getWindow().getGuiScale());
        return screen();
    }

    private MouseButtonEvent event(double x, double y, int button) {
        return new MouseButtonEvent(x, y, new MouseButtonInfo(button, mods));
    }

    public void click(double x, double y, int button) {
        press(x, y, button);
        release(x, y, button);
    }

    public void doubleClick(double x, double y) {
        click(x, y, 1);
        if (move(x, y) != null) screen().mouseClicked(event(x, y, 1), true);
        release(x, y, 1);
    }

    public void press(double x, double y, int button) {
        if (move(x, y) != null) screen().mouseClicked(event(x, y, button), false);
    }

    public void release(double x, double y, int button) {
        if (move(x, y) != null) screen().mouseReleased(event(x, y, button));
    }

    // The mouse ends at (x, y), having moved by (dx, dy).
    public void drag(double x, double y, int button, double dx, double dy) {
        if (move(x, y) != null) screen().mouseDragged(event(x, y, button), dx, dy);
    }

    public void scroll(double x, double y, double amount) {
        if (move(x, y) != null) screen().mouseScrolled(x, y, 0, amount);
    }

    // Only the scancode is known, so it is the key code too.
    public void key(int scancode) {
        if (screen() != null) screen().keyPressed(new KeyEvent(scancode, scancode, mods));
    }

    public void type(String text) {
        text.codePoints().forEach(c -> {
            if (screen() != null) screen().charTyped(new CharacterEvent(c, mods));
        });
    }

    public void clickSlot(int slotIndex, int button) {
        var screen = (AbstractContainerScreen<?>) screen();
        Slot slot = screen.getMenu().getSlot(slotIndex);
        click(screen.leftPos() + slot.x + 8, screen.topPos() + slot.y + 8, button);
    }

    public List<String> draw() { return client.render((int) mouseX, (int) mouseY); }
    public @Nullable Component overlayMessage() { return client.gui.overlayMessage(); }

    public void openConfigScreen() {
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            client.gui.setScreen(api.getModConfigScreenFactory().create(screen()));
        }
    }
}
