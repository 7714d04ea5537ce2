// Stand-in for Minecraft's Items: the few items used here.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = add("air", Item::new);
    /**
     * Oak log, oak planks, cobblestone, dirt and torch are plain Items here, while in the game
     * they are block items named with the block prefix.
     */
    public static final Item OAK_LOG = add("oak_log", Item::new);
    public static final Item OAK_PLANKS = add("oak_planks", Item::new);
    public static final Item STICK = add("stick", Item::new);
    public static final Item STONE = add("stone", p -> new BlockItem(Blocks.STONE, p.useBlockDescriptionPrefix()));
    public static final Item COBBLESTONE = add("cobblestone", Item::new);
    public static final Item DIRT = add("dirt", Item::new);
    public static final Item DIAMOND = add("diamond", Item::new);
    public static final Item IRON_INGOT = add("iron_ingot", Item::new);
    public static final Item COAL = add("coal", Item::new);
    public static final Item TORCH = add("torch", Item::new);
    public static final Item BUCKET = add("bucket", p -> new Item(p.stacksTo(16)));
    public static final Item WATER_BUCKET = add("water_bucket", p -> new Item(p.stacksTo(1).craftRemainder(BUCKET)));
    public static final Item SUGAR = add("sugar", Item::new);
    public static final Item WHEAT = add("wheat", Item::new);

    private static Item add(String path, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
        return Registry.register(BuiltInRegistries.ITEM, key.identifier(), factory.apply(new Item.Properties().setId(key)));
    }
}
