/*
 * Declares the crafting station block, its block item and its block entity type, and register()
 * puts all three under one id; that must run before the game uses them. The block creates a
 * StationBlockEntity. When used without an item, the server opens that entity's menu. When a
 * neighbour changes, it asks the entity to pass a rediscovery request to each of its open menus.
 */
package com.briveren.justenoughcraftingtables.common.block;

import com.briveren.justenoughcraftingtables.JustEnoughCraftingTables;
import com.briveren.justenoughcraftingtables.common.blockentity.StationBlockEntity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** The crafting station block, its item and its block entity type. */
public final class StationBlocks {
    /**
     * One key supplies the id for the block, the item and the block entity type.
     */
    private static final ResourceKey<Block> KEY =
            ResourceKey.create(Registries.BLOCK, JustEnoughCraftingTables.id("crafting_station"));
    /**
     * The id must be on the properties before the block is built, hence setId(KEY) on the
     * properties.
     */
    public static final Block STATION = new StationBlock(BlockBehaviour.Properties.of().setId(KEY));
    /**
     * The type accepts only STATION as its block. It is built when the class loads but registered
     * only in register().
     */
    public static final BlockEntityType<StationBlockEntity> BLOCK_ENTITY =
            new BlockEntityType<>(StationBlockEntity::new, Set.of(STATION));

    private StationBlocks() {
    }

    public static boolean isStation(BlockState state) {
        return state.is(STATION);
    }

    public static void register() {
        var id = KEY.identifier();
        Registry.register(BuiltInRegistries.BLOCK, id, STATION);
        // useBlockDescriptionPrefix makes the item use the block's translation key, so item and
        // block share one name.
        var item = new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).useBlockDescriptionPrefix();
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(STATION, item));
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id, BLOCK_ENTITY);
    }

    static final class StationBlock extends Block implements EntityBlock {
        StationBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new StationBlockEntity(pos, state);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                   BlockHitResult hit) {
            // The server opens the menu; the client menu follows from the opening data.
            if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof StationBlockEntity station) {
                serverPlayer.openMenu(station);
            }
            // Returned on both sides, even when no station entity is found, so the use ends here
            // either way.
            return InteractionResult.SUCCESS;
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                       @Nullable Orientation orientation, boolean movedByPiston) {
            // Any neighbour change triggers this; with no menus open, the request loops over an
            // empty list and does nothing.
            if (level.getBlockEntity(pos) instanceof StationBlockEntity station) station.requestRediscovery();
        }
    }
}
