// Stand-in for Minecraft's BlockBehaviour: the callbacks the mod overrides.
package net.minecraft.world.level.block.state;

import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

public abstract class BlockBehaviour {
    protected final String descriptionId;

    // As in the game, a block is built from properties that carry its id.
    protected BlockBehaviour(Properties properties) {
        Identifier id = Objects.requireNonNull(properties.id, "Block id not set").identifier();
        descriptionId = "block." + id.getNamespace() + "." + id.getPath();
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            @Nullable Orientation orientation, boolean movedByPiston) {
    }

    public static class Properties {
        private @Nullable ResourceKey<Block> id;

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }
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
