/*
 * Draws a GUI sprite from a texture file built from the sprite's method_12836 and method_12832
 * values. The one scroller sprite is instead drawn from a fixed place on the creative tabs sheet.
 */
package com.briveren.justenoughcraftingtables.client.gui;

import net.minecraft.class_2960;
import net.minecraft.class_332;

final class GuiSprites {
	private static final class_2960 CREATIVE_TABS = new class_2960("textures/gui/container/creative_inventory/tabs.png");

	private GuiSprites() {}

	static void blit(class_332 graphics, class_2960 sprite, int x, int y, int width, int height) {
		if (sprite.method_12836().equals("minecraft") && sprite.method_12832().equals("container/creative_inventory/scroller")) {
			// The scroller sprite is drawn from the creative tabs sheet.
			graphics.method_25302(CREATIVE_TABS, x, y, 232, 0, width, height);
			return;
		}
		class_2960 texture = new class_2960(sprite.method_12836(),
				"textures/gui/sprites/" + sprite.method_12832() + ".png");
		// The draw size also serves as the texture size, and drawing starts at offset 0, 0.
		graphics.method_25290(texture, x, y, 0.0F, 0.0F, width, height, width, height);
	}
}
