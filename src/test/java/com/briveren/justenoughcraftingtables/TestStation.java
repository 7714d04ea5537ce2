package com.briveren.justenoughcraftingtables;

import com.briveren.justenoughcraftingtables.client.gui.StationScreen;
import com.briveren.justenoughcraftingtables.common.block.StationBlocks;
import com.briveren.justenoughcraftingtables.menu.StationMenu;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import standin.Host;

/**
 * A started host with a station next to the player, the few recipes the tests use, and chests on chosen faces.
 * Each station stands at a new position, because the client's view memory lasts for the whole JVM.
 */
public final class TestStation {
    /**
     * Counts stations made in this JVM, so each new station stands 16 blocks further along x and
     * never meets the client's memory of an earlier one.
     */
    private static int count;

    public final Host host = Host.start();
    /**
     * The n-th station stands at x 16n, y 64, z 2: the first at 0, the second at 16.
     */
    public final BlockPos pos = new BlockPos(16 * count++, 64, 2);

    public TestStation() {
        // The player stands over the station's column at z 0.5, 1.5 blocks in front of it, within
        // reach for use().
        host.player().setPos(pos.getX() + 0.5, 64, 0.5);
        // These four recipes replace all others; the tests count on their results, e.g. two planks
        // in a column give 4 sticks.
        host.server().getRecipeManager().replaceRecipes(List.of(
                recipe("sticks", new ShapedRecipe(List.of("P", "P"), Map.of('P', Ingredient.of(Items.OAK_PLANKS)),
                        new ItemStack(Items.STICK, 4))),
                recipe("torch", new ShapedRecipe(List.of("C", "S"),
                        Map.of('C', Ingredient.of(Items.COAL), 'S', Ingredient.of(Items.STICK)), new ItemStack(Items.TORCH, 4))),
                recipe("planks", new ShapelessRecipe(new ItemStack(Items.OAK_PLANKS, 4), List.of(Ingredient.of(Items.OAK_LOG)))),
                recipe("sugar", new ShapelessRecipe(new ItemStack(Items.SUGAR, 2),
                        List.of(Ingredient.of(Items.WATER_BUCKET), Ingredient.of(Items.WHEAT))))));
        host.place(pos, StationBlocks.STATION);
    }

    private static RecipeHolder<?> recipe(String name, Recipe<?> recipe) {
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("test", name)), recipe);
    }

    /** Places a chest on the station's face and fills its first slots with the stacks. */
    public ChestBlockEntity chest(Direction face, ItemStack... stacks) {
        BlockPos at = pos.relative(face);
        host.place(at, Blocks.CHEST);
        ChestBlockEntity chest = host.blockEntity(at);
        // Copies, so the caller's stacks stay apart from the chest's; stack i goes into chest slot
        // i.
        for (int i = 0; i < stacks.length; i++) chest.setItem(i, stacks[i].copy());
        return chest;
    }

    /** Places a storage of that many slots on the station's face. */
    public TestStorage storage(Direction face, int slots) {
        host.place(pos.relative(face), TestStorage.block(slots));
        return host.blockEntity(pos.relative(face));
    }

    /** Uses the station as the player and lets the opening packets arrive. */
    public StationScreen open() {
        host.use(pos);
        // Three ticks let the opening packets arrive; the cast fails if another screen opened.
        host.tick(3);
        return (StationScreen) host.screen();
    }

    public StationMenu serverMenu() {
        // Fails with a cast error unless the server player has a station menu open.
        return (StationMenu) host.player().containerMenu;
    }

    public StationMenu clientMenu() {
        return (StationMenu) host.client().player.containerMenu;
    }
}
