/*
 * Swaps the count label drawn on item stacks in station screens. When the screen would draw its
 * default count, a stack above 999 in a window slot gets a compact count, if the client config
 * allows it. The method changes the label argument of each itemDecorations call made while a slot
 * is drawn.
 */
package com.briveren.justenoughcraftingtables.client.mixin;

import com.briveren.justenoughcraftingtables.client.gui.CompactCount;
import com.briveren.justenoughcraftingtables.client.gui.StationScreen;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;
import com.briveren.justenoughcraftingtables.menu.StationMenu;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(AbstractContainerScreen.class)
public abstract class WindowCountMixin {
    /**
     * Index 4 is the String label; the other arguments are also received so the slot can be
     * matched.
     */
    @ModifyArg(method = "extractSlot", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;itemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V"), index = 4)
    private String just_enough_crafting_tables$overrideCountString(Font font, ItemStack stack, int x, int y, String text) {
        // The cast through Object lets the mixin test the screen it is applied to.
        if ((Object) this instanceof StationScreen screen) {
            // A null label means the default count, and any given label is kept; a count of 999
            // stays plain while 1000 is compacted.
            if (text == null && JustEnoughCraftingTablesConfig.CLIENT.compactCounts.get() && stack.getCount() > 999) {
                // Only the window slots get a compact count
                for (int i = StationMenu.WINDOW_START; i < StationMenu.WINDOW_END; i++) {
                    Slot slot = screen.getMenu().getSlot(i);
                    // Only the draw position is passed, so the slot is found by comparing
                    // coordinates.
                    if (slot.x == x && slot.y == y) {
                        return CompactCount.format(stack.getCount());
                    }
                }
            }
        }
        // For other screens, other slots or small stacks, the label passes through unchanged.
        return text;
    }
}
