// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import java.util.*;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, boolean translatable, Object... args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(translatable ? format(Language.getInstance().getOrDefault(text)) : text);
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    // %s and %1$s take the arguments; a pattern that does not fit them is shown as it is.
    private String format(String pattern) {
        try {
            return String.format(pattern, Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray());
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, translatable, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    // One JVM, one language: components are equal when they read the same.
    @Override public boolean equals(Object o) { return o instanceof Component c && c.getString().equals(getString()); }
    /**
     * Equality and hashing go by the rendered string here, whereas the game's components compare
     * contents, style and siblings.
     */
    @Override public int hashCode() { return getString().hashCode(); }
    @Override public String toString() { return getString(); }
}
