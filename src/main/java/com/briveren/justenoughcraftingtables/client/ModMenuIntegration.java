package com.briveren.justenoughcraftingtables.client;

import com.briveren.justenoughcraftingtables.client.gui.StationConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** The "modmenu" entry point: the mod list opens the client options screen. */
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The mod list passes its own screen, which goes to the StationConfigScreen constructor as
        // the parent.
        return StationConfigScreen::new;
    }
}
