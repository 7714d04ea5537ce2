// Stand-in for Minecraft's key event; key is the SDL scancode.
package net.minecraft.client.input;

public record KeyEvent(int key, int keycode, int modifiers) implements InputWithModifiers {
}
