// Stand-in for Blaze3D's window: a fixed 854x480 window at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed sizes, where a real window reports its current size.
     */
    public int getScreenWidth() { return 854; }
    public int getScreenHeight() { return 480; }
    public int getGuiScale() { return 2; }
    public int getGuiScaledWidth() { return 427; }
    public int getGuiScaledHeight() { return 240; }
}
