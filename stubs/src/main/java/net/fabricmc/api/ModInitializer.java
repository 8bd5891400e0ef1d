// Stand-in for Fabric Loader's ModInitializer (see README): a mod's `main` entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
