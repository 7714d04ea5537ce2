// Stand-in for Minecraft's Orientation (only a parameter type here).
package net.minecraft.world.level.redstone;

public final class Orientation {
}
