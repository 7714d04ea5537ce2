package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.net.ViewPayload;

import org.jspecify.annotations.Nullable;

/**
 * Pacing state for view requests, kept apart from the menu.
 */
final class ViewRequests {
    /** A queued request with its id and version. */
    record Pending(int id, int version, ViewPayload.Request request) {
    }

    /** The request waiting to be sent. */
    @Nullable
    private Pending pending;
    /** Tick of the last request sent, and of the last rebuilding one. */
    private long lastRequestTick = Long.MIN_VALUE;
    /**
     * Both start at the minimum so the first request, and the first rebuild, are ready at once.
     */
    private long lastRebuildTick = Long.MIN_VALUE;

    /**
     * Whether a request may be sent now: at most one per tick, and a rebuild
     * only once the interval has passed since the last rebuild.
     */
    boolean ready(long gameTime, boolean rebuild, int interval) {
        // With the start value at the minimum, the sum only overflows to a negative number, which
        // still lets the first rebuild through.
        return gameTime != lastRequestTick && (!rebuild || gameTime >= lastRebuildTick + interval);
    }

    /**
     * Replaces the pending request, carrying forward any queued rebuild so a
     * later navigation cannot cancel a pending filter.
     */
    void offer(int id, int version, ViewPayload.Request request) {
        // The rebuild flag is sticky until sent; the newer request's position and filter still
        // win.
        if (pending != null && pending.request().rebuild() && !request.rebuild()) {
            request = new ViewPayload.Request(request.side(), request.page(), request.first(),
                    request.filter(), true);
        }
        pending = new Pending(id, version, request);
    }

    /** The pending request, if any. */
    @Nullable
    Pending pending() {
        return pending;
    }

    /** Drops the pending request. */
    void clear() {
        pending = null;
    }

    /** Marks a request as sent this {@code gameTime}, rate-limiting rebuilds. */
    void applied(long gameTime, boolean rebuild) {
        lastRequestTick = gameTime;
        if (rebuild) {
            lastRebuildTick = gameTime;
        }
    }
}
