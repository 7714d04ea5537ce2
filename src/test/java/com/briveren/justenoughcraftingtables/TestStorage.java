/*
 * Makes block entities with any chosen number of slots for tests. block(slots) builds a
 * StorageBlock the first time a count is asked for and caches it in BLOCKS, so every later call
 * with that count returns the same block, id and block entity type. The block's newBlockEntity
 * then makes a TestStorage whose item list holds that many empty stacks. resize swaps the list at
 * runtime and keeps the stacks that still fit.
 */
package com.briveren.justenoughcraftingtables;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A chest-like storage named "Storage" with more slots than a window or a page, as a mod's storage block would be. */
public final class TestStorage extends BaseContainerBlockEntity {
    /**
     * Keyed by slot count and static, so one block per count is shared by every test in the JVM.
     */
    private static final Map<Integer, Block> BLOCKS = new HashMap<>();

    private NonNullList<ItemStack> items;

    private TestStorage(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state);
        items = NonNullList.withSize(slots, ItemStack.EMPTY);
    }

    /** The block of a storage with that many slots. */
    public static Block block(int slots) {
        return BLOCKS.computeIfAbsent(slots, StorageBlock::new);
    }

    /** Changes the slot count, as a storage that grows or shrinks would; the first slots keep their items. */
    public void resize(int slots) {
        NonNullList<ItemStack> old = items;
        items = NonNullList.withSize(slots, ItemStack.EMPTY);
        // Copies min(slots, old size) stacks. Shrinking 60 to 30 drops slots 30 to 59, and growing
        // back to 90 leaves slots 30 to 89 empty, so a dropped stack does not return.
        for (int i = 0; i < Math.min(slots, old.size()); i++) items.set(i, old.get(i));
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected Component getDefaultName() {
        return Component.literal("Storage");
    }

    private static final class StorageBlock extends BaseEntityBlock {
        private final int slots;
        /**
         * The type lists this block as its only valid block, so each slot count gets its own type.
         * The method reference reads slots only when a block entity is made, after the constructor
         * has set it, even though this initializer runs first.
         */
        private final BlockEntityType<TestStorage> type = new BlockEntityType<>(this::newBlockEntity, Set.of(this));

        StorageBlock(int slots) {
            super(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK,
                    Identifier.fromNamespaceAndPath("test", "storage_" + slots))));
            this.slots = slots;
        }

        @Override
        public TestStorage newBlockEntity(BlockPos pos, BlockState state) {
            return new TestStorage(type, pos, state, slots);
        }
    }
}
