/*
 * Defines the mod's two option sets, each in its own file: client options for counts, panel and
 * button layout and crafting preferences, and server options for storage paging, scanning and
 * crafting limits. The CLIENT and SERVER holders define all their keys in their constructors when
 * this class initializes, so each spec is complete before loadClient or loadServer reads its file.
 * The two entry points call those loaders, the server one on each server start. pageSize() turns
 * the raw server value into whole rows.
 */
package com.briveren.justenoughcraftingtables.config;

import com.briveren.justenoughcraftingtables.menu.SourceOrder;

public final class JustEnoughCraftingTablesConfig {
    public static final ConfigSpec clientSpec = new ConfigSpec("justenoughcraftingtables-client.properties");
    public static final ConfigSpec serverSpec = new ConfigSpec("justenoughcraftingtables-server.properties");
    /**
     * The specs are declared above the holders because static fields initialize in order; swapped,
     * the holder constructors would receive null specs.
     */
    public static final ClientConfig CLIENT = new ClientConfig(clientSpec);
    public static final ServerConfig SERVER = new ServerConfig(serverSpec);

    private JustEnoughCraftingTablesConfig() {
    }

    public static void loadClient() {
        clientSpec.load();
    }

    public static void loadServer() {
        serverSpec.load();
    }

    /** The server's page size in slots, rounded down to whole rows of 6; the range keeps it at least one window. */
    public static int pageSize() {
        // Integer division drops the remainder: 275 becomes 270 and 100 becomes 96, while the
        // minimum of 54 stays 54.
        return SERVER.pageSize.get() / 6 * 6;
    }

    public static final class ClientConfig {
        public final ConfigSpec.Value<Boolean> compactCounts;
        public final ConfigSpec.Value<PanelSide> panelSide;
        public final ConfigSpec.Value<SourceOrder> fillSourceOrder;
        public final ConfigSpec.Value<Boolean> repeatCraft;
        public final ConfigSpec.Value<Boolean> wheelScrollWholePanel;
        public final ConfigSpec.Value<ButtonsLayout> buttonsLayout;
        public final ConfigSpec.Value<Integer> buttonsSpacing;
        public final ConfigSpec.Value<Boolean> collapseHiddenButtons;
        public final ConfigSpec.Value<Integer> buttonsX;
        public final ConfigSpec.Value<Integer> buttonsY;
        public final ButtonOffset storeButtonOffset;
        public final ButtonOffset clearButtonOffset;
        public final ButtonOffset sourceOrderButtonOffset;
        public final ButtonOffset repeatButtonOffset;

        ClientConfig(ConfigSpec spec) {
            // Definition order here is the order the config screen lists the client options.
            compactCounts = spec.define("client.compactCounts", true);
            panelSide = spec.defineEnum("client.panelSide", PanelSide.RIGHT);
            fillSourceOrder = spec.defineEnum("client.fillSourceOrder", SourceOrder.PLAYER_FIRST);
            repeatCraft = spec.define("client.repeatCraft", false);
            wheelScrollWholePanel = spec.define("client.wheelScrollWholePanel", true);
            // The 12-pixel buttons stand in a column left of the grid (x 30..84, y 17..71); 14 apart,
            // four of them span y 17..71.
            buttonsLayout = spec.defineEnum("client.buttonsLayout", ButtonsLayout.VERTICAL);
            // At the minimum of 12 the 12-pixel buttons touch, with no gap between them.
            buttonsSpacing = spec.defineInRange("client.buttonsSpacing", 14, 12, 64);
            collapseHiddenButtons = spec.define("client.collapseHiddenButtons", true);
            // The default x of 15 puts a 12-pixel button over 15..27, just left of the grid that
            // starts at 30.
            buttonsX = spec.defineInRange("client.buttonsX", 15, -256, 256);
            buttonsY = spec.defineInRange("client.buttonsY", 17, -256, 256);
            // Each offset adds two keys, such as client.storeButtonOffset.x and
            // client.storeButtonOffset.y.
            storeButtonOffset = new ButtonOffset(spec, "storeButtonOffset");
            clearButtonOffset = new ButtonOffset(spec, "clearButtonOffset");
            sourceOrderButtonOffset = new ButtonOffset(spec, "sourceOrderButtonOffset");
            repeatButtonOffset = new ButtonOffset(spec, "repeatButtonOffset");
        }
    }

    /** Moves one button away from its place in the layout. */
    public static final class ButtonOffset {
        public final ConfigSpec.Value<Integer> x;
        public final ConfigSpec.Value<Integer> y;

        ButtonOffset(ConfigSpec spec, String name) {
            x = spec.defineInRange("client." + name + ".x", 0, -256, 256);
            // Both coordinates default to 0, which leaves the button at its layout position, and
            // accept -256..256.
            y = spec.defineInRange("client." + name + ".y", 0, -256, 256);
        }
    }

    public static final class ServerConfig {
        public final ConfigSpec.Value<Boolean> allowInsertIntoSides;
        public final ConfigSpec.Value<Integer> pageSize;
        public final ConfigSpec.Value<Integer> scanBudget;
        public final ConfigSpec.Value<Integer> maxSummaryEntries;
        public final ConfigSpec.Value<Integer> minTicksBetweenViewRebuilds;
        public final ConfigSpec.Value<Integer> maxRepeatCrafts;

        ServerConfig(ConfigSpec spec) {
            // Server values are read on each server start, so a change to the file applies from
            // the next start.
            allowInsertIntoSides = spec.define("server.allowInsertIntoSides", true);
            // Slots per page: 54 is one 6x9 window.
            pageSize = spec.defineInRange("server.pageSize", 270, 54, 2700);
            scanBudget = spec.defineInRange("server.scanBudget", 512, 1, 65536);
            maxSummaryEntries = spec.defineInRange("server.maxSummaryEntries", 1024, 1, 65536);
            // The menu clamps the interval to 1..100 ticks.
            minTicksBetweenViewRebuilds = spec.defineInRange("server.minTicksBetweenViewRebuilds", 4, 1, 100);
            // The default of 64 lies within the accepted range of 1..1024.
            maxRepeatCrafts = spec.defineInRange("server.maxRepeatCrafts", 64, 1, 1024);
        }
    }
}
