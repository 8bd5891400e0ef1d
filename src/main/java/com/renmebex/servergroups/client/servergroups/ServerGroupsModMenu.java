/*
 * Registers the settings screen with Mod Menu, and the constructor takes the parent screen.
 */
package com.renmebex.servergroups.client.servergroups;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ServerGroupsModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ServerGroupsConfigScreen::new;
    }
}
