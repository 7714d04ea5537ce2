/*
 * A tab for one face of the station that stays invisible until update receives an entry for that
 * face. It then draws the hidden, selected or plain tab sprite, the face's ordinal and an optional
 * badge. It keeps only what the last update gave it, so the owner must call update again whenever
 * the entry, the selection, the search result or the ordering changes. Clicks change no state
 * here; they are passed to the Owner with this tab's face.
 */
package com.briveren.justenoughcraftingtables.client.gui;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;
import com.briveren.justenoughcraftingtables.menu.SideEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** The tab of one face's storage above the panel: left click shows it, right click hides or shows it. */
public class SideTabButton extends AbstractWidget {
    /**
     * Receives the face of the clicked tab; what a click does is decided entirely by the owner.
     */
    public interface Owner {
        void onTabLeftClick(Direction side);

        void onTabRightClick(Direction side);
    }

    private static final Identifier TAB = JustEnoughCraftingTables.id("tab");
    private static final Identifier TAB_SELECTED = JustEnoughCraftingTables.id("tab_selected");
    private static final Identifier TAB_HIDDEN = JustEnoughCraftingTables.id("tab_hidden");

    private final Owner owner;
    private final Direction side;
    private boolean selected;
    private boolean dimmed;
    private boolean hidden;
    private @Nullable String badge;
    private int ordinal;

    public SideTabButton(Owner owner, Direction side, int x, int y) {
        super(x, y, 22, 28, Component.empty());
        this.owner = owner;
        this.side = side;
        // Shown once update gives it an entry.
        this.visible = false;
    }

    /**
     * A null entry hides the tab and returns early, leaving the earlier fields as they were. With
     * an entry, ordinal and sideCount go into the narration text, and the tooltip shows just the
     * entry's name.
     */
    public void update(@Nullable SideEntry entry, boolean selected, boolean dimmed, @Nullable String badge,
            int ordinal, int sideCount) {
        visible = entry != null;
        if (entry == null) return;
        this.selected = selected;
        this.dimmed = dimmed;
        this.hidden = entry.hidden();
        this.badge = badge;
        this.ordinal = ordinal;
        setMessage(Component.translatable("justenoughcraftingtables.narration.tab", entry.name(), ordinal, sideCount));
        setTooltip(Tooltip.create(entry.name()));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Hidden is checked before selected, so a tab that is both hidden and selected draws the
        // hidden sprite.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, hidden ? TAB_HIDDEN : selected ? TAB_SELECTED : TAB,
                getX(), getY(), getWidth(), getHeight());
        Font font = Minecraft.getInstance().font;
        // The ordinal is greyed on a hidden tab and on one the search found nothing in.
        graphics.centeredText(font, String.valueOf(ordinal), getX() + 11, getY() + 4,
                hidden || dimmed ? 0xFF808080 : 0xFF404040);
        // The badge is drawn in white below the ordinal, at 13 pixels instead of 4; a null badge
        // draws nothing.
        if (badge != null) {
            graphics.centeredText(font, badge, getX() + 11, getY() + 13, 0xFFFFFFFF);
        }
    }

    @Override
    protected boolean isValidClickButton(MouseButtonInfo info) {
        // Only buttons 1 and 3 reach onClick; every other button is ignored by the widget.
        return info.button() == 1 || info.button() == 3;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Since only 1 and 3 get here, button 3 goes to onTabRightClick and button 1 to
        // onTabLeftClick.
        if (event.button() == 3) owner.onTabRightClick(side);
        else owner.onTabLeftClick(side);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
