// Stand-in for Minecraft's Registry.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public interface Registry<T> {
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }

    @Nullable T getValue(Identifier id);

    @Nullable Identifier getKey(T value);
}
