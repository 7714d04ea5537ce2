package com.briveren.justenoughcraftingtables.menu;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Looks up crafting recipes for a crafting station.
 *
 * <p>Lookup is pluggable: {@link #find} delegates to a {@link Lookup} that can be replaced via
 * {@link #setLookup}, and only accepts results that are still registered in the server recipe manager.
 */
public final class StationRecipes {

    /**
     * Finds a crafting recipe matching the given input.
     *
     * @param menu  the menu the search is performed for
     * @param last  the recipe matched for the previous input, if still loaded
     */
    @FunctionalInterface
    public interface Lookup {
        Optional<RecipeHolder<CraftingRecipe>> find(
                StationMenu menu,
                ServerPlayer player,
                CraftingInput input,
                Level level,
                @Nullable RecipeHolder<CraftingRecipe> last
        );
    }

    /** The vanilla lookup, backed by the server recipe manager. */
    public static final Lookup VANILLA = (menu, player, input, level, last) -> {
        // The cast assumes find is only called on the server side.
        ServerLevel serverLevel = (ServerLevel) level;
        return serverLevel.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level, last);
    };

    /** The lookup in use; {@link #VANILLA} unless replaced. */
    private static Lookup lookup = VANILLA;

    private StationRecipes() {
    }

    /** Replaces the lookup in use. */
    public static void setLookup(Lookup newLookup) {
        lookup = Objects.requireNonNull(newLookup);
    }

    /**
     * Finds a crafting recipe for the given input.
     *
     * @param menu    the menu the recipe is looked up for
     * @param player  the crafting player
     * @param input   the crafting matrix input
     * @param level   the level (used for recipe manager access)
     * @param last    the recipe matched for the previous input, if still loaded
     */
    public static Optional<RecipeHolder<CraftingRecipe>> find(
            StationMenu menu,
            ServerPlayer player,
            CraftingInput input,
            Level level,
            @Nullable RecipeHolder<CraftingRecipe> last
    ) {
        // An empty grid never matches, so the lookup is not asked.
        if (input.isEmpty()) return Optional.empty();
        // Drop a stale "last" so it is not retried: it is no longer loaded.
        RecipeHolder<CraftingRecipe> current = last;
        // The previous recipe is kept only if the manager still holds this very instance for its
        // id; a reloaded recipe is a different object and is dropped.
        if (current != null
                && ((ServerLevel) level).getServer().getRecipeManager().byKey(current.id()).orElse(null) != current) {
            current = null;
        }
        return lookup.find(menu, player, input, level, current)
                .filter(found -> ((ServerLevel) level).getServer().getRecipeManager().byKey(found.id()).orElse(null) == found);
    }
}
