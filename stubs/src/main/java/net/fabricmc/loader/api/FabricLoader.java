// Stand-in for Fabric Loader's FabricLoader (see README): reads every fabric.mod.json on the class path
// and hands out the mods' ids, mixin configs and entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    this.mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public List<String> getModIds() {
        return this.mods.stream().map(mod -> mod.get("id").getAsString()).toList();
    }

    public List<String> getMixinConfigs() {
        return this.values(mod -> mod.getAsJsonArray("mixins"));
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        // Each entrypoint entry is taken as a plain class name and built with its no-argument
        // constructor; Fabric Loader also accepts objects naming a language adapter and
        // Class::member references, which fail here.
        for (String className : this.values(mod -> mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints").getAsJsonArray(key) : null)) {
            try {
                entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + className, e);
            }
        }
        return entrypoints;
    }

    private List<String> values(Function<JsonObject, Iterable<JsonElement>> field) {
        List<String> values = new ArrayList<>();
        for (JsonObject mod : this.mods) {
            Iterable<JsonElement> array = field.apply(mod);
            if (array != null) {
                array.forEach(value -> values.add(value.getAsString()));
            }
        }
        return values;
    }
}
