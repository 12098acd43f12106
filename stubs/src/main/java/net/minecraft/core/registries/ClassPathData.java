// Stand-in helper for Minecraft's data pack and resource pack loading (not the game's code; the game has no such class): reads data/<ns>/<kind>/**.json and assets/<ns>/<path> from the class path.
package net.minecraft.core.registries;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Every class path root (directories and jars, from java.class.path and the context class
 * loader) is searched for {@code data/<namespace>/<kind>/<path>.json}. The id of a file is
 * {@code <namespace>:<path>}; when two roots hold the same id the first one wins.
 * Advancements: {@code ClassPathData.read("advancement")} gives id to JSON.
 * Recipes: {@code read("recipe")}. Tags: {@link #tag(ResourceKey, ResourceLocation)}.
 * Assets (models, GeckoLib files, textures) are looked up one at a time: {@link #asset(ResourceLocation)}.
 */
public final class ClassPathData {
    /** A DynamicOps over Gson trees, so codecs can read the JSON files. */
    public static final DynamicOps<JsonElement> JSON_OPS = new JsonOps();

    private static final Map<String, Map<ResourceLocation, JsonElement>> BY_KIND = new HashMap<>();
    private static final Map<String, Set<ResourceLocation>> TAGS = new HashMap<>();
    private static final Map<ResourceLocation, Optional<URL>> ASSETS = new HashMap<>();
    private static final Map<ResourceLocation, Optional<JsonElement>> ASSET_JSON = new HashMap<>();
    private static List<Path> roots;

    private ClassPathData() {
    }

    /** All JSON files of one kind (e.g. "advancement", "recipe", "tags/item"), by id, sorted by id. */
    public static synchronized Map<ResourceLocation, JsonElement> read(String kind) {
        // Each kind is loaded once and kept for the life of the process; unlike the game, which
        // reloads data packs on demand, files changed later are never seen.
        return BY_KIND.computeIfAbsent(kind, ClassPathData::load);
    }

    /** The ids a tag holds, with nested {@code #tag} references resolved; empty for an unknown tag. */
    public static synchronized Set<ResourceLocation> tag(ResourceKey<? extends Registry<?>> registry, ResourceLocation tag) {
        String folder = "tags/" + registry.location().getPath();
        return resolveTag(folder, tag, new HashSet<>());
    }

    public static boolean isInTag(ResourceKey<? extends Registry<?>> registry, ResourceLocation tag, ResourceLocation id) {
        return id != null && tag(registry, tag).contains(id);
    }

    /** Whether {@code assets/<namespace>/<path>} is on the class path; the game's own assets (namespace minecraft) always are. */
    public static boolean hasAsset(ResourceLocation location) {
        return location.getNamespace().equals("minecraft") || findAsset(location) != null;
    }

    /**
     * The JSON file {@code assets/<namespace>/<path>} (the path with its extension), or null when no root holds it;
     * read once, as the game reads its resources once per reload.
     */
    @Nullable
    public static synchronized JsonElement asset(ResourceLocation location) {
        return ASSET_JSON.computeIfAbsent(location, key -> {
            URL file = findAsset(key);
            if (file == null) {
                return Optional.empty();
            }
            try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                return Optional.of(JsonParser.parseReader(reader));
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not read " + file, exception);
            }
        }).orElse(null);
    }

    @Nullable
    private static synchronized URL findAsset(ResourceLocation location) {
        return ASSETS.computeIfAbsent(location, key -> {
            String name = "assets/" + key.getNamespace() + "/" + key.getPath();
            for (Path root : roots()) {
                try {
                    if (Files.isRegularFile(root.resolve(name))) {
                        return Optional.of(root.resolve(name).toUri().toURL());
                    }
                    if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                        try (JarFile jar = new JarFile(root.toFile())) {
                            if (jar.getEntry(name) != null) {
                                return Optional.of(URI.create("jar:" + root.toUri() + "!/" + name).toURL());
                            }
                        }
                    }
                } catch (IOException exception) {
                    throw new UncheckedIOException("Could not read " + root, exception);
                }
            }
            return Optional.empty();
        }).orElse(null);
    }

    private static Set<ResourceLocation> resolveTag(String folder, ResourceLocation tag, Set<ResourceLocation> visiting) {
        String cacheKey = folder + "|" + tag;
        Set<ResourceLocation> cached = TAGS.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        Set<ResourceLocation> values = new LinkedHashSet<>();
        // Only the one file for this tag from the first root that holds it is used, and a replace
        // flag is ignored; the game merges a tag's files from every pack, with replace dropping
        // the values of lower packs.
        JsonElement json = read(folder).get(tag);
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("values") && visiting.add(tag)) {
            for (JsonElement entry : json.getAsJsonObject().getAsJsonArray("values")) {
                String value = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                // A nested tag with no file adds nothing, and plain ids are not checked against
                // the registry; the game reports such missing references and fails the tag unless
                // the entry is marked as not required.
                if (value.startsWith("#")) {
                    values.addAll(resolveTag(folder, ResourceLocation.parse(value.substring(1)), visiting));
                } else {
                    values.add(ResourceLocation.parse(value));
                }
            }
            visiting.remove(tag);
        }
        Set<ResourceLocation> result = Collections.unmodifiableSet(values);
        TAGS.put(cacheKey, result);
        return result;
    }

    private static Map<ResourceLocation, JsonElement> load(String kind) {
        Map<ResourceLocation, JsonElement> found = new TreeMap<>();
        for (Path root : roots()) {
            try {
                if (Files.isDirectory(root)) {
                    readDirectory(root, kind, found);
                } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                    readJar(root, kind, found);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not read data from " + root, exception);
            }
        }
        return Collections.unmodifiableMap(new LinkedHashMap<>(found));
    }

    private static void readDirectory(Path root, String kind, Map<ResourceLocation, JsonElement> found) throws IOException {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespaceDir : namespaces.toList()) {
                Path kindDir = namespaceDir.resolve(kind);
                if (!Files.isDirectory(kindDir)) {
                    continue;
                }
                String namespace = namespaceDir.getFileName().toString();
                try (Stream<Path> files = Files.walk(kindDir)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        String relative = kindDir.relativize(file).toString().replace(File.separatorChar, '/');
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, relative.substring(0, relative.length() - 5));
                        // Roots are not ranked as packs are in the game, where the
                        // highest-priority pack's file replaces those of lower ones.
                        if (!found.containsKey(id)) {
                            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                found.put(id, JsonParser.parseReader(reader));
                            }
                        }
                    }
                }
            }
        }
    }

    private static void readJar(Path jar, String kind, Map<ResourceLocation, JsonElement> found) throws IOException {
        try (JarFile file = new JarFile(jar.toFile())) {
            Enumeration<JarEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("data/") || !name.endsWith(".json")) {
                    continue;
                }
                String rest = name.substring("data/".length());
                int slash = rest.indexOf('/');
                if (slash <= 0 || !rest.startsWith(kind + "/", slash + 1)) {
                    continue;
                }
                String namespace = rest.substring(0, slash);
                String path = rest.substring(slash + 1 + kind.length() + 1, rest.length() - 5);
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
                if (!found.containsKey(id)) {
                    try (InputStream in = file.getInputStream(entry); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        found.put(id, JsonParser.parseReader(reader));
                    }
                }
            }
        }
    }

    private static List<Path> roots() {
        if (roots != null) {
            return roots;
        }
        // Every class path directory or jar holding a data folder counts, and none can be switched
        // off, unlike the game, which reads only the enabled packs.
        Set<Path> found = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                found.add(Paths.get(entry).toAbsolutePath().normalize());
            }
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ClassPathData.class.getClassLoader();
        }
        for (ClassLoader current = loader; current != null; current = current.getParent()) {
            if (current instanceof URLClassLoader urlLoader) {
                for (URL url : urlLoader.getURLs()) {
                    addUrl(found, url);
                }
            }
        }
        try {
            Enumeration<URL> dataDirs = loader.getResources("data");
            while (dataDirs.hasMoreElements()) {
                URL url = dataDirs.nextElement();
                String text = url.toString();
                if (text.startsWith("jar:")) {
                    addUrl(found, URI.create(text.substring(4, text.indexOf("!/"))).toURL());
                } else if (text.startsWith("file:")) {
                    found.add(Paths.get(url.toURI()).getParent().toAbsolutePath().normalize());
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Could not list the class path", exception);
        }
        roots = new ArrayList<>(found);
        return roots;
    }

    private static void addUrl(Set<Path> found, URL url) {
        if ("file".equals(url.getProtocol())) {
            try {
                found.add(Paths.get(new URI(url.toString())).toAbsolutePath().normalize());
            } catch (URISyntaxException | IllegalArgumentException exception) {
                // A class path URL that is not a plain file holds no data folder.
            }
        }
    }

    /** Gson trees as a DynamicOps: numbers, strings, booleans, arrays and objects. */
    private static final class JsonOps implements DynamicOps<JsonElement> {
        @Override
        public JsonElement empty() {
            return JsonNull.INSTANCE;
        }

        @Override
        public JsonElement createString(String value) {
            return new JsonPrimitive(value);
        }

        @Override
        public JsonElement createByte(byte value) {
            return new JsonPrimitive(value);
        }

        @Override
        public JsonElement createInt(int value) {
            return new JsonPrimitive(value);
        }

        @Override
        public JsonElement createLong(long value) {
            return new JsonPrimitive(value);
        }

        @Override
        public JsonElement createFloat(float value) {
            return new JsonPrimitive(value);
        }

        @Override
        public JsonElement createDouble(double value) {
            return new JsonPrimitive(value);
        }

        @Override
        public JsonElement createBoolean(boolean value) {
            return new JsonPrimitive(value);
        }

        @Override
        public JsonElement createList(List<JsonElement> values) {
            JsonArray array = new JsonArray();
            values.forEach(array::add);
            return array;
        }

        @Override
        public JsonElement createMap(Map<String, JsonElement> values) {
            JsonObject object = new JsonObject();
            values.forEach(object::add);
            return object;
        }

        @Override
        public DataResult<String> getStringValue(JsonElement input) {
            return input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()
                    ? DataResult.success(input.getAsString())
                    : DataResult.error(() -> "Not a string: " + input);
        }

        @Override
        public DataResult<Number> getNumberValue(JsonElement input) {
            if (input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber()) {
                return DataResult.success(input.getAsNumber());
            }
            if (input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean()) {
                return DataResult.success(input.getAsBoolean() ? 1 : 0);
            }
            return DataResult.error(() -> "Not a number: " + input);
        }

        @Override
        public DataResult<Boolean> getBooleanValue(JsonElement input) {
            return input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean()
                    ? DataResult.success(input.getAsBoolean())
                    : getNumberValue(input).map(number -> number.intValue() != 0);
        }

        @Override
        public DataResult<List<JsonElement>> getList(JsonElement input) {
            if (!input.isJsonArray()) {
                return DataResult.error(() -> "Not a list: " + input);
            }
            List<JsonElement> values = new ArrayList<>();
            input.getAsJsonArray().forEach(values::add);
            return DataResult.success(values);
        }

        @Override
        public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
            if (!input.isJsonObject()) {
                return DataResult.error(() -> "Not an object: " + input);
            }
            Map<String, JsonElement> values = new LinkedHashMap<>();
            input.getAsJsonObject().entrySet().forEach(entry -> values.put(entry.getKey(), entry.getValue()));
            return DataResult.success(values);
        }
    }
}
