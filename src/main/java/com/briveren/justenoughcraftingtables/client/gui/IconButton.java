/*
 * A 12x12 button whose sprites and label come from suppliers, so one button can show a toggled
 * state. Sprites are read on every draw, so a change in the state they follow shows without any
 * call. The label and tooltip are read only in the constructor and in refreshLabel, so callers
 * must call refreshLabel after changing what the label supplier reads. A press only runs the given
 * action.
 */
package com.briveren.justenoughcraftingtables.client.gui;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A 12x12 sprite button whose label is its narration and tooltip. */
public class IconButton extends AbstractButton {
    /**
     * The disabled sprite may be null; an inactive button then draws the normal sprite instead.
     */
    public record Sprites(Identifier normal, Identifier highlighted, @Nullable Identifier disabled) {
    }

    private static final int SIZE = 12;

    private final Supplier<Sprites> sprites;
    private final Supplier<Component> label;
    private final Runnable action;

    public IconButton(int x, int y, Supplier<Sprites> sprites, Supplier<Component> label, Runnable action) {
        // The label is read once for the superclass and again by refreshLabel, which also builds
        // the tooltip from the same text.
        super(x, y, SIZE, SIZE, label.get());
        this.sprites = sprites;
        this.label = label;
        this.action = action;
        refreshLabel();
    }

    /** Re-reads the label, which may follow a toggled state. */
    public void refreshLabel() {
        Component text = label.get();
        setMessage(text);
        setTooltip(Tooltip.create(text));
    }

    @Override
    public void onPress(InputWithModifiers input) {
        action.run();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Sprites current = sprites.get();
        Identifier sprite;
        // Inactive wins over hover: a disabled button never shows the highlighted sprite, even
        // under the mouse.
        if (!active) sprite = current.disabled() != null ? current.disabled() : current.normal();
        else sprite = isHovered() ? current.highlighted() : current.normal();
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), getWidth(), getHeight());
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
