// Stand-in for Minecraft's Ingredient.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final List<ItemLike> items;

    private Ingredient(List<ItemLike> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) { return new Ingredient(List.of(items)); }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && items.stream().anyMatch(item -> item.asItem() == stack.getItem());
    }
}
