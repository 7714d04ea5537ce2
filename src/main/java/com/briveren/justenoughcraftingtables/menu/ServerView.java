package com.briveren.justenoughcraftingtables.menu;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** Server state of the window: the shown side, its page and first position, and the filtered slots. */
public final class ServerView {
    private final int pageSize;
    private @Nullable Direction side;
    private boolean valid;
    private int page;
    private int first;
    /** Matching slot indexes while filtered, else null. */
    private int @Nullable [] indexes;

    public ServerView(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Shows a side; the view is valid only with a side. */
    public void bind(@Nullable Direction side) {
        this.side = side;
        this.valid = side != null;
    }

    /** Keeps the side, so callers can still see which one was dropped. */
    public void invalidate() {
        valid = false;
    }

    public @Nullable Direction side() {
        return side;
    }

    public boolean valid() {
        return valid;
    }

    public int page() {
        return page;
    }

    public int first() {
        return first;
    }

    public boolean filtered() {
        return indexes != null;
    }

    public void setFiltered(int[] indexes) {
        this.indexes = indexes;
    }

    public void setUnfiltered() {
        indexes = null;
    }

    /** The filtered count, or the raw length when unfiltered. */
    public int length(int rawLength) {
        return indexes != null ? indexes.length : rawLength;
    }

    public void setPosition(int slots, int page, int first) {
        int length = length(slots);
        // Clamped to 0 to pages-1. With no pages the upper bound is -1, and the max turns it into
        // 0.
        this.page = Math.max(0, Math.min(pages(length, pageSize) - 1, page));
        this.first = clampFirst(first, pageLength(length, pageSize, this.page));
    }

    /** The storage slot shown at a window position, or -1. */
    public int realIndex(int position, int slots) {
        int length = length(slots);
        // Positions past the page's end show nothing.
        if (position < 0 || position >= 54 || first + position >= pageLength(length, pageSize, page)) return -1;
        // Example: page size 60, page 1, first 6, position 2 gives index 68, into the slots or the
        // filtered list.
        int index = page * pageSize + first + position;
        if (indexes != null) index = indexes[index];
        // A slot past the storage's current size shows nothing.
        return index < slots ? index : -1;
    }

    public static int pages(int length, int pageSize) {
        // Rounds up. Example: 100 slots at 64 per page make 2 pages.
        return length <= 0 ? 0 : (length + pageSize - 1) / pageSize;
    }

    public static int pageLength(int length, int pageSize, int page) {
        // The long keeps page * pageSize from overflowing int.
        long rest = length - (long) page * pageSize;
        return (int) Math.max(0, Math.min(pageSize, rest));
    }

    /** Rows beyond the nine shown, as a slot count. */
    public static int maxFirst(int pageLength) {
        // Example: 64 slots make 11 rows, 2 beyond the nine shown, so 12.
        return Math.max(0, (pageLength + 5) / 6 - 9) * 6;
    }

    public static int clampFirst(int first, int pageLength) {
        // Rounds down to a whole row, then into 0 to maxFirst. Example: 17 on a 64-slot page gives
        // 12.
        return Math.max(0, Math.min(maxFirst(pageLength), first / 6 * 6));
    }
}
