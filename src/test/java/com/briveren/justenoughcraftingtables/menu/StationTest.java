/*
 * Tests the station menu on the server and the client together. It covers window slots backed by
 * the neighbouring storages, slot moves and crafting that must end the same on both sides, tabs
 * that hide or appear as neighbours change, storages changing size, grid and tab state kept across
 * a reload, and ServerView's paging arithmetic. Stacks are written as "count id", or "-" when
 * empty, so rows and whole menus compare as strings. settled ticks until packets arrive, then
 * checks the server's cursor and requires the client menu to equal the server's. Chests are named
 * after their face so the tab tooltips say which one they are.
 */
package com.briveren.justenoughcraftingtables.menu;

import static com.briveren.justenoughcraftingtables.menu.StationMenu.*;
import static org.junit.jupiter.api.Assertions.*;

import com.briveren.justenoughcraftingtables.TestStation;
import com.briveren.justenoughcraftingtables.client.gui.SideTabButton;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.LockCode;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class StationTest {
    @Test
    void opensWithTabsInFaceOrderAndTheFirstStorageInTheWindow() {
        TestStation t = new TestStation();
        chest(t, Direction.NORTH);
        // More slots than the window shows.
        var storage = t.storage(Direction.DOWN, 60);
        for (int i = 0; i < 60; i++) storage.setItem(i, new ItemStack(Items.STONE, i + 1));
        t.open();
        // Tabs follow face order, so the DOWN storage comes before the NORTH chest and fills the
        // window.
        assertEquals(List.of("Storage", "north"), tabs(t));
        // Only 54 slots fit in the window, so storage slots 54 to 59 stay out of view.
        for (int i = 0; i < 54; i++) assertEquals(i + 1 + " stone", name(window(t, i)));
    }

    @Test
    void windowMovesReachTheChestAndTheClientFollows() {
        TestStation t = new TestStation();
        var chest = chest(t, Direction.NORTH, new ItemStack(Items.OAK_PLANKS, 10), new ItemStack(Items.OAK_PLANKS, 5),
                new ItemStack(Items.STONE, 3));
        Inventory inventory = t.host.player().getInventory();
        var screen = t.open();
        t.host.clickSlot(WINDOW_START, 1);
        settled(t, "10 oak_planks");
        // Picking up the first window stack takes it out of chest slot 0 on the server.
        assertEquals("-, 5 oak_planks, 3 stone, -, -, -", row(chest, 6));
        t.host.clickSlot(WINDOW_START + 5, 1);
        settled(t, "-");
        assertEquals("-, 5 oak_planks, 3 stone, -, -, 10 oak_planks", row(chest, 6));

        // Digit 2 over a window slot swaps it with hotbar slot 1.
        Slot over = t.clientMenu().getSlot(WINDOW_START + 2);
        // A drag with no movement puts the mouse over the slot so the key acts on that slot.
        t.host.drag(screen.leftPos() + over.x + 8, screen.topPos() + over.y + 8, 1, 0, 0);
        t.host.key(31);
        settled(t, "-");
        assertEquals("-, 5 oak_planks, -, -, -, 10 oak_planks", row(chest, 6));
        assertEquals("-, 3 stone, -, -, -, -, -, -, -, -", row(inventory, 10));

        // Holding modifier 1 during the click sends window slot 1's planks to the player, where
        // they land in inventory slot 9.
        t.host.modifiers(1);
        t.host.clickSlot(WINDOW_START + 1, 1);
        t.host.modifiers(0);
        settled(t, "-");
        assertEquals("-, -, -, -, -, 10 oak_planks", row(chest, 6));
        assertEquals("-, 3 stone, -, -, -, -, -, -, -, 5 oak_planks", row(inventory, 10));

        // Double-clicking the inventory's planks collects the chest's too.
        Slot planks = t.clientMenu().getSlot(INVENTORY_START);
        t.host.doubleClick(screen.leftPos() + planks.x + 8, screen.topPos() + planks.y + 8);
        // Collecting gathers 5 + 10 = 15 planks onto the cursor and empties the chest.
        settled(t, "15 oak_planks");
        assertEquals("-, -, -, -, -, -", row(chest, 6));
        assertEquals("-, 3 stone, -, -, -, -, -, -, -, -", row(inventory, 10));

        // A left drag over three window slots splits the cursor evenly.
        Slot a = t.clientMenu().getSlot(WINDOW_START), c = t.clientMenu().getSlot(WINDOW_START + 2);
        int x = screen.leftPos() + 8, y = screen.topPos() + a.y + 8;
        t.host.press(x + a.x, y, 1);
        t.host.drag(x + a.x + 18, y, 1, 18, 0);
        t.host.drag(x + c.x, y, 1, 18, 0);
        t.host.release(x + c.x, y, 1);
        settled(t, "-");
        // 15 planks over three slots gives 5 in each.
        assertEquals("5 oak_planks, 5 oak_planks, 5 oak_planks, -, -, -", row(chest, 6));

        var allow = JustEnoughCraftingTablesConfig.SERVER.allowInsertIntoSides;
        boolean was = allow.get();
        // With side insertion off, a stack taken from the window cannot be put into another empty
        // chest slot. The chest is unchanged and the 5 planks stay on the cursor.
        allow.set(false);
        try {
            t.host.key(41);
            t.open();
            t.host.clickSlot(WINDOW_START, 1);
            t.host.clickSlot(WINDOW_START + 3, 1);
            settled(t, "5 oak_planks");
            assertEquals("-, 5 oak_planks, 5 oak_planks, -, -, -", row(chest, 6));
        } finally {
            // SERVER is shared, so the old value is restored even when an assertion fails.
            allow.set(was);
        }
    }

    @Test
    void craftsFromTheGridAndShiftCraftsUntilAnIngredientRunsOut() {
        TestStation t = new TestStation();
        Inventory inventory = t.host.player().getInventory();
        inventory.setItem(0, new ItemStack(Items.OAK_PLANKS, 5));
        inventory.setItem(1, new ItemStack(Items.OAK_PLANKS, 3));
        t.open();
        t.host.clickSlot(HOTBAR_START, 1);
        // Grid slots 0 and 3 are one above the other, so the two-row sticks recipe matches.
        t.host.clickSlot(GRID_START, 1);
        t.host.clickSlot(HOTBAR_START + 1, 1);
        t.host.clickSlot(GRID_START + 3, 1);
        settled(t, "-");
        assertEquals("4 stick", name(t.clientMenu().getSlot(RESULT_SLOT).getItem()));

        // Taking the result uses one plank from each slot: 5 becomes 4 and 3 becomes 2.
        t.host.clickSlot(RESULT_SLOT, 1);
        settled(t, "4 stick");
        assertEquals("4 oak_planks, -, -, 2 oak_planks", row(t.serverMenu().craftingGrid(), 4));
        // Places the 4 sticks in INVENTORY_START, which is player inventory index 9.
        t.host.clickSlot(INVENTORY_START, 1);
        t.host.modifiers(1);
        // The modified click crafts until grid slot 3 runs out. Two crafts use both of its planks
        // and add 8 sticks to the 4, making 12, and leave 2 planks in slot 0.
        t.host.clickSlot(RESULT_SLOT, 1);
        t.host.modifiers(0);
        settled(t, "-");
        assertEquals("2 oak_planks, -, -, -", row(t.serverMenu().craftingGrid(), 4));
        assertEquals("-, -, -, -, -, -, -, -, -, 12 stick", row(inventory, 10));
        assertEquals("-", name(t.clientMenu().getSlot(RESULT_SLOT).getItem()));
    }

    @Test
    void hidingAFaceTakesItOutOfTheWindowAndTheSources() {
        TestStation t = new TestStation();
        chest(t, Direction.DOWN, new ItemStack(Items.STONE, 3));
        chest(t, Direction.NORTH, new ItemStack(Items.COAL, 2));
        t.open();
        assertEquals("3 stone", name(window(t, 0)));
        // Button 3 hides the face. The window moves to the north chest, and DOWN drops out of the
        // fill sources.
        clickTab(t, "down", 3);
        assertEquals("2 coal", name(window(t, 0)));
        assertTrue(t.clientMenu().sideEntry(Direction.DOWN).hidden());
        assertEquals(List.of(Direction.NORTH), sourceFaces(t));

        clickTab(t, "down", 3);
        assertFalse(t.clientMenu().sideEntry(Direction.DOWN).hidden());
        assertEquals(Set.of(Direction.NORTH, Direction.DOWN), Set.copyOf(sourceFaces(t)));
        // A second button-3 click shows the face again, and button 1 selects it.
        clickTab(t, "down", 1);
        assertEquals("3 stone", name(window(t, 0)));
    }

    @Test
    void aStorageThatChangesSizeReachesTheClient() {
        TestStation t = new TestStation();
        var storage = t.storage(Direction.DOWN, 60);
        storage.setItem(59, new ItemStack(Items.STONE, 7));
        t.open();
        // The client gets each new size within 2 ticks without reopening. Shrinking to 30 also
        // drops the stone in slot 59.
        storage.resize(30);
        t.host.tick(2);
        assertEquals(30, t.clientMenu().sideEntry(Direction.DOWN).slots());
        storage.resize(90);
        t.host.tick(2);
        assertEquals(90, t.clientMenu().sideEntry(Direction.DOWN).slots());
    }

    @Test
    void neighboursAddAndDropTabsAndALockedChestNeedsItsKey() {
        TestStation t = new TestStation();
        BlockPos north = chest(t, Direction.NORTH, new ItemStack(Items.STONE, 1)).getBlockPos();
        t.open();
        // A chest placed while the screen is open gets a tab within 3 ticks, in face order after
        // north.
        chest(t, Direction.SOUTH, new ItemStack(Items.COAL, 2));
        t.host.tick(3);
        assertEquals(List.of("north", "south"), tabs(t));
        assertEquals("1 stone", name(window(t, 0)));

        // Removing the selected chest moves the window to the tab that is left.
        t.host.remove(north);
        t.host.tick(3);
        assertEquals(List.of("south"), tabs(t));
        assertEquals("2 coal", name(window(t, 0)));

        // The locked chest gets a tab only while the player's selected item is named "key", and
        // loses it again when the hand is emptied, with no overlay message shown.
        chest(t, Direction.EAST).setLockKey(new LockCode("key"));
        t.host.tick(3);
        assertEquals(List.of("south"), tabs(t));
        Inventory inventory = t.host.player().getInventory();
        ItemStack key = new ItemStack(Items.STICK);
        key.set(DataComponents.CUSTOM_NAME, Component.literal("key"));
        inventory.setItem(inventory.getSelectedSlot(), key);
        t.host.tick(3);
        assertEquals(List.of("south", "east"), tabs(t));
        inventory.setItem(inventory.getSelectedSlot(), ItemStack.EMPTY);
        t.host.tick(3);
        assertEquals(List.of("south"), tabs(t));
        assertNull(t.host.overlayMessage());
    }

    @Test
    void theGridOriginsAndFacesOutlastAReloadAndBreakingDropsTheGrid() {
        TestStation t = new TestStation();
        var north = chest(t, Direction.NORTH, new ItemStack(Items.OAK_PLANKS, 3));
        chest(t, Direction.DOWN);
        chest(t, Direction.EAST, new ItemStack(Items.COAL, 2));
        t.host.give(new ItemStack(Items.OAK_PLANKS, 2));
        t.open();
        // The north chest's 3 planks go into grid slot 0 and the player's 2 into grid slot 3. Then
        // DOWN is hidden and EAST is selected before closing.
        clickTab(t, "north", 1);
        t.host.clickSlot(WINDOW_START, 1);
        t.host.clickSlot(GRID_START, 1);
        t.host.clickSlot(HOTBAR_START, 1);
        t.host.clickSlot(GRID_START + 3, 1);
        clickTab(t, "down", 3);
        clickTab(t, "east", 1);
        t.host.key(41);
        t.host.tick(3);

        t.host.reload(t.pos);
        t.open();
        // After the reload, the grid contents, the hidden DOWN tab and the selected east chest all
        // come back.
        assertEquals("3 oak_planks, -, -, 2 oak_planks", row(t.clientMenu().craftingGrid(), 4));
        assertEquals(List.of("down", "north", "east"), tabs(t));
        assertTrue(t.clientMenu().sideEntry(Direction.DOWN).hidden());
        assertEquals("2 coal", name(window(t, 0)));
        // Storing sends each grid stack back where it came from: 3 planks to the north chest's
        // slot 0 and 2 to the player's slot 0.
        t.host.client().gameMode.handleInventoryButtonClick(t.clientMenu().containerId, BUTTON_STORE);
        t.host.tick(3);
        assertEquals("3 oak_planks", name(north.getItem(0)));
        assertEquals("2 oak_planks", name(t.host.player().getInventory().getItem(0)));

        t.host.clickSlot(HOTBAR_START, 1);
        t.host.clickSlot(GRID_START + 4, 1);
        t.host.key(41);
        t.host.tick(3);
        // Breaking the station drops the grid's 2 planks as an item in the level.
        t.host.remove(t.pos);
        assertEquals("[2 oak_planks]", t.host.itemsInLevel().stream().map(StationTest::name).toList().toString());
    }

    @Test
    void viewRules() {
        // pages rounds up: 0 slots make 0 pages, and 271 slots make 2 pages of 270 and 1.
        assertEquals(0, ServerView.pages(0, 270));
        assertEquals(2, ServerView.pages(271, 270));
        assertEquals(270, ServerView.pageLength(271, 270, 0));
        assertEquals(1, ServerView.pageLength(271, 270, 1));
        assertEquals(0, ServerView.pageLength(270, 270, 1));
        // The window shows 54 slots in rows of 6, so maxFirst(54) is 0. For 100 slots, 17 rows
        // minus 9 visible leaves row 8, which is why 1000 clamps to 48; 11 rounds down to 6 and -6
        // rises to 0.
        assertEquals(0, ServerView.maxFirst(54));
        assertEquals(6, ServerView.clampFirst(11, 100));
        assertEquals(0, ServerView.clampFirst(-6, 100));
        assertEquals(48, ServerView.clampFirst(1000, 100));

        var view = new ServerView(270);
        // Page 9 clamps to the last page, 2. That page holds 60 slots in 10 rows, so first clamps
        // from 999 to row 1, slot 6, and window position 0 maps to 2 × 270 + 6 = 546.
        view.setPosition(600, 9, 999);
        assertEquals(2, view.page());
        assertEquals(6, view.first());
        assertEquals(546, view.realIndex(0, 600));
        assertEquals(-1, view.realIndex(54, 600));
        assertEquals(-1, view.realIndex(-1, 600));

        view.setFiltered(new int[] {3, 8, 40});
        view.setPosition(50, 0, 0);
        // A filtered position indexes the filtered list: position 1 is its second entry, 8, and
        // position 3 lies past its three entries.
        assertEquals(8, view.realIndex(1, 50));
        assertEquals(-1, view.realIndex(3, 50));
        // A filtered slot beyond a storage that shrank maps to nothing.
        assertEquals(-1, view.realIndex(2, 30));
    }

    /** A chest on the face, named after it so the tabs say which face they stand for. */
    private static ChestBlockEntity chest(TestStation t, Direction face, ItemStack... stacks) {
        ChestBlockEntity chest = t.chest(face, stacks);
        chest.setCustomName(Component.literal(face.getName()));
        return chest;
    }

    /** The names of the visible tabs, in face order. */
    private static List<String> tabs(TestStation t) {
        return tabButtons(t).stream().map(b -> b.getTooltip().message().getString()).toList();
    }

    private static List<SideTabButton> tabButtons(TestStation t) {
        t.host.draw(); // the screen lays its tabs out as it draws a frame
        return t.host.screen().children().stream()
                .filter(w -> w instanceof SideTabButton b && b.visible).map(w -> (SideTabButton) w).toList();
    }

    private static void clickTab(TestStation t, String name, int button) {
        SideTabButton tab = tabButtons(t).stream().filter(b -> b.getTooltip().message().getString().equals(name))
                .findFirst().orElseThrow();
        // Clicks 4 pixels inside the tab's corner, then ticks so the choice reaches the server.
        t.host.click(tab.getX() + 4, tab.getY() + 4, button);
        t.host.tick(3);
    }

    private static List<Direction> sourceFaces(TestStation t) {
        // Player inventories are left out, so only storage faces remain.
        return t.serverMenu().sources(SourceOrder.CONNECTED_FIRST).stream()
                .filter(s -> !s.origin().isPlayer()).map(s -> s.origin().side()).toList();
    }

    private static ItemStack window(TestStation t, int position) {
        return t.clientMenu().getSlot(WINDOW_START + position).getItem();
    }

    /** After the packets arrive, the client shows every slot and the cursor as the server has them. */
    private static void settled(TestStation t, String carried) {
        t.host.tick(3);
        assertEquals(carried, name(t.serverMenu().getCarried()));
        // Compares every slot and the cursor as one string, so a mismatch shows the whole menu.
        assertEquals(shown(t.serverMenu()), shown(t.clientMenu()));
    }

    private static String shown(StationMenu menu) {
        return menu.slots.stream().map(s -> name(s.getItem())).collect(Collectors.joining(", "))
                + " | " + name(menu.getCarried());
    }

    private static String row(Container container, int n) {
        return IntStream.range(0, n).mapToObj(i -> name(container.getItem(i))).collect(Collectors.joining(", "));
    }

    private static String name(ItemStack stack) {
        // ItemStack.toString gives count and id, e.g. "10 minecraft:oak_planks", which becomes "10
        // oak_planks".
        return stack.isEmpty() ? "-" : stack.toString().replace("minecraft:", "");
    }
}
