// Stand-in for Minecraft's narration output: nothing is narrated here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
