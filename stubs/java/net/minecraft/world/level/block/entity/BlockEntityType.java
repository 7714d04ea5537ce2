// Stand-in for Minecraft's BlockEntityType.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST =
            new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.CHEST));

    /**
     * Discards both arguments; the game keeps them.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> blocks) {}

    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
