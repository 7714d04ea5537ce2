/*
 * Collects fragments in offset order into one filter. It restarts on each offset-0 fragment and
 * throws everything away on any invalid or mismatched fragment. It returns null until the received
 * length reaches the total.
 */
package com.briveren.justenoughcraftingtables.net;

import java.util.Arrays;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Validates and assembles one in-order filter. Each fragment repeats the full header, and
 * sequential fragments must match the first one before the combined result is returned.
 */
public final class ViewRequestAssembler {
	private ViewPayload first;
	private int[] ids;
	private int received;
	private int total;

	public void clear() {
		first = null;
		ids = null;
		received = total = 0;
	}

	@Nullable
	public ViewPayload accept(ViewFragmentPayload fragment) {
		ViewPayload view = fragment.view();
		if (!fragment.valid()) {
			clear();
			return null;
		}
		int[] part = view.request().filter().orElseThrow();
		if (fragment.offset() == 0) {
			// An offset-0 fragment always starts a fresh request and drops any partial one. ids at
			// first holds just this slice.
			clear();
			first = view;
			total = fragment.total();
			ids = new int[part.length];
		}
		// Offsets must arrive in sequence, and every header field must match the first fragment.
		if (first == null || total != fragment.total() || received != fragment.offset()
				|| first.containerId() != view.containerId() || first.requestId() != view.requestId()
				|| first.sidesVersion() != view.sidesVersion()
				|| !first.request().side().equals(view.request().side())
				|| first.request().page() != view.request().page()
				|| first.request().first() != view.request().first()
				|| first.request().rebuild() != view.request().rebuild()) {
			clear();
			return null;
		}
		// Growth is capped at total, which valid() bounds.
		if (received + part.length > ids.length)
			ids = Arrays.copyOf(ids, Math.min(total, Math.max(ids.length << 1, received + part.length)));
		// For a total of 10000 the array grows from 4096 to 8192 and then to 10000, so it always
		// has room for this slice.
		System.arraycopy(part, 0, ids, received, part.length);
		received += part.length;
		if (received != total)
			return null;
		ViewPayload.Request request = first.request();
		ViewPayload complete = new ViewPayload(first.containerId(), first.requestId(), first.sidesVersion(),
				new ViewPayload.Request(request.side(), request.page(), request.first(),
						Optional.of(ids), request.rebuild()));
		// Clearing drops the assembler's reference to ids, so later fragments cannot overwrite the
		// returned filter.
		clear();
		return complete;
	}
}
