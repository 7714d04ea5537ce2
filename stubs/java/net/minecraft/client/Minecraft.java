// Stand-in for Minecraft's client: no window or sound; the harness drives ticks, frames and input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.List;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;
    public @Nullable LocalPlayer player;
    public @Nullable MultiPlayerGameMode gameMode;
    public @Nullable ClientLevel level;
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    private final Window window = new Window();
    private final ClientPacketListener connection;
    private int modifiers;

    private Minecraft(Connection link) { connection = new ClientPacketListener(this, link); }

    public static Minecraft getInstance() { return instance; }

    /** si: a client that joined over the link; it becomes the instance. */
    public static Minecraft start(Connection link) {
        Minecraft minecraft = new Minecraft(link);
        instance = minecraft;
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft, minecraft.level);
        minecraft.gameMode = new MultiPlayerGameMode(minecraft);
        return minecraft;
    }

    public Window getWindow() { return window; }
    public ClientPacketListener getConnection() { return connection; }

    /** si: incoming packets, then the open screen's tick. */
    public void tick() {
        connection.processIncoming();
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
    }

    /** si: one frame of the open screen, as the recorded draw lines. */
    public List<String> render(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 0);
            screen.extractRenderState(graphics, mouseX, mouseY, 0);
        }
        return graphics.lines();
    }

    /** si: the held modifier keys, 1 shift, 2 control, 4 alt. */
    public void setModifiers(int modifiers) { this.modifiers = modifiers; }

    public boolean hasShiftDown() { return (modifiers & 1) != 0; }
    public boolean hasControlDown() { return (modifiers & 2) != 0; }
    public boolean hasAltDown() { return (modifiers & 4) != 0; }
}
