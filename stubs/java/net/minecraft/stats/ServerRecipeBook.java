// Stand-in for Minecraft's ServerRecipeBook.
package net.minecraft.stats;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public class ServerRecipeBook {
    private final Set<ResourceKey<Recipe<?>>> known = new HashSet<>();

    public boolean contains(ResourceKey<Recipe<?>> id) { return known.contains(id); }
}
