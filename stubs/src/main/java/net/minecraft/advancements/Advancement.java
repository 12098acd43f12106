// Stand-in for Minecraft's Advancement (not the game's code): parent, display and requirements of an
// advancement, read from its JSON file.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display, AdvancementRequirements requirements) {
    /**
     * Gives the bare title in this stub; the game's name() wraps the title in square brackets,
     * coloured by the frame type, with title and description as hover text.
     */
    public Optional<Component> name() {
        return display.map(DisplayInfo::getTitle);
    }

    /** Reads {parent, display {title, description, announce_to_chat, hidden}, criteria, requirements}. */
    public static Advancement fromJson(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString()))
                : Optional.empty();
        Optional<DisplayInfo> display = Optional.empty();
        if (json.has("display") && json.get("display").isJsonObject()) {
            JsonObject displayJson = json.getAsJsonObject("display");
            display = Optional.of(new DisplayInfo(
                    component(displayJson.get("title")),
                    component(displayJson.get("description")),
                    !displayJson.has("announce_to_chat") || displayJson.get("announce_to_chat").getAsBoolean(),
                    displayJson.has("hidden") && displayJson.get("hidden").getAsBoolean()));
        }
        List<String> criteria = new ArrayList<>();
        if (json.has("criteria") && json.get("criteria").isJsonObject()) {
            criteria.addAll(json.getAsJsonObject("criteria").keySet());
        }
        AdvancementRequirements requirements;
        if (json.has("requirements") && json.get("requirements").isJsonArray()) {
            List<List<String>> groups = new ArrayList<>();
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement name : group.getAsJsonArray()) {
                    names.add(name.getAsString());
                }
                groups.add(List.copyOf(names));
            }
            requirements = new AdvancementRequirements(List.copyOf(groups));
        } else {
            requirements = AdvancementRequirements.allOf(criteria);
        }
        return new Advancement(parent, display, requirements);
    }

    /** A text component from JSON: a plain string, {"text"}, {"translate"}, or an array joined. */
    private static Component component(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return Component.empty();
        }
        if (json.isJsonPrimitive()) {
            return Component.literal(json.getAsString());
        }
        if (json.isJsonArray()) {
            JsonArray parts = json.getAsJsonArray();
            var joined = Component.empty();
            for (JsonElement part : parts) {
                joined.append(component(part));
            }
            return joined;
        }
        // Only translate and text are read in this stub; the game's parser also keeps styling,
        // translation arguments and extra children.
        JsonObject object = json.getAsJsonObject();
        if (object.has("translate")) {
            return Component.translatable(object.get("translate").getAsString());
        }
        return Component.literal(object.has("text") ? object.get("text").getAsString() : "");
    }
}
