// Stand-in for Minecraft's Language: en_us of the game and the loaded mods.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.loader.api.FabricLoader;
import org.jspecify.annotations.Nullable;

public final class Language {
    private static @Nullable Language instance;
    private final Map<String, String> entries = new HashMap<>();

    /**
     * This stub always loads en_us from the classpath, on the first call; Minecraft's Language
     * follows the chosen language and resource packs.
     */
    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load("minecraft");
            FabricLoader.getInstance().getAllModIds().forEach(instance::load);
        }
        return instance;
    }

    private void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
