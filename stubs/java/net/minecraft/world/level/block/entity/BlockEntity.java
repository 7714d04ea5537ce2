// Stand-in for Minecraft's BlockEntity: saved and loaded through the game's save API, in memory.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.*;
import org.jspecify.annotations.Nullable;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    protected @Nullable Level level;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public @Nullable Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return pos; }
    public BlockState getBlockState() { return state; }
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }
    /**
     * Does nothing in this stub; the game's marks the chunk as needing a save.
     */
    public void setChanged() {}

    protected void loadAdditional(ValueInput input) {}
    protected void saveAdditional(ValueOutput output) {}
    public final void loadWithComponents(ValueInput input) { loadAdditional(input); }
    public final void saveWithoutMetadata(ValueOutput output) { saveAdditional(output); }

    // The level calls this before it removes the block entity of a block that is replaced.
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {}
}
