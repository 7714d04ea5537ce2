// Stand-in for Minecraft's ShapedRecipe.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final List<String> pattern;
    private final Map<Character, Ingredient> key;
    private final ItemStack result;

    public ShapedRecipe(List<String> pattern, Map<Character, Ingredient> key, ItemStack result) {
        this.pattern = pattern;
        this.key = key;
        this.result = result;
    }

    // The input is trimmed but the pattern may have blank edges, so every offset of the input in it is tried.
    @Override
    public boolean matches(CraftingInput input, Level level) {
        int width = pattern.get(0).length(), height = pattern.size();
        for (int dx = 0; dx <= width - input.width(); dx++) {
            for (int dy = 0; dy <= height - input.height(); dy++) {
                if (matches(input, dx, dy, false) || matches(input, dx, dy, true)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int y = 0; y < pattern.size(); y++) {
            String row = pattern.get(y);
            for (int x = 0; x < row.length(); x++) {
                char c = row.charAt(mirrored ? row.length() - 1 - x : x);
                int ix = x - dx, iy = y - dy;
                boolean inside = ix >= 0 && iy >= 0 && ix < input.width() && iy < input.height();
                ItemStack stack = inside ? input.getItem(ix, iy) : ItemStack.EMPTY;
                // A pattern symbol missing from the key throws NullPointerException here, whereas
                // the game rejects such a pattern when the recipe is read.
                if (c == ' ' ? !stack.isEmpty() : !key.get(c).test(stack)) return false;
            }
        }
        return true;
    }

    @Override public ItemStack assemble(CraftingInput input) { return result.copy(); }
}
