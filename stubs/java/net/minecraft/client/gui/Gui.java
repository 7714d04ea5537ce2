// Stand-in for Minecraft's in-game GUI: the open screen and the action bar message.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public class Gui {
    private final Minecraft minecraft;
    private @Nullable Screen screen;
    private @Nullable Component overlayMessage;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            next.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }

    public @Nullable Screen screen() { return screen; }
    /**
     * The animate flag is ignored here; in the game it makes the action bar text cycle colours.
     */
    public void setOverlayMessage(Component message, boolean animate) { overlayMessage = message; }

    /** si: the last action bar message. */
    public @Nullable Component overlayMessage() { return overlayMessage; }
}
