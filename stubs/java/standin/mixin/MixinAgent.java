// Java agent that applies the mods' mixin configs with the real Mixin weaver, in place of the loader.
package standin.mixin;

import com.google.gson.*;
import java.io.*;
import java.lang.instrument.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.*;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : configs()) Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Configs added after init belong to DEFAULT; nothing applies while the environment stays in PREINIT.
        StandInMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        // Made only now: creating it earlier would lock the environment in PREINIT.
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (loader == null || name == null || name.startsWith("org/spongepowered/")
                        || name.startsWith("org/objectweb/asm/")) return null;
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable e) {
                    // The JVM would swallow this and load the class unchanged.
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    // Every mixin config named under "mixins" in a fabric.mod.json on the class path.
    private static List<String> configs() throws IOException {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> mods = ClassLoader.getSystemResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonElement mixins = JsonParser.parseReader(reader).getAsJsonObject().get("mixins");
                if (mixins == null) continue;
                for (JsonElement entry : mixins.getAsJsonArray()) {
                    // An entry is the config's name, or an object naming it under "config".
                    configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString()
                            : entry.getAsString());
                }
            }
        }
        return configs;
    }
}
