// Stand-in for Fabric Loader's ModInitializer ("main").
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
