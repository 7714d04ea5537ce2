// Stand-in for Minecraft's Level: block states and block entities in maps.
package net.minecraft.world.level;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected long gameTime;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }

    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /**
     * The flags are ignored, so all six neighbours are told of every change; the game notifies
     * neighbours only when flag 1 is set.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // One state per block here, so an equal state means the same block stays.
        if (getBlockState(pos) == state) return false;
        BlockEntity old = blockEntities.get(pos);
        if (old != null) {
            old.preRemoveSideEffects(pos, getBlockState(pos));
            blockEntities.remove(pos);
            old.setRemoved();
        }
        if (state.is(Blocks.AIR)) states.remove(pos);
        else states.put(pos, state);
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity created = block.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        for (Direction d : Direction.values()) {
            BlockPos next = pos.relative(d);
            getBlockState(next).handleNeighborChanged(this, next, state.getBlock(), null, false);
        }
        return true;
    }

    /**
     * This always sets air here and ignores moved, whereas the game puts the block's fluid, such
     * as water when waterlogged, in its place.
     */
    public boolean removeBlock(BlockPos pos, boolean moved) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /**
     * This does nothing here, whereas the game sends the changed block to clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public FeatureFlagSet enabledFeatures() { return FeatureFlagSet.of(); }

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

    // si: the entities in the level, such as dropped items.
    public List<Entity> entities() { return entities; }
}
