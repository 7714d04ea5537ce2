// Stand-in for Fabric Loader's ClientModInitializer ("client").
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
