// Stand-in for Minecraft's Util: a clock the harness advances.
package net.minecraft.util;

public final class Util {
    private static long millis;

    public static long getMillis() { return millis; }
    public static void advanceMillis(long amount) { millis += amount; }
}
