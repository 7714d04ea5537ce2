// Stand-in for Minecraft's RecipeManager.
package net.minecraft.world.item.crafting;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public class RecipeManager {
    private Collection<RecipeHolder<?>> recipes = List.of();

    // Always a new instance: callers detect a reload by identity.
    public void replaceRecipes(Collection<RecipeHolder<?>> recipes) { this.recipes = Collections.unmodifiableList(new ArrayList<>(recipes)); }
    public Collection<RecipeHolder<?>> getRecipes() { return recipes; }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return recipes.stream().filter(holder -> holder.id().equals(key)).findFirst();
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, null);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(
            RecipeType<T> type, I input, Level level, @Nullable RecipeHolder<T> last) {
        if (last != null && last.value().matches(input, level)) return Optional.of(last);
        return recipes.stream().filter(h -> h.value().getType() == type && ((T) h.value()).matches(input, level))
                .map(h -> (RecipeHolder<T>) h).findFirst();
    }
}
