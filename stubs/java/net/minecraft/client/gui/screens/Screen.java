// Stand-in for Minecraft's Screen: widgets, focus and input routing to them.
package net.minecraft.client.gui.screens;

import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.*;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public abstract class Screen implements GuiEventListener, Renderable {
    protected final Component title;
    // Set by init(Minecraft, int, int) before the screen's own init runs.
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private @Nullable GuiEventListener focused;

    protected Screen(Component title) { this.title = title; }
    public Component getTitle() { return title; }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        children.clear();
        renderables.clear();
        focused = null;
        init();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    public List<? extends GuiEventListener> children() { return children; }
    public void onClose() { minecraft.gui.setScreen(null); }
    public void removed() {}
    public void tick() {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (Renderable renderable : renderables) renderable.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.background();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A copy, as a click may rebuild the widgets.
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                if (children.contains(child)) setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) { return focused != null && focused.mouseReleased(event); }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) { return focused != null && focused.mouseDragged(e, dx, dy); }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        return children.stream().anyMatch(c -> c.isMouseOver(x, y) && c.mouseScrolled(x, y, scrollX, scrollY));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Escape and the focused child see keys here; Minecraft's Screen also moves focus
        // with Tab and the arrow keys, which this stub does not.
        if (event.key() == 41) { // Escape
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) { return focused != null && focused.charTyped(event); }
}
