package com.briveren.justenoughcraftingtables.client.gui;

import static com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig.CLIENT;
import static org.junit.jupiter.api.Assertions.*;

import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;
import com.briveren.justenoughcraftingtables.config.PanelSide;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Tests the client config screen by opening it over a plain screen titled Mods. It toggles two
 * options on the first page, turns to the second page, types into a number field, and leaves
 * through the bottom row. After each step it checks both the lines the screen draws and the lines
 * saved in the client properties file. The finally block writes the three changed settings back to
 * their defaults and saves them, because CLIENT and the file outlast this test.
 */
class ConfigTest {
    private final Host host = Host.start();
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("justenoughcraftingtables-client.properties");

    /**
     * Matches on the end of a drawn line, so a label can be checked without knowing the rest of
     * the line.
     */
    private boolean shows(String end) {
        return host.draw().stream().anyMatch(l -> l.endsWith(end));
    }

    private boolean saved(String line) throws Exception {
        return Files.readAllLines(file).contains(line);
    }

    /**
     * Presses key 42 twice and then types. The checks after each call expect the field to show
     * only the typed text, not the old value with it appended.
     */
    private void type(String text) {
        host.key(42);
        host.key(42);
        host.type(text);
    }

    @Test
    void configScreenFromTheModList() throws Exception {
        Screen modList = new Screen(Component.literal("Mods")) {
        };
        host.client().gui.setScreen(modList);
        host.openConfigScreen();
        // 427 x 240: six options a page, rows at y 38 + 24n, the page buttons at y 206.
        try {
            assertTrue(shows("Compact counts: true") && !shows("Buttons spacing"));
            host.click(200, 48, 1);
            assertTrue(shows("Compact counts: false") && saved("client.compactCounts=false"));
            host.click(200, 72, 1);
            assertTrue(shows("Panel side: LEFT") && saved("client.panelSide=LEFT"));
            host.click(200, 72, 1);
            assertTrue(shows("Panel side: RIGHT"));
            host.click(340, 216, 1);
            assertTrue(shows("Buttons spacing") && !shows("Compact counts: false"));
            host.click(300, 48, 1);
            type("99");
            // 99 is drawn in a different colour and is not accepted: the setting in memory and in
            // the file both stay at 14.
            assertTrue(shows("#FFFF5555 99"));
            assertEquals(14, CLIENT.buttonsSpacing.get());
            assertTrue(saved("client.buttonsSpacing=14"));
            type("20");
            assertTrue(shows("#FFE0E0E0 20") && saved("client.buttonsSpacing=20"));
            // Clicking the middle of the bottom row returns to the screen the config screen was
            // opened from.
            host.click(213, 216, 1);
            assertSame(modList, host.screen());
        } finally {
            CLIENT.compactCounts.set(true);
            CLIENT.panelSide.set(PanelSide.RIGHT);
            CLIENT.buttonsSpacing.set(14);
            JustEnoughCraftingTablesConfig.clientSpec.save();
        }
    }
}
