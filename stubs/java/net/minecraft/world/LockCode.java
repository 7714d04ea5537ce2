// Stand-in for Minecraft's LockCode.
package net.minecraft.world;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The game's lock is an item predicate.
 */
public record LockCode(String key) {
    public static final LockCode NO_LOCK = new LockCode("");

    public boolean canUnlock(ItemStack stack) {
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        return key.isEmpty() || name != null && key.equals(name.getString());
    }
}
