// Stand-in for Minecraft's BlockBehaviour: the callbacks the mod overrides.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {}

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            @Nullable Orientation orientation, boolean movedByPiston) {
    }

    public static class Properties {
        public static Properties of() { return new Properties(); }
    }

    public abstract static class BlockStateBase {
        private final Block block;

        protected BlockStateBase(Block block) { this.block = block; }

        public Block getBlock() { return block; }
        public boolean is(Block other) { return block == other; }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return block.useWithoutItem((BlockState) this, level, hit.getBlockPos(), player, hit);
        }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock,
                @Nullable Orientation orientation, boolean movedByPiston) {
            block.neighborChanged((BlockState) this, level, pos, neighborBlock, orientation, movedByPiston);
        }
    }
}
