// Stand-in for Minecraft's ValueOutput: where a block entity saves its values.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putInt(String name, int value);

    void putString(String name, String value);

    ValueOutputList childrenList(String name);

    interface ValueOutputList {
        ValueOutput addChild();
    }
}
