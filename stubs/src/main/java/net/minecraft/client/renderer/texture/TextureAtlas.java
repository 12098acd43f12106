// Stand-in for Minecraft's TextureAtlas (not the game's code): an atlas that hands out a blank 16x16 sprite per name.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        // Unknown names get a blank 16x16 sprite spanning UV 0 to 1; the game returns its missing
        // sprite.
        return sprites.computeIfAbsent(name, key -> new TextureAtlasSprite(location,
                new SpriteContents(key, new FrameSize(16, 16), new NativeImage(16, 16, false), ResourceMetadata.EMPTY),
                16, 16, 0, 0));
    }

}
