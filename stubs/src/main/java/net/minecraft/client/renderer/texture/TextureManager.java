// Stand-in for Minecraft's TextureManager (not the game's code): keeps textures by id; register gives a dynamic texture its id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixCounts = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        byPath.put(path, texture);
    }

    /** Registers under minecraft:dynamic/<name>_<n> and returns that id, as the game does. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        int count = prefixCounts.merge(name, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.withDefaultNamespace(
                String.format(Locale.ROOT, "dynamic/%s_%d", name, count));
        register(id, texture);
        return id;
    }

    @Nullable
    public AbstractTexture getTexture(ResourceLocation path) {
        return byPath.get(path);
    }

    /** Stand-in helper: how many textures are registered. */
    public int size() {
        return byPath.size();
    }
}
