// Stand-in for Minecraft's SpriteContents (not the game's code): the name, size and pixels of a sprite.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;

public class SpriteContents implements AutoCloseable {
    private final ResourceLocation name;
    private final int width;
    private final int height;
    private final NativeImage originalImage;
    private final ResourceMetadata metadata;

    /**
     * Unlike the game, no mip levels or animation are built from the metadata; the image is kept
     * as given.
     */
    public SpriteContents(ResourceLocation name, FrameSize frameSize, NativeImage image, ResourceMetadata metadata) {
        this.name = name;
        this.width = frameSize.width();
        this.height = frameSize.height();
        this.originalImage = image;
        this.metadata = metadata;
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public ResourceMetadata metadata() {
        return metadata;
    }

    /** Stand-in helper: the sprite's pixels. */
    public NativeImage getOriginalImage() {
        return originalImage;
    }

    @Override
    public void close() {
        originalImage.close();
    }

    @Override
    public String toString() {
        return "SpriteContents{name=" + name + ", size=" + width + "x" + height + "}";
    }
}
