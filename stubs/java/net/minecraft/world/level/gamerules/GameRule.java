// Stand-in for Minecraft's GameRule: a name and a default.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String name, T defaultValue) {
}
