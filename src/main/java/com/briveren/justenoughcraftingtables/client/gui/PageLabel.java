/*
 * Shows a zero-based page as a one-based "page / pages" text, centred in a 31x12 widget. It reads
 * nothing by itself, so the owning screen must call update whenever the page or page count
 * changes.
 */
package com.briveren.justenoughcraftingtables.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** "page / pages" between the page buttons, counting from 1. */
public class PageLabel extends AbstractWidget {
    public PageLabel(int x, int y) {
        super(x, y, 31, 12, Component.empty());
        // A label takes no clicks.
        this.active = false;
    }

    public void update(int page, int pageCount) {
        // For example, page 0 with pageCount 3 shows "1 / 3".
        setMessage(Component.literal((page + 1) + " / " + pageCount));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Centred at half the width and two pixels below the top, in opaque dark grey.
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + 2, 0xFF404040);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
