// Stand-in for NeoForge's ModConfigSpec (not the library): typed config values grouped in sections of a TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads the file, writing it with the defaults first if it does not exist. A value the file
     * holds replaces the default when it parses and lies in range; the others take the default.
     */
    public void load(Path file) throws IOException {
        values.values().forEach(ConfigValue::reset);
        if (!Files.exists(file)) {
            save(file);
        }
        String section = "";
        for (String raw : Files.readAllLines(file)) {
            String line = raw.strip();
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).strip() + ".";
            } else if (!line.isEmpty() && !line.startsWith("#") && line.contains("=")) {
                String key = section + line.substring(0, line.indexOf('=')).strip();
                ConfigValue<?> value = values.get(key);
                if (value != null) {
                    // The whole text after '=' is parsed, so a quoted value or a trailing inline
                    // comment makes the parse fail and the default is kept, whereas NeoForge's
                    // TOML parsing accepts such lines.
                    value.read(line.substring(line.indexOf('=') + 1).strip());
                }
            }
        }
    }

    public void save(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        String section = "";
        for (Map.Entry<String, ConfigValue<?>> entry : values.entrySet()) {
            int dot = entry.getKey().lastIndexOf('.');
            String entrySection = dot < 0 ? "" : entry.getKey().substring(0, dot);
            if (!entrySection.equals(section)) {
                section = entrySection;
                lines.add("[" + section + "]");
            }
            ConfigValue<?> value = entry.getValue();
            if (!value.comment.isEmpty()) {
                lines.add("\t#" + value.comment);
            }
            lines.add("\t" + entry.getKey().substring(dot + 1) + " = " + value.get());
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.write(file, lines);
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment = "";

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, text -> {
                int parsed = Integer.parseInt(text);
                return parsed < min || parsed > max ? null : parsed;
            }));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(defaultValue, text -> {
                long parsed = Long.parseLong(text);
                return parsed < min || parsed > max ? null : parsed;
            }));
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            value.comment = comment;
            comment = "";
            List<String> key = new ArrayList<>(path);
            key.add(name);
            values.put(String.join(".", key), value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Function<String, T> parser;
        private T value;
        String comment = "";

        ConfigValue(T defaultValue, Function<String, T> parser) {
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        /**
         * Before any load this returns the default, whereas NeoForge throws IllegalStateException
         * when a value is read before its config is loaded.
         */
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T newValue) {
            value = newValue;
        }

        void reset() {
            value = defaultValue;
        }

        void read(String text) {
            try {
                T parsed = parser.apply(text);
                value = parsed == null ? defaultValue : parsed;
            } catch (RuntimeException e) {
                value = defaultValue;
            }
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, Function<String, Integer> parser) {
            super(defaultValue, parser);
        }

        public int getAsInt() {
            return get();
        }
    }

    public static final class LongValue extends ConfigValue<Long> {
        LongValue(long defaultValue, Function<String, Long> parser) {
            super(defaultValue, parser);
        }

        public long getAsLong() {
            return get();
        }
    }
}
