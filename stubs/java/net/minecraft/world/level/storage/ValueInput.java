// Stand-in for Minecraft's ValueInput: what a block entity loads its values from.
package net.minecraft.world.level.storage;

import java.util.Optional;

public interface ValueInput {
    int getIntOr(String name, int defaultValue);

    Optional<String> getString(String name);

    ValueInputList childrenListOrEmpty(String name);

    interface ValueInputList extends Iterable<ValueInput> {
    }
}
