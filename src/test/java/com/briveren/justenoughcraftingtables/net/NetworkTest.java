/*
 * Exercises the storage-view protocol between a station's client and server menus: paged window
 * requests, filters split into fragments, the summary table of item ids and totals, the counts
 * offered to a recipe viewer, fill clamping, codec round trips and the pacing of requests.
 * Requests go out through ModNetwork or ClientNetwork. Ticks of the host then let the server
 * answer and the client apply the reply. Any config value a case changes is restored in a finally
 * block. Codec checks compare decoded values with a reflective deep equality, because a record's
 * own equals compares its int array components by reference.
 */
package com.briveren.justenoughcraftingtables.net;

import static net.minecraft.core.Direction.*;
import static org.junit.jupiter.api.Assertions.*;

import com.briveren.justenoughcraftingtables.TestStation;
import com.briveren.justenoughcraftingtables.TestStorage;
import com.briveren.justenoughcraftingtables.client.gui.SearchQuery;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;
import com.briveren.justenoughcraftingtables.menu.SideEntry;
import com.briveren.justenoughcraftingtables.menu.StationMenu;
import com.briveren.justenoughcraftingtables.platform.ClientNetwork;

import io.netty.buffer.Unpooled;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.lang.reflect.RecordComponent;
import java.util.*;
import java.util.function.IntFunction;
import java.util.stream.*;

import net.minecraft.core.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.*;

import org.junit.jupiter.api.Test;

class NetworkTest {
    /** An item that stacks to 99, more than a fill may put in a slot. */
    private static final Identifier PEBBLE_ID = Identifier.fromNamespaceAndPath("test", "net_pebble");
    /**
     * The item is registered in a static initializer, so it exists as soon as the class loads,
     * before any case runs.
     */
    private static final Item PEBBLE = Registry.register(BuiltInRegistries.ITEM, PEBBLE_ID,
            new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, PEBBLE_ID)).stacksTo(99)));
    /**
     * Adapts ModNetwork's send to the menu's sender type, so requestView goes out as a real client
     * packet.
     */
    private static final StationMenu.PayloadSender SEND = ModNetwork::sendToServer;

    /** A 300-slot storage north of the station; slot i holds i % 64 + 1 stone. */
    private static TestStorage storage(TestStation t) {
        TestStorage storage = t.storage(NORTH, 300);
        // Counts 1 to 64 repeat every 64 slots, so a shown count gives the slot index modulo 64:
        // slot 150 holds 150 % 64 + 1 = 23.
        for (int i = 0; i < 300; i++) storage.setItem(i, new ItemStack(Items.STONE, i % 64 + 1));
        return storage;
    }

    private static int count(StationMenu menu, int position) {
        return menu.windowSlot(position).getItem().getCount();
    }

    /** What the client's window shows, active positions only. */
    private static List<ItemStack> shown(StationMenu menu) {
        // Positions 0 to 53 make up the window; empty positions are dropped, so the list size is
        // the number of items shown.
        return IntStream.range(0, 54).mapToObj(p -> menu.windowSlot(p).getItem()).filter(s -> !s.isEmpty()).toList();
    }

    private static int id(StationMenu menu, String name) {
        // Takes the first id the client summary matches for the search text; with no match, the
        // iterator throws.
        return menu.clientSummary().matching(SearchQuery.parse(name)).iterator().nextInt();
    }

    @Test
    void browseAnswersLaterPagesAndResendsUnderNewSides() {
        var pageSize = JustEnoughCraftingTablesConfig.SERVER.pageSize;
        int old = pageSize.get();
        var t = new TestStation();
        // Set after the server start, which loads the server config.
        pageSize.set(120);
        try {
            storage(t);
            t.open();
            var menu = t.clientMenu();
            var window = menu.clientWindow();
            menu.requestView(NORTH, 1, 30, null, false, SEND);
            t.host.tick();
            // Page 1 scrolled five rows: slots 150..203.
            assertEquals(List.of(1, 30, 150 % 64 + 1, 203 % 64 + 1),
                    List.of(window.page(), window.first(), count(menu, 0), count(menu, 53)));
            // The reply has been applied, so the window is no longer waiting on a request.
            assertFalse(window.pending());
            // A chest placed above bumps the server's sides version before the next request reaches it.
            t.chest(UP);
            t.host.server().tickServer();
            menu.requestView(NORTH, 2, 0, null, false, SEND);
            t.host.tick();
            // One tick is not enough here: the window still waits, and the page 2 answer arrives
            // only on the next tick.
            assertTrue(window.pending());
            t.host.tick();
            // Page 2 covers slots 240 to 293, that is 2 × 120 and 53 positions further.
            assertEquals(List.of(2, 240 % 64 + 1, 293 % 64 + 1), List.of(window.page(), count(menu, 0), count(menu, 53)));
            assertFalse(window.pending());
        } finally {
            pageSize.set(old);
        }
    }

    @Test
    void searchFiltersTravelAsFragmentsAndBadFragmentsReset() {
        var t = new TestStation();
        var storage = storage(t);
        for (int slot : new int[] {7, 100, 299}) storage.setItem(slot, new ItemStack(Items.DIAMOND, 2));
        t.open();
        t.host.tick(10);
        var menu = t.clientMenu();
        var window = menu.clientWindow();
        // Builds 8999 filler ids from 10 000 up, with stone's own id last, which is long enough
        // for the request to split into at least three fragments.
        int[] stone = IntStream.range(0, 9000).map(i -> i < 8999 ? 10_000 + i : id(menu, "stone")).toArray();
        // Splits page 0 or page 1 of the same filtered request, so fragments of the two splits
        // belong to different requests.
        IntFunction<List<ViewFragmentPayload>> split = page -> ViewFragmentPayload.split(new ViewPayload(menu.containerId,
                50, menu.sidesVersion(), new ViewPayload.Request(Optional.of(NORTH), page, 0, Optional.of(stone), true)));
        var f = split.apply(0);
        var other = split.apply(1);
        // The revision is read before the stray fragments go out; an unchanged value afterwards
        // shows that no assembled request was answered.
        int revision = window.revision();
        // Out of order, repeated, another header: each resets, so the fragments after it complete nothing.
        Stream.of(f.get(0), f.get(2), f.get(1), f.get(2), f.get(0), f.get(1), f.get(1), f.get(2),
                f.get(0), other.get(1), f.get(1), f.get(2)).forEach(ClientNetwork::sendToServer);
        t.host.tick(6);
        assertEquals(revision, window.revision());

        // Builds 5000 ids with diamond's own id last to replace the stone filter.
        int[] diamond = IntStream.range(0, 5000).map(i -> i < 4999 ? 20_000 + i : id(menu, "diamond")).toArray();
        // The request's own first fragment restarts the assembler and drops the stray one; sent whole,
        // it would leave the stray stone filter to be completed by the rest.
        ClientNetwork.sendToServer(f.get(0));
        menu.requestView(NORTH, 0, 0, diamond, true, SEND);
        f.subList(1, 3).forEach(ClientNetwork::sendToServer);
        t.host.tick(6);
        var seen = shown(menu);
        // Only the diamonds at slots 7, 100 and 299 are shown, so the diamond filter was used and
        // not the stray stone fragments.
        assertEquals(3, seen.size());
        assertTrue(seen.stream().allMatch(s -> s.is(Items.DIAMOND)), seen::toString);
        assertFalse(window.pending());
    }

    @Test
    void summariesFollowStoragesAndRetireEvictedIds() {
        var max = JustEnoughCraftingTablesConfig.SERVER.maxSummaryEntries;
        int old = max.get();
        var stone = new ItemStack(Items.STONE);
        var t = new TestStation();
        // North holds 10 stone and south holds 3 stone and 4 dirt, so the table starts with two
        // entries, stone and dirt.
        var north = t.chest(NORTH, new ItemStack(Items.STONE, 10));
        var south = t.chest(SOUTH, new ItemStack(Items.STONE, 3), new ItemStack(Items.DIRT, 4));
        t.open();
        t.host.tick(10);
        var menu = t.clientMenu();
        var summary = menu.clientSummary();
        assertEquals(List.of(10L, 3L, 4L), List.of(summary.total(NORTH, stone),
                summary.total(SOUTH, stone), summary.total(SOUTH, new ItemStack(Items.DIRT))));
        int dirt = id(menu, "dirt");
        // A limit of 2 leaves no free entry while both stone and dirt are present.
        max.set(2);
        try {
            north.setItem(1, new ItemStack(Items.STONE, 7));
            // The table is full: diamond gets no id, and the side is partial, until dirt leaves and is evicted.
            south.setItem(2, new ItemStack(Items.DIAMOND));
            t.host.tick(10);
            // The added 7 stone need no new id: 10 + 7 = 17.
            assertEquals(17L, summary.total(NORTH, stone));
            assertEquals(0L, summary.total(SOUTH, new ItemStack(Items.DIAMOND)));
            assertTrue(summary.partial(SOUTH));
            // Removing the dirt lets its entry be evicted, so diamond gets an id and south is
            // complete again.
            south.setItem(1, ItemStack.EMPTY);
            t.host.tick(10);
            assertEquals(1L, summary.total(SOUTH, new ItemStack(Items.DIAMOND)));
            assertFalse(summary.partial(SOUTH));
            // The evicted dirt id is retired everywhere: it has no template, no total and no entry
            // among the available items.
            assertTrue(summary.template(dirt).isEmpty());
            assertEquals(0L, summary.sideTotal(SOUTH, IntSet.of(dirt)));
            assertFalse(summary.available(SOUTH).containsKey(dirt));
        } finally {
            max.set(old);
        }
    }

    private static Map<Item, Integer> totals(List<ItemStack> stacks) {
        // Groups by item and sums counts, so the check does not depend on how the menu splits
        // amounts into stacks.
        return stacks.stream().collect(Collectors.groupingBy(ItemStack::getItem, Collectors.summingInt(ItemStack::getCount)));
    }

    @Test
    void recipeViewerCountsGridInventoryAndShownStorages() {
        var t = new TestStation();
        t.host.give(new ItemStack(Items.STONE, 7));
        t.chest(NORTH, new ItemStack(Items.STONE, 10));
        t.chest(SOUTH, new ItemStack(Items.STONE, 20), new ItemStack(Items.DIRT, 3));
        t.open();
        // Right click takes half (4) of the hotbar's 7 stone; the rest stays in the inventory.
        t.host.clickSlot(StationMenu.HOTBAR_START, 3);
        t.host.clickSlot(StationMenu.GRID_START, 1);
        t.host.tick(10);
        var menu = t.clientMenu();
        var stone = new ItemStack(Items.STONE);
        // 4 stone in the grid, 3 left in the inventory, 10 north and 20 south make 37.
        assertEquals(37, menu.availableCount(stone));
        assertEquals(Map.of(Items.STONE, 37, Items.DIRT, 3), totals(menu.availableStacks()));
        // The button id is the hide base plus the side's 3D data value, which is 3 for south.
        t.host.client().gameMode.handleInventoryButtonClick(menu.containerId,
                StationMenu.BUTTON_HIDE_FIRST + SOUTH.get3DDataValue());
        t.host.tick(2);
        // With south hidden, its 20 stone and 3 dirt drop out: 4 + 3 + 10 = 17.
        assertEquals(17, menu.availableCount(stone));
        assertEquals(0, menu.availableCount(new ItemStack(Items.DIRT)));
        assertEquals(Map.of(Items.STONE, 17), totals(menu.availableStacks()));
    }

    @Test
    void fillClampsSetsAndReducesTemplates() {
        var t = new TestStation();
        var pebbles = new ItemStack(PEBBLE, 99);
        // Three stacks of 99 put 297 pebbles in the chest.
        var chest = t.chest(NORTH, pebbles, pebbles, pebbles);
        t.open();
        var menu = t.clientMenu();
        var template = new ItemStack(PEBBLE, 5);
        ModNetwork.sendToServer(new FillRecipePayload(menu.containerId, List.of(template, template), 100));
        t.host.tick(2);
        // 100 sets would fit a 99-stack; clamped to 64, one item per template and set.
        assertEquals(List.of(64, 64, 0), IntStream.range(StationMenu.GRID_START, StationMenu.GRID_START + 3)
                .mapToObj(i -> menu.getSlot(i).getItem().getCount()).toList());
        // Two grid slots of 64 took 128 pebbles from the chest.
        assertEquals(297 - 128, IntStream.range(0, 27).map(i -> chest.getItem(i).getCount()).sum());
    }

    @Test
    void codecsRoundTripEmptyAndFullFields() {
        var named = new ItemStack(Items.STONE, 3);
        // The custom name gives the stack a component, so the round trip must carry components as
        // well as item and count.
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Tom"));
        // 5000 filter ids make the payload large enough for split to yield a second fragment,
        // which get(1) below needs.
        var full = new ViewPayload(3, 9, 2, new ViewPayload.Request(Optional.of(EAST), 2, 12,
                Optional.of(IntStream.range(0, 5000).toArray()), true));
        roundTrip(ViewPayload.STREAM_CODEC, full);
        roundTrip(ViewPayload.STREAM_CODEC, new ViewPayload(3, 9, 2,
                new ViewPayload.Request(Optional.empty(), 0, 0, Optional.empty(), false)));
        ViewFragmentPayload.split(full).forEach(fragment -> roundTrip(ViewFragmentPayload.STREAM_CODEC, fragment));
        roundTrip(SidesPayload.STREAM_CODEC, new SidesPayload(3, 4, List.of(), Optional.empty(), false));
        roundTrip(SidesPayload.STREAM_CODEC, new SidesPayload(3, 4,
                List.of(new SideEntry(UP, Component.literal("Box"), 300, true)), Optional.of(UP), true));
        roundTrip(ViewStatePayload.STREAM_CODEC, new ViewStatePayload(3, 0,
                new ViewStatePayload.Info(Optional.empty(), 0, 0, 0, 0, false), new int[0], List.of()));
        roundTrip(ViewStatePayload.STREAM_CODEC, new ViewStatePayload(3, 9,
                new ViewStatePayload.Info(Optional.of(DOWN), 300, 2, 1, 6, true), new int[] {-1, 299},
                List.of(ItemStack.EMPTY, named)));
        roundTrip(SummaryPayload.STREAM_CODEC, new SummaryPayload(3, List.of(), List.of(), 0, 0, new int[0]));
        // 1L << 40 is beyond the int range, so this total only survives if it is written as a
        // long.
        roundTrip(SummaryPayload.STREAM_CODEC, new SummaryPayload(3, List.of(new SummaryPayload.NewEntry(4, named)),
                List.of(new SummaryPayload.Total(4, 5, 1L << 40, 64)), 0b100001, 0b10, new int[] {1, 2}));
        roundTrip(FillRecipePayload.STREAM_CODEC, new FillRecipePayload(3, List.of(), 0));
        roundTrip(FillRecipePayload.STREAM_CODEC, new FillRecipePayload(3, List.of(ItemStack.EMPTY, named), 64));
        // A fragment off a chunk boundary is refused while decoding.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ViewFragmentPayload.STREAM_CODEC.encode(buffer,
                new ViewFragmentPayload(ViewFragmentPayload.split(full).get(1).view(), 100, 5000));
        assertThrows(IllegalArgumentException.class, () -> ViewFragmentPayload.STREAM_CODEC.decode(buffer));
    }

    private static <T> void roundTrip(PacketCodec<T> codec, T value) {
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, value);
        T back = codec.decode(buffer);
        // No bytes may be left over, so the decoder must read exactly what the encoder wrote.
        assertEquals(0, buffer.readableBytes());
        assertTrue(same(value, back), () -> value + " came back as " + back);
    }

    /** Deep equality over records, lists, optionals, int arrays and stacks (count and name). */
    private static boolean same(Object a, Object b) {
        // ItemStack.matches compares item, count and components.
        if (a instanceof ItemStack x) return b instanceof ItemStack y && ItemStack.matches(x, y);
        if (a instanceof int[] x) return b instanceof int[] y && Arrays.equals(x, y);
        // An empty Optional unwraps to null, so two empty ones end up equal through
        // Objects.equals.
        if (a instanceof Optional<?> x) return b instanceof Optional<?> y && same(x.orElse(null), y.orElse(null));
        if (a instanceof List<?> x) return b instanceof List<?> y && x.size() == y.size()
                && IntStream.range(0, x.size()).allMatch(i -> same(x.get(i), y.get(i)));
        // Records must be of the same class and agree on every component, each read through its
        // accessor.
        if (a instanceof Record) return b != null && a.getClass() == b.getClass()
                && Arrays.stream(a.getClass().getRecordComponents()).allMatch(c -> same(get(c, a), get(c, b)));
        return Objects.equals(a, b);
    }

    private static Object get(RecordComponent component, Object record) {
        try {
            return component.getAccessor().invoke(record);
        } catch (ReflectiveOperationException e) {
            // Turns a reflection failure into an assertion failure, so the comparison needs no
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    void requestPacing() {
        var t = new TestStation();
        var storage = storage(t);
        storage.setItem(0, new ItemStack(Items.DIAMOND));
        storage.setItem(100, new ItemStack(Items.DIAMOND));
        t.open();
        t.host.tick(10);
        var menu = t.clientMenu();
        var window = menu.clientWindow();
        // One request a tick: the second waits for the next.
        menu.requestView(NORTH, 0, 6, null, false, SEND);
        menu.requestView(NORTH, 0, 12, null, false, SEND);
        // Processing the incoming packets right away shows that the server took only the first
        // request this tick: its window starts at 6.
        t.host.player().connection.processIncoming();
        assertEquals(6, t.serverMenu().windowIndex(0));
        t.host.tick();
        // On the next tick, the held request for 12 is served.
        assertEquals(12, window.first());
        assertFalse(window.pending());

        int[] filter = {id(menu, "diamond")};
        menu.requestView(NORTH, 0, 0, filter, true, SEND);
        t.host.tick();
        // The diamonds at slots 0 and 100 match the filter.
        assertEquals(2, shown(menu).size());
        storage.setItem(200, new ItemStack(Items.DIAMOND));
        // A rebuild right after another waits out the interval; later paging keeps it a rebuild.
        menu.requestView(NORTH, 0, 0, filter, true, SEND);
        menu.requestView(NORTH, 0, 0, filter, false, SEND);
        // One tick short of the configured interval, the rebuild is still held back.
        t.host.tick(JustEnoughCraftingTablesConfig.SERVER.minTicksBetweenViewRebuilds.get() - 1);
        assertTrue(window.pending());
        t.host.tick();
        assertFalse(window.pending());
        // The diamond added at slot 200 is shown, so the paging request sent last was still
        // answered as a rebuild.
        assertEquals(3, shown(menu).size());
    }
}
