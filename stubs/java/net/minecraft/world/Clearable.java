// Stand-in for Minecraft's Clearable.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
