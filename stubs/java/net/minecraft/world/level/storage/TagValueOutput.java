// Stand-in for Minecraft's TagValueOutput: saved values kept in memory, in a map in place of a tag.
package net.minecraft.world.level.storage;

import java.util.*;

public final class TagValueOutput implements ValueOutput {
    private final Map<String, Object> values = new HashMap<>();

    public static TagValueOutput createWithoutContext() { return new TagValueOutput(); }

    @Override public void putInt(String name, int value) { values.put(name, value); }
    @Override public void putString(String name, String value) { values.put(name, value); }

    @Override
    public ValueOutputList childrenList(String name) {
        List<Map<String, Object>> children = new ArrayList<>();
        values.put(name, children);
        return () -> {
            TagValueOutput child = new TagValueOutput();
            children.add(child.values);
            return child;
        };
    }

    public Map<String, Object> buildResult() { return values; }
}
