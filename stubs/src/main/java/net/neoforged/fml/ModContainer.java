// Stand-in for FML's ModContainer (not the library): a loaded mod, with its id, its mod bus, and the configs it registers.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Path configDir;

    public ModContainer(String modId, IEventBus eventBus, Path configDir) {
        this.modId = modId;
        this.eventBus = eventBus;
        this.configDir = configDir;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Registers the spec as {@code <modid>-<type>.toml} in the config folder and loads it at once (the file is written with the defaults if missing). */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        String fileName = modId + "-" + type.extension() + ".toml";
        try {
            spec.load(configDir.resolve(fileName));
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not load config " + fileName, exception);
        }
    }
}
