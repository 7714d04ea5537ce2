// Stand-in for Minecraft's GuiGraphicsExtractor: records draw calls as text lines, absolute coordinates.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public class GuiGraphicsExtractor {
    private final List<String> lines = new ArrayList<>();
    private int dx, dy;
    private boolean blurred;

    private void add(String kind, int x, int y, String rest) {
        lines.add(kind + " " + (x + dx) + " " + (y + dy) + rest);
    }

    /**
     * The texture offsets and texture size are ignored here; in the game they choose which region
     * of the texture is drawn.
     */
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        add("blit " + id, x, y, " " + w + " " + h);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier id, int x, int y, int w, int h) {
        // A mod sprite without its PNG would show as the missing texture in the game.
        boolean missing = !id.getNamespace().equals("minecraft") && GuiGraphicsExtractor.class.getClassLoader()
                .getResource("assets/" + id.getNamespace() + "/textures/gui/sprites/" + id.getPath() + ".png") == null;
        add("sprite " + id, x, y, " " + w + " " + h + (missing ? " MISSING" : ""));
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) add("item " + stack.getItem(), x, y, "");
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y, @Nullable String text) {
        if (stack.isEmpty()) return;
        if (text == null && stack.getCount() != 1) text = String.valueOf(stack.getCount());
        if (text != null) add("count", x, y, " " + text);
    }

    /**
     * The shadow flag is dropped here, so a recorded line does not show whether the game would
     * draw a shadow.
     */
    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        // Text with a zero alpha byte is invisible in the game.
        if ((argb >>> 24) != 0) add("text", x, y, String.format(" #%08X ", argb) + text);
    }

    public void text(Font font, String text, int x, int y, int argb) { text(font, text, x, y, argb, true); }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) { centeredText(font, text.getString(), x, y, argb); }

    public void centeredText(Font font, String text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb);
    }

    // si from here on.
    public void tooltip(Font font, Component text, int x, int y) { add("tooltip", x, y, " " + text.getString()); }

    public void translate(int x, int y) {
        dx += x;
        dy += y;
    }

    public void background() {
        if (blurred) throw new IllegalStateException("Can only blur once per frame");
        blurred = true;
        lines.add("background");
    }

    public List<String> lines() { return lines; }
}
