// Stand-in for Minecraft's BlockHitResult: block and face only.
package net.minecraft.world.phys;

import net.minecraft.core.*;

public record BlockHitResult(BlockPos pos, Direction direction) {
    public BlockPos getBlockPos() { return pos; }
}
