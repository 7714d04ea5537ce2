// Stand-in for Minecraft's ContainerHelper: a list of stacks saved and loaded by slot.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.*;

public final class ContainerHelper {
    // Each stack as the game saves one: slot, id, count and its custom name.
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        // Other components are lost here; the game's codec saves the whole stack.
        ValueOutput.ValueOutputList list = output.childrenList("Items");
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) continue;
            ValueOutput saved = list.addChild();
            saved.putInt("Slot", slot);
            saved.putString("id", stack.getItem().toString());
            saved.putInt("count", stack.getCount());
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            // Only plain text is kept; the game stores the full component.
            if (name != null) saved.putString("custom_name", name.getString());
        }
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (ValueInput saved : input.childrenListOrEmpty("Items")) {
            int slot = saved.getIntOr("Slot", -1);
            if (slot < 0 || slot >= items.size()) continue;
            var item = BuiltInRegistries.ITEM.getValue(Identifier.parse(saved.getString("id").orElse("air")));
            ItemStack stack = new ItemStack(item, saved.getIntOr("count", 1));
            saved.getString("custom_name").ifPresent(name -> stack.set(DataComponents.CUSTOM_NAME, Component.literal(name)));
            items.set(slot, stack);
        }
    }
}
