// Stand-in for Minecraft's CraftingRecipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) { return defaultCraftingReminder(input); }

    static NonNullList<ItemStack> defaultCraftingReminder(CraftingInput input) {
        NonNullList<ItemStack> remaining = NonNullList.create();
        input.items().forEach(stack -> remaining.add(stack.getItem().getCraftingRemainder()));
        return remaining;
    }

    @Override default RecipeType<CraftingRecipe> getType() { return RecipeType.CRAFTING; }
}
