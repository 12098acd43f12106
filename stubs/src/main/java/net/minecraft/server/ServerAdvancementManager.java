// Stand-in for Minecraft's ServerAdvancementManager (not the game's code): the advancements read from
// data/<namespace>/advancement/**.json on the class path.
package net.minecraft.server;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.ClassPathData;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads the advancement JSON once in the constructor and never reloads, unlike the game's manager,
 * which reloads along with data packs.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        for (Map.Entry<ResourceLocation, JsonElement> entry : ClassPathData.read("advancement").entrySet()) {
            if (entry.getValue().isJsonObject()) {
                advancements.put(entry.getKey(), new AdvancementHolder(entry.getKey(), Advancement.fromJson(entry.getValue().getAsJsonObject())));
            }
        }
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return Collections.unmodifiableCollection(advancements.values());
    }
}
