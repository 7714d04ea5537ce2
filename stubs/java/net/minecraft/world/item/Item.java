// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    private final Properties properties;
    private final String descriptionId;

    // As in the game, an item is built from properties that carry its id.
    public Item(Properties properties) {
        this.properties = properties;
        Identifier id = Objects.requireNonNull(properties.id, "Item id not set").identifier();
        descriptionId = properties.descriptionPrefix + "." + id.getNamespace() + "." + id.getPath();
    }

    @Override public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return properties.maxStackSize; }

    public ItemStack getCraftingRemainder() {
        return properties.remainder == null ? ItemStack.EMPTY : new ItemStack(properties.remainder);
    }

    public String getDescriptionId() { return descriptionId; }
    public Component getName() { return Component.translatable(getDescriptionId()); }
    public void onCraftedBy(ItemStack stack, Player player) {}
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private int maxStackSize = 64;
        private @Nullable Item remainder;
        private @Nullable ResourceKey<Item> id;
        private String descriptionPrefix = "item";

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties craftRemainder(Item item) {
            remainder = item;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        // A block's item is named as the block is.
        public Properties useBlockDescriptionPrefix() {
            descriptionPrefix = "block";
            return this;
        }
    }
}
