package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.client.gui.SearchQuery;
import com.briveren.justenoughcraftingtables.net.SummaryPayload;

import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/** The client side of SummaryTracker: templates by id, and per side the totals and available counts. */
public final class ClientSummary {
    private final Int2ObjectOpenHashMap<ItemStack> templates = new Int2ObjectOpenHashMap<>();
    /**
     * Indexed by Direction.get3DDataValue(), 0 to 5. A side's totals and available maps always
     * hold the same ids.
     */
    private final Int2LongOpenHashMap[] totals = new Int2LongOpenHashMap[6];
    private final Int2LongOpenHashMap[] available = new Int2LongOpenHashMap[6];
    /**
     * Bit i is set when side i's summary may be incomplete. Each payload replaces the whole mask.
     */
    private int partialMask;
    /**
     * Readers compare it with an earlier value to notice any change. Only the change matters, not
     * the number.
     */
    private int revision;

    public ClientSummary() {
        for (int i = 0; i < 6; i++) {
            totals[i] = new Int2LongOpenHashMap();
            available[i] = new Int2LongOpenHashMap();
        }
    }

    /**
     * Order matters. Resets clear first, so this payload's totals survive them. Retired ids go
     * before new entries, so an id retired and re-added in the same payload keeps its new
     * template.
     */
    public void apply(SummaryPayload payload) {
        // A reset side was rebound on the server; its totals in this payload start from nothing.
        for (int i = 0; i < 6; i++) {
            if ((payload.resetMask() >> i & 1) != 0) clear(i);
        }
        // Evicted ids never get a closing total, so every side drops them here.
        for (int id : payload.retired()) {
            templates.remove(id);
            for (int i = 0; i < 6; i++) {
                totals[i].remove(id);
                available[i].remove(id);
            }
        }
        for (var entry : payload.entries()) templates.put(entry.id(), entry.template());
        for (var total : payload.totals()) {
            // A total of zero or less means the id has left the side, so both maps drop it rather
            // than store 0.
            if (total.total() > 0) {
                totals[total.side()].put(total.id(), total.total());
                available[total.side()].put(total.id(), total.available());
            } else {
                totals[total.side()].remove(total.id());
                available[total.side()].remove(total.id());
            }
        }
        partialMask = payload.partialMask();
        revision++;
    }

    public void clearSide(Direction side) {
        int i = side.get3DDataValue();
        // Only a real change bumps the revision, which makes the screen rebuild a filtered view.
        if (!totals[i].isEmpty()) {
            clear(i);
            revision++;
        }
    }

    private void clear(int side) {
        totals[side].clear();
        available[side].clear();
    }

    public int revision() {
        return revision;
    }

    /**
     * Scans every id on the side and compares templates; an id with no template is compared as
     * EMPTY. Gives 0 when nothing matches.
     */
    public long total(Direction side, ItemStack stack) {
        for (var entry : totals[side.get3DDataValue()].int2LongEntrySet()) {
            if (ItemStack.isSameItemSameComponents(template(entry.getIntKey()), stack)) return entry.getLongValue();
        }
        return 0;
    }

    /** Extractable count per id on a side. */
    public Int2LongMap available(Direction side) {
        return available[side.get3DDataValue()];
    }

    public ItemStack template(int id) {
        return templates.getOrDefault(id, ItemStack.EMPTY);
    }

    public long sideTotal(Direction side, IntSet ids) {
        var sideTotals = totals[side.get3DDataValue()];
        long sum = 0;
        // Ids missing from the side add 0, the map's default return value.
        for (IntIterator it = ids.iterator(); it.hasNext(); ) sum += sideTotals.get(it.nextInt());
        return sum;
    }

    /** The side's summary may miss items: its scan is unfinished or some stacks got no id. */
    public boolean partial(Direction side) {
        return (partialMask >> side.get3DDataValue() & 1) != 0;
    }

    /** The ids whose template the query matches. */
    public IntSet matching(SearchQuery query) {
        var ids = new IntOpenHashSet();
        templates.forEach((id, template) -> {
            if (query.test(template)) ids.add((int) id);
        });
        return ids;
    }
}
