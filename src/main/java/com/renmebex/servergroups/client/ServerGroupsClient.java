package com.renmebex.servergroups.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client entry point; it does no setup itself.
 */
public class ServerGroupsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Multiplayer-screen behavior is implemented in JoinMultiplayerScreenMixin.
    }
}
