/*
 * Common mod entry point that logs once at startup and holds the mod ID and shared logger.
 */
package com.renmebex.servergroups;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerGroupsMod implements ModInitializer {
    public static final String MOD_ID = "server-groups";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Server Groups initialized");
    }

    /**
     * Builds an identifier in the MOD_ID namespace, so id("x") gives server-groups:x.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
