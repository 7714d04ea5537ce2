/*
 * Drives a station through the same paths a player uses: slot clicks, screen buttons, menu button
 * ids and fill payloads. After each step the host ticks so the server can act and the client can
 * sync, and the checks then read the chest, the player's inventory, the server's grid and the
 * overlay message. The cases cover Store returning items by origin, Clear, both fill orders, the
 * insert-into-sides setting, failed fills that change nothing, repeat crafting and a crafting
 * remainder keeping its origin. The last case calls the origin lists, planned handlers and
 * transaction directly, and any config value a case changes is restored in a finally block.
 */
package com.briveren.justenoughcraftingtables.menu;

import static com.briveren.justenoughcraftingtables.menu.StationMenu.*;
import static org.junit.jupiter.api.Assertions.*;

import com.briveren.justenoughcraftingtables.TestStation;
import com.briveren.justenoughcraftingtables.client.gui.StationScreen;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;
import com.briveren.justenoughcraftingtables.net.FillRecipePayload;
import com.briveren.justenoughcraftingtables.net.ModNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class StorageTest {
    private static final Origin NORTH = Origin.of(Direction.NORTH);
    /**
     * A single coal is the item template for the plan calls, which take the count as a separate
     * argument.
     */
    private static final ItemStack COAL = new ItemStack(Items.COAL);
    // The y of the screen's Store and Clear buttons, 12 pixels square at x 15 of the image.
    private static final int STORE = 17, CLEAR = 31;
    private final TestStation t = new TestStation();

    // Left is mouse button 1, right is 3.
    private void click(int slot, int button) {
        t.host.clickSlot(slot, button);
        // The tick lets the server apply this click before the next one is sent.
        t.host.tick();
    }

    /** Picks up a whole stack from a menu slot and puts it into a grid slot, so the click flow records its origin. */
    private void move(int from, int gridSlot) {
        // A left click on the source takes the whole stack onto the cursor, and a left click on
        // the grid slot drops all of it there, merging with what the slot already holds.
        click(from, 1);
        click(GRID_START + gridSlot, 1);
    }

    private void button(int id) {
        // Sends the id the way a vanilla menu button does, without the screen; two ticks let the
        // server act and the client receive the result.
        t.host.client().gameMode.handleInventoryButtonClick(t.clientMenu().containerId, id);
        t.host.tick(2);
    }

    /** Presses a button on the screen as the player does, so a button that sends the wrong id fails. */
    private void press(int y) {
        StationScreen screen = (StationScreen) t.host.screen();
        t.host.draw(); // the frame enables the buttons for a filled grid
        // The buttons are 12 pixels square at x 15, so x 21 and y + 6 hit the middle of the button
        // whose top edge is y.
        t.host.click(screen.leftPos() + 21, screen.topPos() + y + 6, 1);
        t.host.tick(2);
    }

    private void shiftTakeResult() {
        // Modifier flag 1 is held only for the result click and cleared afterwards, so later
        // clicks stay plain.
        t.host.modifiers(1);
        click(RESULT_SLOT, 1);
        t.host.modifiers(0);
    }

    /** Asks, as a recipe viewer does, for two sets of {@code top} above {@code bottom}. */
    private void fill(Item top, Item bottom) {
        // Index 0 is the top-left slot of the 3x3 grid and index 3 is the slot under it; every
        // other template stays empty.
        List<ItemStack> templates = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        templates.set(0, new ItemStack(top));
        templates.set(3, new ItemStack(bottom));
        ModNetwork.sendToServer(new FillRecipePayload(t.clientMenu().containerId, templates, 2));
        t.host.tick(2);
    }

    private ItemStack grid(int slot) {
        // Reads the grid from the server menu, where clicks, fills and buttons take effect.
        return t.serverMenu().station().getGridItem(slot);
    }

    private int inv(Item item) {
        return count(t.host.player().getInventory(), item);
    }

    private static int count(Container container, Item item) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            // Sums counts over every slot holding the item, so an item split across several stacks
            // is counted whole.
            if (container.getItem(i).is(item)) n += container.getItem(i).getCount();
        }
        return n;
    }

    private static void assertStack(ItemStack stack, Item item, int count) {
        // Compares text so that item and count are checked in one assertion.
        assertEquals(count + " " + item, stack.toString());
    }

    private String message() {
        return t.host.overlayMessage().getString();
    }

    private static OriginEntry e(Origin origin, int count) {
        return new OriginEntry(origin, count);
    }

    @Test
    void storeReturnsGridItemsToTheirOriginsAndKeepsWhatFitsNowhere() {
        // Chest slot 0 holds 10 planks and slot 1 holds 60; slots 2 to 26 are filled with stone,
        // so the chest has no spare slot.
        ChestBlockEntity chest = t.chest(Direction.NORTH,
                new ItemStack(Items.OAK_PLANKS, 10), new ItemStack(Items.OAK_PLANKS, 60));
        for (int i = 2; i < 27; i++) chest.setItem(i, new ItemStack(Items.STONE, 64));
        t.host.give(new ItemStack(Items.OAK_PLANKS, 5));
        t.host.give(new ItemStack(Items.COAL, 3));
        t.open();
        // Grid slot 0 ends up with 15 planks, 10 from the chest and then 5 from the hotbar; the
        // coal goes to grid slot 1.
        move(WINDOW_START, 0);
        move(HOTBAR_START, 0);
        move(HOTBAR_START + 1, 1);
        // Something else fills the freed chest slot: the chest now has room for 4 planks.
        chest.setItem(0, new ItemStack(Items.STONE, 64));
        press(STORE);
        // Store splits the 15 planks by origin: the player's 5 go back to the inventory, but only
        // 4 of the chest's 10 fit (slot 1 goes from 60 to 64), so 6 stay in the grid.
        assertEquals(64, chest.getItem(1).getCount());
        assertEquals(5, inv(Items.OAK_PLANKS));
        assertEquals(3, inv(Items.COAL));
        assertStack(grid(0), Items.OAK_PLANKS, 6);
        assertTrue(grid(1).isEmpty());
        assertEquals("6 items fit nowhere and stay in the grid", message());

        // What stayed is still the chest's.
        chest.setItem(0, ItemStack.EMPTY);
        press(STORE);
        // Once chest slot 0 is free, the six planks go there, and the player still has only 5.
        assertStack(chest.getItem(0), Items.OAK_PLANKS, 6);
        assertEquals(5, inv(Items.OAK_PLANKS));
        assertTrue(grid(0).isEmpty());
    }

    @Test
    void clearEmptiesTheGridIntoTheInventoryAsFarAsItFits() {
        // Chest slots hold 3 and 5 planks. The player gets 35 stacks of stone and 58 planks, so
        // all 36 slots are full and only the planks stack has room, for 6 more.
        t.chest(Direction.NORTH, new ItemStack(Items.OAK_PLANKS, 3), new ItemStack(Items.OAK_PLANKS, 5));
        for (int i = 0; i < 35; i++) t.host.give(new ItemStack(Items.STONE, 64));
        t.host.give(new ItemStack(Items.OAK_PLANKS, 58));
        t.open();
        move(WINDOW_START, 0);
        move(WINDOW_START + 1, 4);
        // Clear ignores origins and sends everything to the inventory: grid slot 0 empties first
        // (3 planks), then slot 4 gives 3 of its 5, which brings the stack to 64 and leaves 2.
        press(CLEAR);
        assertTrue(grid(0).isEmpty());
        assertStack(grid(4), Items.OAK_PLANKS, 2);
        assertEquals(64, inv(Items.OAK_PLANKS));
    }

    @Test
    void fillTakesTwoSetsInTheChosenOrderReusingTheGrid() {
        // Chest slots hold 5 coal, 4 sticks and 3 planks, and the player has 1 stick and 5 coal.
        // Before the fill, the grid holds the player's stick in slot 4 and the chest's planks in
        // slot 8.
        ChestBlockEntity chest = t.chest(Direction.NORTH, new ItemStack(Items.COAL, 5),
                new ItemStack(Items.STICK, 4), new ItemStack(Items.OAK_PLANKS, 3));
        t.host.give(new ItemStack(Items.STICK, 1));
        t.host.give(new ItemStack(Items.COAL, 5));
        t.open();
        move(HOTBAR_START, 4);
        move(WINDOW_START + 2, 8);
        button(BUTTON_ORDER_CONNECTED);
        fill(Items.COAL, Items.STICK);
        assertStack(grid(0), Items.COAL, 2);
        assertStack(grid(3), Items.STICK, 2);
        assertTrue(grid(4).isEmpty() && grid(8).isEmpty());
        // Coal from the chest before the player; one stick reused from the grid, one from the chest.
        assertEquals(3, count(chest, Items.COAL));
        assertEquals(5, inv(Items.COAL));
        assertEquals(3, count(chest, Items.STICK));
        assertEquals(0, inv(Items.STICK));
        // The planks from grid slot 8 went back to the chest, which holds 3 as before.
        assertEquals(3, count(chest, Items.OAK_PLANKS));

        // The reused stick is still the player's.
        press(STORE);
        // Store sends the 2 coal back to the chest (3 + 2) and splits the sticks by origin: one
        // goes to the chest (3 + 1) and one to the inventory.
        assertEquals(5, count(chest, Items.COAL));
        assertEquals(4, count(chest, Items.STICK));
        assertEquals(1, inv(Items.STICK));

        // Player first: the player's coal before the chest's.
        button(BUTTON_ORDER_PLAYER);
        fill(Items.COAL, Items.STICK);
        // With the player first, both coal come from the inventory: 5 − 2 = 3.
        assertEquals(3, inv(Items.COAL));
    }

    @Test
    void storeWithoutInsertingIntoSidesKeepsTheChestsItemsInTheGrid() {
        t.chest(Direction.NORTH, new ItemStack(Items.OAK_PLANKS, 2));
        t.host.give(new ItemStack(Items.COAL, 3));
        var allow = JustEnoughCraftingTablesConfig.SERVER.allowInsertIntoSides;
        boolean was = allow.get();
        // The setting is off only while the menu is built and is restored straight after, even if
        // opening fails.
        allow.set(false);
        try {
            t.open(); // the menu reads the setting when it is created
        } finally {
            allow.set(was);
        }
        move(WINDOW_START, 0);
        move(HOTBAR_START, 1);
        press(STORE);
        assertStack(grid(0), Items.OAK_PLANKS, 2);
        assertTrue(grid(1).isEmpty());
        assertEquals(3, inv(Items.COAL));
    }

    private String state(Container chest) {
        StringBuilder s = new StringBuilder();
        // Takes a snapshot of the 27 chest slots, the 36 main inventory slots and each grid slot
        // with its origin record, so a rollback must restore the bookkeeping as well as the items.
        for (int i = 0; i < 27; i++) s.append(chest.getItem(i));
        for (int i = 0; i < 36; i++) s.append(t.host.player().getInventory().getItem(i));
        for (int i = 0; i < 9; i++) s.append(grid(i)).append(t.serverMenu().gridOrigins().get(i));
        return s.toString();
    }

    @Test
    void failedFillsChangeNothingAndSayWhy() {
        ChestBlockEntity chest = t.chest(Direction.NORTH, new ItemStack(Items.COAL, 5),
                new ItemStack(Items.STICK, 5), new ItemStack(Items.OAK_PLANKS, 3));
        // With stone in chest slots 3 to 26 and 36 stacks of stone in the inventory, neither has a
        // free slot.
        for (int i = 3; i < 27; i++) chest.setItem(i, new ItemStack(Items.STONE, 64));
        for (int i = 0; i < 36; i++) t.host.give(new ItemStack(Items.STONE, 64));
        t.open();
        move(WINDOW_START + 2, 8);
        // The planks can go back neither to the chest nor to the inventory.
        chest.setItem(2, new ItemStack(Items.STONE, 64));
        String before = state(chest);
        // No diamond exists anywhere, so this fill fails on missing items.
        fill(Items.COAL, Items.DIAMOND);
        assertEquals(before, state(chest));
        assertEquals("Not enough items to fill the recipe", message());
        // Coal and sticks exist, but the planks in grid slot 8 cannot leave the grid, so this fill
        // fails on room instead.
        fill(Items.COAL, Items.STICK);
        assertEquals(before, state(chest));
        assertEquals("No room to fill the recipe", message());
    }

    @Test
    void repeatCraftRefillsUntilTheMaterialsRunOutOrTheLimit() {
        // Each craft of one plank above another yields 4 sticks, as the 8 sticks after two crafts
        // show.
        t.chest(Direction.NORTH, new ItemStack(Items.OAK_PLANKS, 1),
                new ItemStack(Items.OAK_PLANKS, 1), new ItemStack(Items.OAK_PLANKS, 3));
        t.open();
        move(WINDOW_START, 0);
        move(WINDOW_START + 1, 3);
        button(BUTTON_REPEAT_ON);
        shiftTakeResult();
        // Two crafts, then the refill finds one plank for the top and none for the bottom.
        assertEquals(8, inv(Items.STICK));
        // The first refill took 2 of chest slot 2's 3 planks, so 1 was left for the second refill.
        assertStack(grid(0), Items.OAK_PLANKS, 1);
        assertTrue(grid(3).isEmpty());

        t.host.give(new ItemStack(Items.OAK_PLANKS, 10));
        t.host.tick();
        // Picks up the 10 planks, right-clicks one into grid slot 3 under the leftover plank, then
        // puts the other 9 back in the hotbar.
        click(HOTBAR_START, 1);
        click(GRID_START + 3, 3);
        click(HOTBAR_START, 1);
        var limit = JustEnoughCraftingTablesConfig.SERVER.maxRepeatCrafts;
        int old = limit.get();
        // With a limit of 2, the first craft is refilled from the player's planks (9 − 2 = 7) and
        // the second is not refilled, so sticks reach 8 + 2 × 4 = 16.
        limit.set(2);
        try {
            shiftTakeResult();
        } finally {
            limit.set(old);
        }
        assertEquals(16, inv(Items.STICK));
        assertEquals(7, inv(Items.OAK_PLANKS));
        assertTrue(grid(0).isEmpty() && grid(3).isEmpty());
    }

    @Test
    void anEmptiedBucketStaysCreditedToTheBucketsOrigin() {
        ChestBlockEntity chest = t.chest(Direction.NORTH, new ItemStack(Items.WATER_BUCKET));
        t.host.give(new ItemStack(Items.WHEAT));
        t.open();
        move(WINDOW_START, 0);
        move(HOTBAR_START, 1);
        shiftTakeResult();
        assertEquals(2, inv(Items.SUGAR));
        // The empty bucket keeps the chest as its origin, so Store puts it back in chest slot 0
        // and not in the inventory.
        assertStack(grid(0), Items.BUCKET, 1);
        press(STORE);
        assertStack(chest.getItem(0), Items.BUCKET, 1);
        assertEquals(0, inv(Items.BUCKET));
        assertTrue(grid(0).isEmpty());
    }

    @Test
    void originListsPlansAndTransactionRollback() {
        List<OriginEntry> list = new ArrayList<>();
        // An append with the last entry's origin merges into it, a zero count changes nothing, and
        // another origin starts a new entry: NORTH 5, PLAYER 1, NORTH 2.
        GridOrigins.appendTo(list, NORTH, 2);
        GridOrigins.appendTo(list, NORTH, 3);
        GridOrigins.appendTo(list, Origin.PLAYER, 1);
        GridOrigins.appendTo(list, Origin.PLAYER, 0);
        GridOrigins.appendTo(list, NORTH, 2);
        assertEquals(List.of(e(NORTH, 5), e(Origin.PLAYER, 1), e(NORTH, 2)), list);
        // removeOldest takes 4 from the front and leaves NORTH 1, PLAYER 1, NORTH 2; removeNewest
        // then takes 3 from the back (NORTH 2 and PLAYER 1) and returns them in list order.
        assertEquals(List.of(e(NORTH, 4)), GridOrigins.removeOldest(list, 4));
        assertEquals(List.of(e(Origin.PLAYER, 1), e(NORTH, 2)), GridOrigins.removeNewest(list, 3));
        assertEquals(List.of(e(NORTH, 1)), list);

        ChestBlockEntity a = t.chest(Direction.SOUTH, new ItemStack(Items.COAL, 5));
        ChestBlockEntity b = t.chest(Direction.UP, new ItemStack(Items.COAL, 60));
        t.open();
        PlannedHandler from = new PlannedHandler(new ContainerStorage(a), NORTH);
        // Plans add up without touching the chest: once 3 of the 5 coal are planned, only 2 remain
        // to plan.
        assertEquals(3, from.planExtract(0, COAL, 3));
        assertEquals(2, from.planExtract(0, COAL, 3));
        // The counts show this storage limited to its first two slots: room for 4 in slot 0
        // (holding 60) and 64 in slot 1 make 68 = 10 + 58, and then no more.
        PlannedHandler to = new PlannedHandler(new ContainerStorage(b, 2), NORTH);
        assertEquals(10, to.planInsertStacked(COAL, 10));
        assertEquals(58, to.planInsertStacked(COAL, 64));
        assertEquals(0, to.planInsertStacked(COAL, 1));
        assertEquals(5, a.getItem(0).getCount());
        assertTrue(b.getItem(1).isEmpty());

        // Inside the transaction the extract and the inserts really change both chests; closing it
        // here undoes both, back to 5 coal and 60 coal.
        try (InventoryTransaction transaction = new InventoryTransaction(t.serverMenu())) {
            assertEquals(5, transaction.extract(from, 0, COAL, 5).get(0).getCount());
            assertEquals(List.of(), to.executeInserts());
            assertTrue(a.getItem(0).isEmpty());
            assertEquals(64, b.getItem(1).getCount());
        }
        assertStack(a.getItem(0), Items.COAL, 5);
        assertStack(b.getItem(0), Items.COAL, 60);
        assertTrue(b.getItem(1).isEmpty());
    }
}
