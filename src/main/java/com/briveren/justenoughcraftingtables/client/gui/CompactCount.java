package com.briveren.justenoughcraftingtables.client.gui;

/** Counts short enough for a slot: 999, 1.2k, 12k, 123k, 1.2M ... */
public final class CompactCount {
    private static final String UNITS = "kMGTPE";

    private CompactCount() {
    }

    public static String format(long count) {
        // Negative counts are also shown in full.
        if (count < 1000) return Long.toString(count);
        long divisor = 1000;
        int unit = 0;
        // With 1234567 the loop stops at divisor 1000000 and unit 1, giving whole 1 and tenth 2,
        // so "1.2M". Long.MAX_VALUE stops at 10^18 and shows "9.2E", so the divisor never
        // overflows.
        while (count / divisor >= 1000) {
            divisor *= 1000;
            unit++;
        }
        long whole = count / divisor;
        // Rounded down, so 999999 shows 999k, never 1000k; one decimal only below 10.
        long tenth = count / (divisor / 10) % 10;
        return whole + (whole < 10 && tenth > 0 ? "." + tenth : "") + UNITS.charAt(unit);
    }
}
