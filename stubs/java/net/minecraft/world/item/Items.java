// Stand-in for Minecraft's Items: the few items used here.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = add("air", 64);
    public static final Item OAK_LOG = add("oak_log", 64);
    public static final Item OAK_PLANKS = add("oak_planks", 64);
    public static final Item STICK = add("stick", 64);
    public static final Item CHEST = add("chest", new BlockItem(Blocks.CHEST, new Item.Properties()));
    public static final Item STONE = add("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item COBBLESTONE = add("cobblestone", 64);
    public static final Item DIRT = add("dirt", 64);
    public static final Item DIAMOND = add("diamond", 64);
    public static final Item IRON_INGOT = add("iron_ingot", 64);
    public static final Item COAL = add("coal", 64);
    public static final Item TORCH = add("torch", 64);
    public static final Item BUCKET = add("bucket", 16);
    public static final Item WATER_BUCKET = add("water_bucket", new Item(new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));
    public static final Item SUGAR = add("sugar", 64);
    public static final Item WHEAT = add("wheat", 64);

    private static Item add(String path, int maxStackSize) {
        return add(path, new Item(new Item.Properties().stacksTo(maxStackSize)));
    }

    private static Item add(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path), item);
    }
}
