// Stand-in for Fabric Loader: the classpath's fabric.mod.json files and their entry points.
package net.fabricmc.loader.api;

import com.google.gson.*;
import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private final Set<String> loaded;
    private Path configDir;

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    mods.put(mod.get("id").getAsString(), mod);
                }
            }
            // The config folder is a fresh temporary directory here, not the game's config folder.
            configDir = Files.createTempDirectory("standin-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loaded = new HashSet<>(mods.keySet());
    }

    public static FabricLoader getInstance() { return INSTANCE; }
    public boolean isModLoaded(String id) { return loaded.contains(id); }

    // Lets tests pretend another mod is present (si).
    public void setModLoaded(String id, boolean present) {
        if (present) loaded.add(id);
        else loaded.remove(id);
    }

    // The ids of the mods found on the classpath.
    public Collection<String> getAllModIds() { return Collections.unmodifiableSet(mods.keySet()); }
    public Path getConfigDir() { return configDir; }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : mods.values()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                try {
                    // Only class names with no-argument constructors work here; Fabric Loader also
                    // accepts Class::member references and language adapters.
                    out.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entry point " + name, e);
                }
            }
        }
        return out;
    }
}
