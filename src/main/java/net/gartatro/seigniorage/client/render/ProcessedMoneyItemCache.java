/*
 * Builds and caches tinted money-item sprites and baked quads on the client, keyed by a template
 * plus the look-related fields of the item data. get and fallback both go through computeIfAbsent,
 * so createAppearance runs once per distinct look and later calls return the same
 * CachedAppearance. createAppearance tints the template's base textures with a colour ramp, stamps
 * the 4x4 symbol bitmap, registers the results as dynamic textures, wraps them in sprites and
 * bakes item-shaped quads. Templates that ask for separate symbol passes get a base pass plus an
 * overlay symbol pass; the rest get one pass with the symbol painted in.
 */
package net.gartatro.seigniorage.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.geometry.UnbakedGeometryHelper;
import net.gartatro.seigniorage.client.CoinPalette;
import net.gartatro.seigniorage.client.model.QuadHelper;
import net.gartatro.seigniorage.money.MoneyAppearanceTemplateIds;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.util.Bitmap16;

public final class ProcessedMoneyItemCache {
	private static final int SIZE = 16;
	/**
	 * The north face of the generated item geometry is treated as its back, so only quads facing
	 * this way are swapped for back-sprite quads.
	 */
	private static final Direction BACK_FACE_DIRECTION = Direction.NORTH;
	private static final ProcessedMoneyItemCache INSTANCE = new ProcessedMoneyItemCache();

	private final Map<CacheKey, CachedAppearance> cache = new HashMap<>();

	private ProcessedMoneyItemCache() {
	}

	public static ProcessedMoneyItemCache instance() {
		return INSTANCE;
	}

	public CachedAppearance get(ProcessedMoneyItemTemplate template, MoneyItemData data) {
		// Only the template and look fields go into the key, so two items that differ in any other
		// data share one appearance.
		CacheKey key = new CacheKey(
				template,
				data.colorRgb(),
				data.baseHue(),
				data.baseSaturation(),
				data.baseBrightness(),
				data.finish(),
				data.bitmap16()
		);
		return this.cache.computeIfAbsent(key, unused -> createAppearance(template, data));
	}

	public CachedAppearance fallback(ProcessedMoneyItemTemplate template) {
		int fallbackColor = template.fallbackBaseColor();
		// The key uses the same fields as in get, so a real item whose colour, HSB, finish and
		// bitmap equal the template's fallback values reuses this entry. The data record mirrors
		// those look fields and fills the rest with empty strings, zero values and false.
		return this.cache.computeIfAbsent(
				new CacheKey(
						template,
						fallbackColor,
						CoinPalette.baseHue(fallbackColor),
						CoinPalette.baseSaturation(fallbackColor),
						CoinPalette.baseBrightness(fallbackColor),
						template.fallbackFinish(),
						template.fallbackBitmap()
				),
				unused -> createAppearance(
						template,
						new MoneyItemData(
								new java.util.UUID(0L, 0L),
								"",
								"",
								"",
								template.fallbackBitmap(),
								new java.util.UUID(0L, 0L),
								"",
								0L,
								template.kind(),
								MoneyAppearanceTemplateIds.defaultFor(template.kind()),
								fallbackColor,
								CoinPalette.baseHue(fallbackColor),
								CoinPalette.baseSaturation(fallbackColor),
								CoinPalette.baseBrightness(fallbackColor),
								template.fallbackFinish(),
								false
						)
				)
		);
	}

	private CachedAppearance createAppearance(ProcessedMoneyItemTemplate template, MoneyItemData data) {
		CoinPalette.MaterialRamp materialRamp = template.materialRamp(data);
		// Front and back bases are tinted with the same ramp; without a distinct back texture the
		// back is a pixel copy of the front.
		NativeImage frontBaseImage = createTintedBaseImage(ProcessedSpriteProfile.get(template.baseTexture()), materialRamp);
		NativeImage backBaseImage = template.hasDistinctBackTexture()
				? createTintedBaseImage(ProcessedSpriteProfile.get(template.backTexture()), materialRamp)
				: duplicateImage(frontBaseImage);

		// In single-pass mode the symbol is painted onto copies of the bases; in separate-pass
		// mode it goes onto its own transparent 16x16 layer and these copies are null.
		NativeImage frontImage = template.separateSymbolPasses() ? null : duplicateImage(frontBaseImage);
		NativeImage backImage = template.separateSymbolPasses() ? null : duplicateImage(backBaseImage);
		NativeImage frontSymbolImage = template.separateSymbolPasses()
				? transparentImage(SIZE, SIZE)
				: null;

		int symbolColor = template.symbolColor(data);
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				// Each set bit of the 4x4 bitmap becomes one pixel at the template offset; for
				// example, with offset (6, 6) the cell (1, 2) lands on pixel (7, 8).
				if (!Bitmap16.get(data.bitmap16(), x, y)) {
					continue;
				}

				int nativeSymbolColor = argbToNative(symbolColor);
				if (frontImage != null) {
					frontImage.setPixelRGBA(template.symbolOffsetX() + x, template.symbolOffsetY() + y, nativeSymbolColor);
				}
				if (frontSymbolImage != null) {
					frontSymbolImage.setPixelRGBA(template.symbolOffsetX() + x, template.symbolOffsetY() + y, nativeSymbolColor);
				}
				// Mirroring flips columns, so x = 0 lands at offset + 3 and x = 3 at offset + 0;
				// only the single-pass back copy receives it, since backImage is null in
				// separate-pass mode.
				if (template.mirrorSymbolOnBackFace()) {
					int mirroredX = 3 - x;
					if (backImage != null) {
						backImage.setPixelRGBA(template.symbolOffsetX() + mirroredX, template.symbolOffsetY() + y, nativeSymbolColor);
					}
				}
			}
		}

		// The unsigned decimal form of the look hash names the textures, so a hash of -1 gives the
		// suffix 4294967295.
		String appearanceId = Integer.toUnsignedString(hashCodeFor(template, data));

		if (template.separateSymbolPasses()) {
			// Separate-pass mode registers the front base, an optional back base and the symbol
			// layer, and returns two passes whose particle sprite is the front base.
			ResourceLocation baseLocation = this.registerSprite(template, "base_front_" + appearanceId, frontBaseImage);
			TextureAtlasSprite baseSprite = registeredSprite(baseLocation, frontBaseImage);
			TextureAtlasSprite backBaseSprite = template.hasDistinctBackTexture() || template.usesGeneratedBackFace()
					? registeredSprite(this.registerSprite(template, "base_back_" + appearanceId, backBaseImage), backBaseImage)
					: null;
			// An unregistered back base is not used, so its native memory is freed here.
			if (backBaseSprite == null) {
				backBaseImage.close();
			}
			ResourceLocation symbolLocation = this.registerSprite(template, "symbol_front_" + appearanceId, frontSymbolImage);
			TextureAtlasSprite frontSymbolSprite = registeredSprite(symbolLocation, frontSymbolImage);
			List<AppearancePass> passes = new ArrayList<>();
			passes.add(new AppearancePass(baseLocation, baseSprite, bakeGeneratedQuads(baseSprite, backBaseSprite)));
			// The symbol layer is baked from its south faces only and pushed 0.0005 forward, so it
			// sits just in front of the base pass's front face instead of sharing its depth.
			passes.add(new AppearancePass(
					symbolLocation,
					frontSymbolSprite,
					offsetFaceQuads(bakeFaceOnlyGeneratedQuads(frontSymbolSprite, Direction.SOUTH), Direction.SOUTH, 0.0005F)
			));
			return new CachedAppearance(baseSprite, passes);
		}

		ResourceLocation frontLocation = this.registerSprite(template, "front_" + appearanceId, frontImage);
		TextureAtlasSprite frontSprite = registeredSprite(frontLocation, frontImage);
		// The back texture's suffix is the look hash XORed with 0x1F, which differs from the front
		// hash; without any of these three conditions all faces use the front sprite.
		TextureAtlasSprite backSprite = template.hasDistinctBackTexture() || template.mirrorSymbolOnBackFace() || template.usesGeneratedBackFace()
				? registeredSprite(
						this.registerSprite(template, "back_" + Integer.toUnsignedString(hashCodeFor(template, data) ^ 0x1F), backImage),
						backImage
				)
				: null;
		// The base images were only copied from, and an unregistered back copy is not used, so
		// their native memory is freed here.
		frontBaseImage.close();
		backBaseImage.close();
		if (backSprite == null) {
			backImage.close();
		}
		// A null back sprite leaves every face, north included, on the front sprite.
		List<BakedQuad> quads = bakeGeneratedQuads(frontSprite, backSprite);
		return new CachedAppearance(frontSprite, List.of(new AppearancePass(frontLocation, frontSprite, quads)));
	}

	private int hashCodeFor(ProcessedMoneyItemTemplate template, MoneyItemData data) {
		return (template.templateId()
				+ ":" + data.colorRgb()
				+ ":" + data.baseHue()
				+ ":" + data.baseSaturation()
				+ ":" + data.baseBrightness()
				+ ":" + data.finish()
				+ ":" + data.bitmap16()).hashCode();
	}

	public record CachedAppearance(TextureAtlasSprite particleSprite, List<AppearancePass> passes) {
	}

	public record AppearancePass(ResourceLocation location, TextureAtlasSprite sprite, List<BakedQuad> quads) {
	}

	private static NativeImage duplicateImage(NativeImage source) {
		// Copies pixel by pixel into a fresh RGBA image, so the copy can be closed or handed off
		// independently of the source.
		NativeImage copy = new NativeImage(NativeImage.Format.RGBA, source.getWidth(), source.getHeight(), false);
		for (int y = 0; y < source.getHeight(); y++) {
			for (int x = 0; x < source.getWidth(); x++) {
				copy.setPixelRGBA(x, y, source.getPixelRGBA(x, y));
			}
		}
		return copy;
	}

	private static NativeImage createTintedBaseImage(ProcessedSpriteProfile profile, CoinPalette.MaterialRamp materialRamp) {
		NativeImage image = new NativeImage(NativeImage.Format.RGBA, SIZE, SIZE, false);
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				int alpha = profile.alpha(x, y);
				// Fully transparent profile pixels stay zero; the others take the profile's alpha
				// in the top byte and a ramp colour chosen by the pixel's normalized luminance.
				if (alpha == 0) {
					image.setPixelRGBA(x, y, 0);
					continue;
				}

				int color = (alpha << 24) | CoinPalette.sampleRamp(materialRamp, profile.normalizedLuminance(x, y));
				image.setPixelRGBA(x, y, argbToNative(color));
			}
		}
		return image;
	}

	private static ResourceLocation registerSprite(ProcessedMoneyItemTemplate template, String suffix, NativeImage image) {
		// Filtering without blur or mipmaps keeps the 16x16 pixels sharp; the texture manager
		// returns the location under which the texture was registered for this name.
		DynamicTexture texture = new DynamicTexture(image);
		texture.setFilter(false, false);
		return Minecraft.getInstance().getTextureManager().register(template.cachePath() + "/" + suffix, texture);
	}

	private static TextureAtlasSprite registeredSprite(ResourceLocation location, NativeImage image) {
		// The sprite gets its own copy of the pixels, leaving the passed image with the dynamic
		// texture created in registerSprite; the sprite spans the whole image from origin 0, 0.
		SpriteContents contents = new SpriteContents(
				location,
				new FrameSize(image.getWidth(), image.getHeight()),
				duplicateImage(image),
				ResourceMetadata.EMPTY
		);
		return new RuntimeTextureAtlasSprite(
				location,
				contents,
				image.getWidth(),
				image.getHeight(),
				0,
				0
		);
	}

	/**
	 * NativeImage packs pixels as ABGR, so red and blue trade places: 0xFF112233 becomes
	 * 0xFF332211.
	 */
	private static int argbToNative(int argb) {
		int alpha = (argb >>> 24) & 0xFF;
		int red = (argb >>> 16) & 0xFF;
		int green = (argb >>> 8) & 0xFF;
		int blue = argb & 0xFF;
		return (alpha << 24) | (blue << 16) | (green << 8) | red;
	}

	private static NativeImage transparentImage(int width, int height) {
		NativeImage image = new NativeImage(NativeImage.Format.RGBA, width, height, false);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setPixelRGBA(x, y, 0);
			}
		}
		return image;
	}

	private static List<BakedQuad> bakeGeneratedQuads(TextureAtlasSprite frontSprite, @Nullable TextureAtlasSprite backSprite) {
		// Elements come from the front sprite's shape and both bakes use the same list, so the
		// front and back quad lists hold their faces in the same order.
		var elements = UnbakedGeometryHelper.createUnbakedItemElements(0, frontSprite);
		List<BakedQuad> frontQuads = UnbakedGeometryHelper.bakeElements(
				elements,
				material -> frontSprite,
				QuadHelper.IDENTITY_MODEL_STATE
		);
		if (backSprite == null) {
			return frontQuads;
		}
		List<BakedQuad> backQuads = UnbakedGeometryHelper.bakeElements(
				elements,
				material -> backSprite,
				QuadHelper.IDENTITY_MODEL_STATE
		);
		List<BakedQuad> combined = new ArrayList<>(frontQuads.size());
		int backIndex = 0;
		// Each north quad is replaced by the next unused north quad from the back list, keeping
		// the front quad if the back list runs out; quads in other directions come from the front
		// list unchanged.
		for (BakedQuad frontQuad : frontQuads) {
			if (frontQuad.getDirection() != BACK_FACE_DIRECTION) {
				combined.add(frontQuad);
				continue;
			}

			while (backIndex < backQuads.size() && backQuads.get(backIndex).getDirection() != BACK_FACE_DIRECTION) {
				backIndex++;
			}
			combined.add(backIndex < backQuads.size() ? backQuads.get(backIndex++) : frontQuad);
		}
		return combined;
	}

	private static List<BakedQuad> bakeFaceOnlyGeneratedQuads(TextureAtlasSprite sprite, Direction faceDirection) {
		// Keeps only each element's face in faceDirection and drops elements without one, giving a
		// single flat layer with no edges or back.
		List<net.minecraft.client.renderer.block.model.BlockElement> elements = UnbakedGeometryHelper.createUnbakedItemElements(0, sprite);
		List<net.minecraft.client.renderer.block.model.BlockElement> faceElements = new ArrayList<>();
		for (net.minecraft.client.renderer.block.model.BlockElement element : elements) {
			BlockElementFace face = element.faces.get(faceDirection);
			if (face == null) {
				continue;
			}

			Map<Direction, BlockElementFace> faceMap = new HashMap<>();
			faceMap.put(faceDirection, face);
			faceElements.add(new net.minecraft.client.renderer.block.model.BlockElement(
					element.from,
					element.to,
					faceMap,
					element.rotation,
					element.shade
			));
		}

		return UnbakedGeometryHelper.bakeElements(faceElements, material -> sprite, QuadHelper.IDENTITY_MODEL_STATE);
	}

	private static List<BakedQuad> offsetFaceQuads(List<BakedQuad> quads, Direction direction, float amount) {
		// A zero offset returns the input list itself rather than a copy.
		if (amount == 0.0F) {
			return quads;
		}

		List<BakedQuad> adjusted = new ArrayList<>(quads.size());
		for (BakedQuad quad : quads) {
			if (quad.getDirection() != direction) {
				adjusted.add(quad);
				continue;
			}

			// The vertex array is cloned so the source quad stays unchanged; each vertex's z sits
			// two ints after its position index inside a block of STRIDE ints.
			int[] vertices = quad.getVertices().clone();
			for (int vertex = 0; vertex < 4; vertex++) {
				int base = vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
				float z = Float.intBitsToFloat(vertices[base + 2]);
				// South faces move toward +z and north faces toward -z; for any other direction z
				// is written back unchanged.
				if (direction == Direction.SOUTH) {
					z += amount;
				} else if (direction == Direction.NORTH) {
					z -= amount;
				}
				vertices[base + 2] = Float.floatToRawIntBits(z);
			}

			adjusted.add(new BakedQuad(
					vertices,
					quad.getTintIndex(),
					quad.getDirection(),
					quad.getSprite(),
					quad.isShade(),
					quad.hasAmbientOcclusion()
			));
		}

		return adjusted;
	}

	/**
	 * Record equality over these fields decides reuse, so a hue, saturation or brightness that
	 * differs in any bit creates a separate entry.
	 */
	private record CacheKey(
			ProcessedMoneyItemTemplate template,
			int colorRgb,
			float baseHue,
			float baseSaturation,
			float baseBrightness,
			int finish,
			int bitmap16
	) {
	}
}
