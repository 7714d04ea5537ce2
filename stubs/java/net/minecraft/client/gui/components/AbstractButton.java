// Stand-in for Minecraft's AbstractButton: a left click, Enter or Space presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.*;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress(InputWithModifiers input);

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(event); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || (event.key() != 40 && event.key() != 44)) return false;
        onPress(event);
        return true;
    }
}
