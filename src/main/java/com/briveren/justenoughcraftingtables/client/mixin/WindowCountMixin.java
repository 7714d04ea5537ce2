package com.briveren.justenoughcraftingtables.client.mixin;

import com.briveren.justenoughcraftingtables.client.gui.CompactCount;
import com.briveren.justenoughcraftingtables.client.gui.StationScreen;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;
import com.briveren.justenoughcraftingtables.menu.WindowSlot;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Hooks every container screen, so the StationScreen check below keeps the override confined to
 * this mod's station screen.
 */
@Mixin(class_465.class)
public abstract class WindowCountMixin {
    /**
     * Replaces only argument index 4, the count string passed to the draw call; null means the
     * default count text.
     */
    @ModifyArg(method = "method_2385", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_51432(Lnet/minecraft/class_327;Lnet/minecraft/class_1799;IILjava/lang/String;)V"), index = 4)
    private String just_enough_crafting_tables$OverrideCountString(class_327 font, class_1799 stack, int x, int y, String text) {
        if ((Object) this instanceof StationScreen screen) {
            // Only counts above 999 are compacted, and only when no custom text was already
            // supplied.
            if (text == null && JustEnoughCraftingTablesConfig.CLIENT.compactCounts.get() && stack.method_7947() > 999) {
                // Only the window slots (indices 10 to 63) get a compact count
                for (int $i = 10; $i < 64; $i++) {
                    WindowSlot slot = (WindowSlot) screen.method_17577().method_7611($i);
                    // The slot is identified by matching its position to the draw coordinates.
                    if (slot.field_7873 == x && slot.field_7872 == y) {
                        return CompactCount.format(stack.method_7947());
                    }
                }
            }
        }
        // Anything not matched keeps the original string.
        return text;
    }
}
