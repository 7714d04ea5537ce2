/*
 * Drives the station screen through a Host and reads each drawn frame as text lines. The helpers
 * find the item and count lines at a slot's screen position, the page label, and the grid button
 * sprites. They click and press keys at places relative to the image, then tick a few times so the
 * server's reply is back before the next check. The tests cover tabs, scrolling and paging through
 * a 600-slot storage, search, the grid buttons and their saved choices, exclusion areas, compact
 * counts, state kept across reopening, server settings read from file, and button layout. A test
 * that changes CLIENT, SERVER or a config file puts it back in a finally block.
 */
package com.briveren.justenoughcraftingtables.client.gui;

import static com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig.CLIENT;
import static org.junit.jupiter.api.Assertions.*;

import com.briveren.justenoughcraftingtables.TestStation;
import com.briveren.justenoughcraftingtables.TestStorage;
import com.briveren.justenoughcraftingtables.config.ButtonsLayout;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;
import com.briveren.justenoughcraftingtables.menu.SourceOrder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ScreenTest {
    /** A vault on the face; with stone, slot i holds i + 1 so the window shows which slot it starts at. */
    static TestStorage vault(TestStation s, Direction face, boolean stone) {
        TestStorage vault = s.storage(face, 600);
        // When stone is false the loop stops at once and the vault stays empty. When stone is
        // true, slot 0 holds 1 and slot 599 holds 600.
        for (int i = 0; stone && i < 600; i++) vault.setItem(i, new ItemStack(Items.STONE, i + 1));
        return vault;
    }

    static StationScreen screen(TestStation s) {
        return (StationScreen) s.host.screen();
    }

    /** What menu slot n shows: its count text, "1" for a single item, "" when empty. */
    static String shown(TestStation s, int n) {
        List<String> lines = s.host.draw(); // the frame lays the window slots out
        Slot slot = screen(s).getMenu().getSlot(n);
        // Drawn lines end with a screen x and y, so the slot's position plus the image origin
        // selects the lines for that slot.
        String at = " " + (screen(s).leftPos() + slot.x) + " " + (screen(s).topPos() + slot.y);
        String shown = "";
        for (String line : lines) {
            if (line.startsWith("item ") && line.endsWith(at)) shown = "1";
            // The last matching line wins, and a count line overrides an item line. The text after
            // "count", the position and one space starts at at.length() + 6, which is the five
            // letters of count plus that space.
            if (line.startsWith("count" + at + " ")) shown = line.substring(at.length() + 6);
        }
        return shown;
    }

    /** The page label and the window's first slot, e.g. "2 / 3: 271". */
    static String view(TestStation s) {
        // Keeps only the "n / m" part of the first text line that ends with one. When no label is
        // drawn the result is empty, which is why the chest tab reads ": 5".
        String label = s.host.draw().stream().filter(l -> l.matches("text .* \\d+ / \\d+"))
                .map(l -> l.replaceAll(".* (\\d+ / \\d+)$", "$1")).findFirst().orElse("");
        // With stone in the vault, a slot shows its real index + 1, so "2 / 3: 271" means the
        // window starts at slot 270.
        return label + ": " + shown(s, 10);
    }

    static boolean shows(TestStation s, String end) {
        return s.host.draw().stream().anyMatch(l -> l.endsWith(end));
    }

    /** The grid buttons' sprites and places relative to the image, in drawing order. */
    static String buttons(TestStation s) {
        StringJoiner out = new StringJoiner(", ");
        for (String line : s.host.draw()) {
            String[] p = line.split(" ");
            // Strips the sprite id up to its last colon. Lines that are not sprites get an empty
            // name and are skipped.
            String name = p[0].equals("sprite") ? p[1].replaceAll(".*:", "") : "";
            if (name.matches("(store|clear|order|repeat).*")) {
                // p[2] and p[3] are the sprite's screen x and y, turned into positions relative to
                // the image.
                out.add(name + " " + (Integer.parseInt(p[2]) - screen(s).leftPos()) + " "
                        + (Integer.parseInt(p[3]) - screen(s).topPos()));
            }
        }
        return out.toString();
    }

    static void click(TestStation s, int x, int y) {
        s.host.click(screen(s).leftPos() + x, screen(s).topPos() + y, 1);
        s.host.tick(4);
    }

    static void clickTab(TestStation s, Direction face) {
        // Tabs sit above the image at panelX + 13 + 21 times the face's get3DDataValue. For
        // example, EAST (5) is at panelX + 118 and NORTH (2) at panelX + 55.
        click(s, screen(s).panelX() + 13 + 21 * face.get3DDataValue(), -8);
    }

    static void key(TestStation s, int scancode) {
        s.host.key(scancode);
        s.host.tick(4);
    }

    @Test
    void tabsScrollAndPages() {
        TestStation s = new TestStation();
        vault(s, Direction.NORTH, true);
        s.chest(Direction.EAST, new ItemStack(Items.COAL, 5));
        s.open();
        int px = screen(s).panelX();
        // 600 slots in pages of 270 make 3 pages: 270, 270 and 60.
        assertEquals("1 / 3: 1", view(s));
        clickTab(s, Direction.EAST);
        assertEquals(": 5", view(s));
        assertTrue(shows(s, "#FF404040 Chest"));
        clickTab(s, Direction.NORTH);
        assertTrue(shows(s, "#FF404040 Storage"));
        // One notch moves the window down one row of 6, so the first slot becomes 6, shown as 7.
        s.host.scroll(screen(s).leftPos() + px + 40, screen(s).topPos() + 60, -1);
        s.host.tick(4);
        assertEquals("1 / 3: 7", view(s));
        // The thumb travels 145 pixels from y 24.5: half way is row 18 of 36, the bottom row 36.
        int x = screen(s).leftPos() + px + 120;
        // A page of 270 slots is 45 rows. With 9 rows visible the last start row is 36, so row 18
        // is slot 108, shown as 109, and row 36 is slot 216, shown as 217.
        s.host.press(x, screen(s).topPos() + 97, 1);
        s.host.tick(4);
        assertEquals("1 / 3: 109", view(s));
        s.host.drag(x, screen(s).topPos() + 175, 1, 0, 78);
        s.host.release(x, screen(s).topPos() + 175, 1);
        s.host.tick(4);
        assertEquals("1 / 3: 217", view(s));
        click(s, px + 120, 188);
        // The next page starts at its top row: slot 270, shown as 271.
        assertEquals("2 / 3: 271", view(s));
        // The keys act while the mouse is over the panel, where the click left it.
        key(s, 77);
        // Page 3 starts at 2 × 270 = 540, shown as 541. Each page change puts the window at the
        // page's first row.
        assertEquals("3 / 3: 541", view(s));
        key(s, 75);
        assertEquals("2 / 3: 271", view(s));
        key(s, 74);
        assertEquals("1 / 3: 1", view(s));
        key(s, 78);
        assertEquals("2 / 3: 271", view(s));
    }

    @Test
    void searchFiltersAfterThePauseAndEscapeClears() {
        TestStation s = new TestStation();
        TestStorage vault = vault(s, Direction.NORTH, false);
        vault.setItem(0, new ItemStack(Items.DIRT, 5));
        vault.setItem(1, new ItemStack(Items.STONE, 3));
        vault.setItem(2, new ItemStack(Items.STONE, 1500));
        s.chest(Direction.EAST, new ItemStack(Items.COAL, 5));
        s.open();
        click(s, screen(s).panelX() + 10, 186);
        s.host.type("stone");
        s.host.tick();
        // One tick after typing, the filter is not applied yet, so slot 10 still shows the dirt's
        // 5.
        assertEquals("5", shown(s, 10));
        s.host.tick(6);
        // After the pause, only the two stone stacks remain and they move to the front: 3, then
        // 1500 as 1.5k, then an empty slot.
        assertEquals(List.of("3", "1.5k", ""), List.of(shown(s, 10), shown(s, 11), shown(s, 12)));
        assertTrue(shows(s, "#FFFFFFFF 1.5k"));
        assertTrue(shows(s, "#FF808080 2"));
        // Another query under the same summary: no name holds both words, so both tabs dim at once.
        s.host.type(" c");
        assertTrue(shows(s, "#FF808080 1"));
        // While the search box has focus, key 41 empties the query and the screen stays open. In
        // reopen below, the same key closes the screen once the box has lost focus.
        key(s, 41);
        assertSame(StationScreen.class, s.host.screen().getClass());
        // All three stacks come back in slot order with no pause, and the hint text is drawn
        // again.
        assertEquals(List.of("5", "3", "1.5k"), List.of(shown(s, 10), shown(s, 11), shown(s, 12)));
        assertFalse(shows(s, "#FF808080 2"));
        assertTrue(shows(s, "Search..."));
    }

    @Test
    void buttons() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("justenoughcraftingtables-client.properties");
        TestStation s = new TestStation();
        s.chest(Direction.NORTH, new ItemStack(Items.OAK_PLANKS, 2));
        s.open();
        // Store and clear are disabled while the grid is empty. The buttons stack at x 15, 14
        // pixels apart from y 17.
        assertEquals("store_disabled 15 17, clear_disabled 15 31, order_player 15 45, repeat_off 15 59", buttons(s));
        try {
            // Each click lands 5 pixels into a button: y 50 is in the order button at 45, and y 64
            // is in the repeat button at 59.
            click(s, 20, 50);
            click(s, 20, 64);
            assertEquals("store_disabled 15 17, clear_disabled 15 31, order_connected 15 45, repeat_on_highlighted 15 59", buttons(s));
            assertTrue(Files.readString(file).contains("client.fillSourceOrder=CONNECTED_FIRST"));
            assertTrue(Files.readString(file).contains("client.repeatCraft=true"));
            assertEquals(SourceOrder.CONNECTED_FIRST, s.serverMenu().sourceOrder());
            assertTrue(s.serverMenu().repeatCraft());
        } finally {
            CLIENT.fillSourceOrder.set(SourceOrder.PLAYER_FIRST);
            CLIENT.repeatCraft.set(false);
            JustEnoughCraftingTablesConfig.clientSpec.save();
        }
        // Carries the chest's planks from window slot 10 to menu slot 1, after which store and
        // clear are drawn enabled.
        s.host.clickSlot(10, 1);
        s.host.clickSlot(1, 1);
        s.host.tick(4);
        assertTrue(buttons(s).startsWith("store 15 17, clear 15 31"));
        // With craftingtweaks marked as loaded, a freshly opened station has no clear button, and
        // the buttons below it move up one step.
        FabricLoader.getInstance().setModLoaded("craftingtweaks", true);
        try {
            TestStation other = new TestStation();
            other.chest(Direction.NORTH, new ItemStack(Items.OAK_PLANKS, 2));
            other.open();
            assertEquals("store_disabled 15 17, order_player 15 31, repeat_off 15 45", buttons(other));
        } finally {
            FabricLoader.getInstance().setModLoaded("craftingtweaks", false);
        }
    }

    @Test
    void exclusionAreas() {
        TestStation s = new TestStation();
        s.chest(Direction.UP, new ItemStack(Items.COAL, 5));
        StationScreen screen = s.open();
        int x = screen.leftPos() + screen.panelX(), y = screen.topPos();
        List<Rect2i> areas = screen.getExclusionAreas();
        // With the default store offset there is only one area, and it spans from the UP tab above
        // the image to the panel's far corner.
        assertEquals(1, areas.size());
        // The UP tab, the panel's far corner.
        assertTrue(areas.get(0).contains(x + 23, y - 22) && areas.get(0).contains(x + 130, y + 182));
        try {
            // At 15 - 40 = -25 the store button lies left of the image and gets its own area.
            // draw() lays the screen out again before the areas are read.
            CLIENT.storeButtonOffset.x.set(-40);
            s.host.draw();
            areas = screen.getExclusionAreas();
            assertEquals(2, areas.size());
            Rect2i store = areas.get(1);
            assertTrue(store.contains(screen.leftPos() - 25, y + 17) && store.contains(screen.leftPos() - 14, y + 28));
        } finally {
            CLIENT.storeButtonOffset.x.set(0);
        }
    }

    @Test
    void compactCountsInWindowSlots() {
        TestStation s = new TestStation();
        s.chest(Direction.NORTH, new ItemStack(Items.STONE, 1500));
        s.host.player().getInventory().setItem(0, new ItemStack(Items.STONE, 1500));
        s.open();
        // The window slot is compacted through the mixin, the hotbar slot is not.
        assertEquals(List.of("1.5k", "1500"), List.of(shown(s, 10), shown(s, 91)));
        try {
            CLIENT.compactCounts.set(false);
            // The setting is read while drawing, so the window slot shows 1500 at once without
            // reopening.
            assertEquals("1500", shown(s, 10));
        } finally {
            CLIENT.compactCounts.set(true);
        }
    }

    @Test
    void reopeningRestoresPageScrollAndSearch() {
        TestStation s = new TestStation();
        vault(s, Direction.NORTH, true).setItem(0, new ItemStack(Items.DIRT, 1));
        s.open();
        int px = screen(s).panelX();
        click(s, px + 120, 188);
        s.host.scroll(screen(s).leftPos() + px + 40, screen(s).topPos() + 60, -1);
        s.host.tick(4);
        // Page 2 starts at 270 and one scroll row adds 6, giving first slot 276, shown as 277.
        assertEquals("2 / 3: 277", view(s));
        reopen(s);
        assertEquals("2 / 3: 277", view(s));
        click(s, px + 10, 186);
        s.host.type("stone");
        s.host.tick(6);
        // Clicking the panel's title takes the focus from the box, so Escape closes.
        click(s, px + 60, 8);
        reopen(s);
        // The remembered query is applied again. The dirt in slot 0 drops out, so slot 1's 2 stone
        // leads the window, and 599 stone stacks still fill 3 pages.
        assertTrue(shows(s, "#FFE0E0E0 stone"));
        assertEquals("1 / 3: 2", view(s));
    }

    private static void reopen(TestStation s) {
        key(s, 41);
        assertNull(s.host.screen());
        s.open();
        // A remembered search waits for the storage totals, sent every 10 ticks.
        s.host.tick(10);
    }

    @Test
    void serverSettingsComeFromItsFile() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("justenoughcraftingtables-server.properties");
        new TestStation(); // the host writes the file when it starts
        byte[] saved = Files.readAllBytes(file);
        try {
            Files.writeString(file, "server.pageSize=108\nserver.allowInsertIntoSides=false\n");
            // 600 slots in pages of 108 make 6 pages. With side insertion off, the click leaves
            // the vault slot empty, so the count is 0.
            assertEquals("1 / 6: 0", openAndInsert());
            // Out of range: the page size keeps 270.
            Files.writeString(file, "server.pageSize=53\n");
            // The file no longer sets allowInsertIntoSides, and the click stores all 4 stone in
            // slot 0.
            assertEquals("1 / 3: 4", openAndInsert());
        } finally {
            Files.write(file, saved);
            // Reloads the restored file so later tests get the original server settings.
            JustEnoughCraftingTablesConfig.loadServer();
        }
    }

    /** A new host reads the file: the page label, then what the player's click put into an empty vault. */
    private static String openAndInsert() {
        TestStation s = new TestStation();
        TestStorage vault = vault(s, Direction.NORTH, false);
        s.host.give(new ItemStack(Items.STONE, 4));
        s.open();
        String view = view(s);
        // Picks up the 4 given stone from menu slot 91 and clicks window slot 10 to put them in
        // the vault.
        s.host.clickSlot(91, 1);
        s.host.clickSlot(10, 1);
        s.host.tick(4);
        // An empty slot shows "", so the label's ": " is followed directly by the count, as in "1
        // / 6: 0".
        return view + vault.getItem(0).getCount();
    }

    @Test
    void compactCountBoundaries() {
        // Values are cut, not rounded: 9999 gives 9.9k and 10 999 gives 10k. Long.MAX_VALUE, about
        // 9.22 × 10^18, gives 9.2E.
        assertEquals(List.of("999", "1k", "9.9k", "10k", "1M", "9.2E"),
                Stream.of(999L, 1000L, 9999L, 10_999L, 1_000_000L, Long.MAX_VALUE)
                        .map(CompactCount::format).toList());
    }

    @Test
    void searchNeedsEveryWordInTheName() {
        ItemStack planks = new ItemStack(Items.OAK_PLANKS);
        // Words match in any case and any order, and extra spaces are ignored. A blank query
        // matches, but a word missing from the name fails the whole query.
        assertEquals(List.of(true, false, true),
                Stream.of("PLANKS  Oak", "oak stick", " ")
                        .map(q -> SearchQuery.parse(q).test(planks)).toList());
    }

    @Test
    void buttonLayout() {
        // No storage: the order button is hidden.
        TestStation s = new TestStation();
        s.open();
        assertEquals("store_disabled 15 17, clear_disabled 15 31, repeat_off 15 45", buttons(s));
        try {
            // Without collapsing, the hidden order button keeps its slot, so repeat stays at 59.
            CLIENT.collapseHiddenButtons.set(false);
            assertEquals("store_disabled 15 17, clear_disabled 15 31, repeat_off 15 59", buttons(s));
            CLIENT.buttonsLayout.set(ButtonsLayout.HORIZONTAL);
            CLIENT.repeatButtonOffset.y.set(5);
            // Horizontal places the buttons 14 apart from x 15: store 15, clear 29, the hidden
            // order 43, and repeat 57. The repeat y offset of 5 moves only that button, to 22.
            assertEquals("store_disabled 15 17, clear_disabled 29 17, repeat_off 57 22", buttons(s));
        } finally {
            // Puts back the defaults, because CLIENT is shared by every test.
            CLIENT.collapseHiddenButtons.set(true);
            CLIENT.buttonsLayout.set(ButtonsLayout.VERTICAL);
            CLIENT.repeatButtonOffset.y.set(0);
        }
    }
}
