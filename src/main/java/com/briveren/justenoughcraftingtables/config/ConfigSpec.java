/*
 * Collects typed options, each with a default, a parser and an acceptance check, in the order they
 * are defined, and stores them as key=value lines in a file in the loader's config directory.
 * Options must be defined before load, because load and save touch only entries already defined.
 * When the file is missing, load resets every value and writes the defaults; otherwise it reads
 * each key and falls back to the default on anything it cannot use. set changes only memory, and
 * save or Value.save writes every value of the spec at once.
 */
package com.briveren.justenoughcraftingtables.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;

import net.fabricmc.loader.api.FabricLoader;

import org.jspecify.annotations.Nullable;

/** Options under dotted keys, kept in a plain properties file in the loader's config directory. */
public final class ConfigSpec {
    private final String fileName;
    // Insertion order is the order the config screen shows.
    private final Map<String, Value<?>> entries = new LinkedHashMap<>();

    public ConfigSpec(String fileName) {
        this.fileName = fileName;
    }

    public Map<String, Value<?>> entries() {
        return Collections.unmodifiableMap(entries);
    }

    /**
     * Matching is exact and case-sensitive after trimming, so "TRUE" parses to null and the option
     * keeps its default.
     */
    public Value<Boolean> define(String key, boolean defaultValue) {
        // Only "true" and "false" parse; anything else keeps the default.
        return add(key, defaultValue, s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null, v -> true);
    }

    /**
     * A non-number throws NumberFormatException, which read catches. A number outside the range
     * parses but is rejected: with min 54, "30" falls back to the default.
     */
    public Value<Integer> defineInRange(String key, int defaultValue, int min, int max) {
        return add(key, defaultValue, Integer::valueOf, v -> v >= min && v <= max);
    }

    public <E extends Enum<E>> Value<E> defineEnum(String key, E defaultValue) {
        // Names must match the constant exactly, so "right" for RIGHT throws
        // IllegalArgumentException, which read catches, and the default stays.
        return add(key, defaultValue, s -> Enum.valueOf(defaultValue.getDeclaringClass(), s), v -> true);
    }

    private <T> Value<T> add(String key, T defaultValue, Function<String, T> parser, Predicate<T> range) {
        Value<T> value = new Value<>(key, defaultValue, parser, range);
        // Defining a key twice replaces the stored Value but keeps the key's first position, and
        // the earlier Value object is no longer loaded or saved.
        entries.put(key, value);
        return value;
    }

    private Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(fileName);
    }

    /** Reads the file, or writes the defaults when there is none. */
    public void load() {
        Path file = file();
        if (!Files.exists(file)) {
            for (Value<?> value : entries.values()) value.reset();
            save();
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        } catch (IOException e) {
            // A read failure is rethrown unchecked before any value is read, so every value keeps
            // what it held before the call.
            throw new UncheckedIOException(e);
        }
        for (Value<?> value : entries.values()) value.read(properties.getProperty(value.key));
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        // Values are written with toString, so enums are written by name and booleans as true or
        // false, which the parsers read back.
        entries.forEach((key, value) -> lines.add(key + "=" + value.get()));
        try {
            // The config directory is created if missing, so the first save on a fresh install
            // succeeds.
            Files.createDirectories(file().getParent());
            Files.write(file(), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final class Value<T> {
        private final String key;
        private final T defaultValue;
        private final Function<String, T> parser;
        private final Predicate<T> range;
        private T value;

        private Value(String key, T defaultValue, Function<String, T> parser, Predicate<T> range) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.range = range;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Writes the whole spec, this value included. */
        public void save() {
            ConfigSpec.this.save();
        }

        /**
         * set does not call this, so callers that take user input should check accepts before set.
         */
        public boolean accepts(T value) {
            return range.test(value);
        }

        private void reset() {
            value = defaultValue;
        }

        // A missing, unparsable or unaccepted value falls back to the default.
        private void read(@Nullable String text) {
            // Reset first, so a key removed from the file between loads falls back to the default
            // instead of keeping the last value.
            reset();
            if (text == null) return;
            try {
                T parsed = parser.apply(text.trim());
                if (parsed != null && accepts(parsed)) value = parsed;
            } catch (IllegalArgumentException e) {
                // keeps the default
            }
        }
    }
}
