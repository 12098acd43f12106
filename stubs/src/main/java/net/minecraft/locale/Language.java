// Stand-in for Minecraft's Language (not the game's code): the en_us names, read from each namespace's lang file.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, Map<String, String>> byNamespace = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        String[] parts = key.split("\\.");
        // Looks only in the lang file of the namespace named by the key's second dot-separated
        // part, or minecraft when there is none; the game's language is one table for all keys.
        String namespace = parts.length > 1 ? parts[1] : "minecraft";
        String value = byNamespace.computeIfAbsent(namespace, Language::load).get(key);
        if (value == null && key.matches("(item|block)\\.minecraft\\.[a-z_]+")) {
            // The game's own names are not shipped: "item.minecraft.paper" reads "Paper", as in the game.
            String[] words = parts[2].split("_");
            for (int i = 0; i < words.length; i++) {
                words[i] = Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
            }
            return String.join(" ", words);
        }
        return value == null ? key : value;
    }

    private static Map<String, String> load(String namespace) {
        try (InputStream input = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (input == null) {
                return Map.of();
            }
            return new Gson().fromJson(new InputStreamReader(input, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType());
        } catch (Exception e) {
            return Map.of();
        }
    }
}
