// Stand-in for Minecraft's ModelManager (not the game's code): the baked models by id, one plain model per item read from its model file, modifiable by ModelEvent.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.ClassPathData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missingModel;

    public ModelManager() {
        this.missingModel = new PlainModel(getAtlas(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(ResourceLocation.withDefaultNamespace("missingno")), false);
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        return atlases.computeIfAbsent(location, TextureAtlas::new);
    }

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missingModel);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    /**
     * Stand-in for the resource reload: bakes each registered item's inventory model from its model
     * file, assets/<ns>/models/item/<path>.json, and the parents it names, and returns the live map
     * (the client loader posts ModelEvent.ModifyBakingResult with it). A missing file gives the
     * missing model, and so does a model that draws nothing. A model whose parent is builtin/entity
     * is drawn by the item's own renderer.
     */
    public Map<ModelResourceLocation, BakedModel> bakeItemModels() {
        models.clear();
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            models.put(ModelResourceLocation.inventory(id), bake(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath())));
        }
        return models;
    }

    /**
     * The model and its parents up to the game's own (namespace minecraft, which count as there).
     * Only the particle texture is kept: "particle", or else the first texture named, or else the
     * texture named as the model (a game's item); missingno when its file is missing. A model draws
     * nothing when its files name no elements and its parents end in none of the game's block/...,
     * item/... or builtin/entity.
     */
    private BakedModel bake(ResourceLocation model) {
        Map<String, String> textures = new LinkedHashMap<>();
        ResourceLocation at = model;
        boolean elements = false;
        while (at != null && !at.getNamespace().equals("minecraft")) {
            JsonElement json = ClassPathData.asset(ResourceLocation.fromNamespaceAndPath(at.getNamespace(), "models/" + at.getPath() + ".json"));
            if (json == null) {
                return missingModel;
            }
            if (json.getAsJsonObject().has("textures")) {
                json.getAsJsonObject().getAsJsonObject("textures").entrySet().forEach(entry -> textures.putIfAbsent(entry.getKey(), entry.getValue().getAsString()));
            }
            elements |= json.getAsJsonObject().has("elements");
            at = json.getAsJsonObject().has("parent") ? ResourceLocation.parse(json.getAsJsonObject().get("parent").getAsString()) : null;
        }
        if (!elements && (at == null || !at.getPath().startsWith("block/") && !at.getPath().startsWith("item/") && !at.getPath().equals("builtin/entity"))) {
            return missingModel;
        }
        String particle = textures.getOrDefault("particle", textures.values().stream().findFirst().orElse(model.toString()));
        ResourceLocation texture = ResourceLocation.parse(particle);
        boolean found = ClassPathData.hasAsset(ResourceLocation.fromNamespaceAndPath(texture.getNamespace(), "textures/" + texture.getPath() + ".png"));
        return new PlainModel(getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(found ? texture : ResourceLocation.withDefaultNamespace("missingno")),
                ResourceLocation.withDefaultNamespace("builtin/entity").equals(at));
    }

    /** A model with no quads, standing in for a baked item model. */
    private record PlainModel(TextureAtlasSprite particle, boolean isCustomRenderer) implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
            return List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return true;
        }

        @Override
        public boolean isGui3d() {
            return false;
        }

        @Override
        public boolean usesBlockLight() {
            return false;
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            return particle;
        }

        @Override
        public ItemOverrides getOverrides() {
            return ItemOverrides.EMPTY;
        }
    }
}
