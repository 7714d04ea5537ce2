// Stand-in for Minecraft's mouse button info: SDL numbering, 1 left, 2 middle, 3 right.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
