package net.gartatro.seigniorage.client.render;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/**
 * A sprite over a runtime texture rather than a slot in a stitched atlas. The "atlas" is the
 * registered dynamic texture itself, so its location is what render types bind.
 */
public final class RuntimeTextureAtlasSprite extends TextureAtlasSprite {
	/**
	 * With the texture size as the atlas size and origin 0,0, the UVs span the whole texture, 0 to 1.
	 */
	public RuntimeTextureAtlasSprite(ResourceLocation textureLocation, SpriteContents contents, int textureWidth, int textureHeight, int x, int y) {
		super(textureLocation, contents, textureWidth, textureHeight, x, y);
	}
}
