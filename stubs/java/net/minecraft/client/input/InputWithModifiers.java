// Stand-in for Minecraft's input with modifier bits (1 shift, 2 control, 4 alt).
package net.minecraft.client.input;

public interface InputWithModifiers {
    int modifiers();
    default boolean hasShiftDown() { return (modifiers() & 1) != 0; }
}
