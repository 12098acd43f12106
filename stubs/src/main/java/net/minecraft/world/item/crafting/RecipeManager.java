// Stand-in for Minecraft's RecipeManager (not the game's code): the recipes read from data/<ns>/recipe on the class path.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.ClassPathData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private static RecipeManager classPath;

    private final Map<ResourceLocation, RecipeHolder<?>> byId;

    public RecipeManager(Collection<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> map = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            map.put(holder.id(), holder);
        }
        this.byId = Collections.unmodifiableMap(map);
    }

    /**
     * The recipes of the class path, read once on first use (after the registries are filled,
     * since each recipe's "type" names a registered RecipeSerializer). Recipes of unknown type
     * are skipped with a warning.
     */
    public static synchronized RecipeManager classPath() {
        if (classPath == null) {
            List<RecipeHolder<?>> recipes = new ArrayList<>();
            for (Map.Entry<ResourceLocation, JsonElement> entry : ClassPathData.read("recipe").entrySet()) {
                RecipeHolder<?> holder = parse(entry.getKey(), entry.getValue());
                if (holder != null) {
                    recipes.add(holder);
                }
            }
            classPath = new RecipeManager(recipes);
        }
        return classPath;
    }

    private static RecipeHolder<?> parse(ResourceLocation id, JsonElement json) {
        if (!json.isJsonObject() || !((JsonObject) json).has("type")) {
            LOGGER.warn("Skipping recipe {}: no type", id);
            return null;
        }
        ResourceLocation type = ResourceLocation.parse(json.getAsJsonObject().get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        if (serializer == null) {
            LOGGER.warn("Skipping recipe {}: unknown type {}", id, type);
            return null;
        }
        DataResult<? extends Recipe<?>> recipe = serializer.codec().codec().parse(ClassPathData.JSON_OPS, json);
        if (recipe.isError()) {
            LOGGER.warn("Skipping recipe {}: {}", id, recipe.errorMessage().orElse(""));
            return null;
        }
        return new RecipeHolder<>(id, recipe.getOrThrow());
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // An empty input is still tried against each recipe of the type here, unlike the game,
        // which returns empty for it at once.
        for (RecipeHolder<?> holder : byId.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> holder : byId.values()) {
            if (holder.value().getType() == type) {
                found.add((RecipeHolder<T>) holder);
            }
        }
        return found;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byId.values();
    }
}
