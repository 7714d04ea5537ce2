// Stand-in for Minecraft's TagValueInput: reads the map a TagValueOutput built.
package net.minecraft.world.level.storage;

import java.util.*;

public final class TagValueInput implements ValueInput {
    private final Map<String, Object> values;

    private TagValueInput(Map<String, Object> values) { this.values = values; }

    public static ValueInput create(Map<String, Object> values) { return new TagValueInput(values); }

    @Override public int getIntOr(String name, int defaultValue) { return values.get(name) instanceof Integer i ? i : defaultValue; }
    @Override public Optional<String> getString(String name) { return values.get(name) instanceof String s ? Optional.of(s) : Optional.empty(); }

    @Override
    @SuppressWarnings("unchecked")
    public ValueInputList childrenListOrEmpty(String name) {
        var children = values.get(name) instanceof List<?> list ? (List<Map<String, Object>>) list : List.<Map<String, Object>>of();
        return () -> children.stream().map(child -> (ValueInput) new TagValueInput(child)).iterator();
    }
}
