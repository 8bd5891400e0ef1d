// Stand-in for Fabric Loader's ClientModInitializer (see README): a mod's `client` entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
