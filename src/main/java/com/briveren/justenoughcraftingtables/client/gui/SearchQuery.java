/*
 * Splits search text into lowercase words and accepts an item when each word occurs somewhere in
 * its lowercased hover name. Word order does not matter, and partial words match.
 */
package com.briveren.justenoughcraftingtables.client.gui;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/** Case-insensitive words that must all occur in an item's display name. */
public final class SearchQuery implements Predicate<ItemStack> {
    private final String[] words;

    private SearchQuery(String[] words) {
        this.words = words;
    }

    public static SearchQuery parse(String text) {
        String trimmed = text.trim().toLowerCase(Locale.ROOT);
        // Blank text gives no words, so test accepts every stack. " Oak  LOG " gives "oak" and
        // "log", which match both "Oak Log" and "Stripped Oak Log".
        return new SearchQuery(trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+"));
    }

    @Override
    public boolean test(ItemStack stack) {
        String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!name.contains(word)) return false;
        }
        return true;
    }
}
