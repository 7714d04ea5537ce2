// Stand-in for Minecraft's EditBox: one line of text with a cursor, no selection.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.*;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public class EditBox extends AbstractWidget {
    public static final int DEFAULT_TEXT_COLOR = 0xFFE0E0E0;
    private static final Identifier SPRITE = Identifier.withDefaultNamespace("widget/text_field");
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private int textColor = DEFAULT_TEXT_COLOR;
    private boolean editable = true;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) { change(text.substring(0, Math.min(text.length(), maxLength)), text.length()); }
    public String getValue() { return value; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setTextColor(int color) { textColor = color; }
    public boolean canConsumeInput() { return isActive() && isFocused() && editable; }

    private void change(String next, int newCursor) {
        value = next;
        cursor = Math.max(0, Math.min(newCursor, next.length()));
        if (responder != null) responder.accept(next);
    }

    /**
     * A click only focuses the box here; the game also moves the cursor to the clicked character.
     */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { setFocused(true); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        switch (event.key()) {
            case 42 -> removeAt(cursor - 1); // Backspace
            case 76 -> removeAt(cursor); // Delete
            case 80 -> cursor = Math.max(0, cursor - 1); // Left
            case 79 -> cursor = Math.min(value.length(), cursor + 1); // Right
            case 74 -> cursor = 0; // Home
            case 77 -> cursor = value.length(); // End
            default -> {
                return false;
            }
        }
        return true;
    }

    private void removeAt(int at) {
        if (at >= 0 && at < value.length()) change(value.substring(0, at) + value.substring(at + 1), at);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) return false;
        String text = event.codepointAsString();
        // A full box takes no more.
        if (value.length() + text.length() <= maxLength) {
            // Every typed character is inserted here; the game drops characters not allowed in
            // chat, such as control characters.
            change(value.substring(0, cursor) + text + value.substring(cursor), cursor + text.length());
        }
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITE, getX(), getY(), getWidth(), getHeight());
        int y = getY() + (getHeight() - 8) / 2;
        // The value is drawn from its start with no cursor here; the game scrolls the text to keep
        // a blinking cursor in view.
        if (value.isEmpty() && hint != null) graphics.text(font, hint, getX() + 4, y, 0xFF808080, false);
        else graphics.text(font, font.plainSubstrByWidth(value, getWidth() - 8), getX() + 4, y, textColor, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
