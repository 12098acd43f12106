/*
 * Reads a texture once per location and keeps the per-pixel alpha and luminance of its top-left
 * 16x16 pixels. get serves profiles from a static map and loads on a miss, so a fallback profile
 * built for a missing image is also kept and never reloaded. normalizedLuminance stretches each
 * pixel against the luminance range of the opaque pixels, so the darkest opaque pixel maps to 0
 * and the brightest to 1.
 */
package net.gartatro.seigniorage.client.render;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

public final class ProcessedSpriteProfile {
    private static final int SIZE = 16;
    /**
     * Keyed by texture location and never cleared.
     */
    private static final Map<ResourceLocation, ProcessedSpriteProfile> CACHE = new HashMap<>();

    private final float[] luminance;
    private final int[] alpha;
    /**
     * Bounds taken only over pixels whose alpha is above zero; they default to 0 and 1 when no
     * such pixel exists.
     */
    private final float minOpaqueLuminance;
    private final float maxOpaqueLuminance;

    private ProcessedSpriteProfile(float[] luminance,
                                   int[] alpha,
                                   float minOpaqueLuminance,
                                   float maxOpaqueLuminance) {
        this.luminance = luminance;
        this.alpha = alpha;
        this.minOpaqueLuminance = minOpaqueLuminance;
        this.maxOpaqueLuminance = maxOpaqueLuminance;
    }

    public static ProcessedSpriteProfile get(ResourceLocation textureLocation) {
        return CACHE.computeIfAbsent(textureLocation, ProcessedSpriteProfile::load);
    }

    /**
     * x and y must lie in 0 to 15. For example, with min 0.2 and max 0.6, a raw value of 0.4 gives
     * 0.5 and 0.1 clamps to 0. When all opaque pixels share one luminance, max is not above min
     * and the raw value is returned.
     */
    public float normalizedLuminance(int x, int y) {
        float raw = luminance[index(x, y)];
        if (maxOpaqueLuminance <= minOpaqueLuminance) {
            return raw;
        }

        return clamp01((raw - minOpaqueLuminance) / (maxOpaqueLuminance - minOpaqueLuminance));
    }

    public int alpha(int x, int y) {
        return alpha[index(x, y)];
    }

    private static ProcessedSpriteProfile load(ResourceLocation textureLocation) {
        float[] luminance = new float[SIZE * SIZE];
        int[] alpha = new int[SIZE * SIZE];

        // The bounds start inverted so that the first opaque pixel sets both of them.
        float minOpaqueLuminance = 1.0F;
        float maxOpaqueLuminance = 0.0F;

        try {
            BufferedImage image = loadImage(textureLocation);
            if (image == null) {
                return new ProcessedSpriteProfile(luminance, alpha, 0.0F, 1.0F);
            }

            // Larger images are cropped to the top-left 16x16, and pixels beyond a smaller image
            // stay at zero alpha and zero luminance.
            int width = Math.min(image.getWidth(), SIZE);
            int height = Math.min(image.getHeight(), SIZE);

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = image.getRGB(x, y);
                    int alphaValue = (argb >>> 24) & 0xFF;
                    int red = (argb >>> 16) & 0xFF;
                    int green = (argb >>> 8) & 0xFF;
                    int blue = argb & 0xFF;

                    alpha[index(x, y)] = alphaValue;

                    // Weighted luminance from the standard red, green and blue coefficients,
                    // scaled into 0 to 1.
                    float pixelLuminance = (red * 0.2126F + green * 0.7152F + blue * 0.0722F) / 255.0F;
                    luminance[index(x, y)] = pixelLuminance;

                    if (alphaValue > 0) {
                        minOpaqueLuminance = Math.min(minOpaqueLuminance, pixelLuminance);
                        maxOpaqueLuminance = Math.max(maxOpaqueLuminance, pixelLuminance);
                    }
                }
            }
        } catch (IOException ignored) {
            return new ProcessedSpriteProfile(luminance, alpha, 0.0F, 1.0F);
        }

        // The range is still inverted only when no pixel was opaque.
        if (maxOpaqueLuminance < minOpaqueLuminance) {
            minOpaqueLuminance = 0.0F;
            maxOpaqueLuminance = 1.0F;
        }

        return new ProcessedSpriteProfile(luminance, alpha, minOpaqueLuminance, maxOpaqueLuminance);
    }

    private static BufferedImage loadImage(ResourceLocation textureLocation) throws IOException {
        // Builds the path that the ResourceLocation points to inside the packaged assets.
        String classpath = "/assets/" + textureLocation.getNamespace() + "/textures/" + textureLocation.getPath() + ".png";

        try (InputStream stream = ProcessedSpriteProfile.class.getResourceAsStream(classpath)) {
            if (stream != null) {
                BufferedImage image = ImageIO.read(stream);
                if (image != null) {
                    return image;
                }
            }
        }

        // If the classpath gives no decodable image, the path is tried as a file relative to the
        // working directory, and a missing file yields null.
        File devPath = new File("src/main/resources/assets/" + textureLocation.getNamespace() + "/textures/" + textureLocation.getPath() + ".png");
        return devPath.isFile() ? ImageIO.read(devPath) : null;
    }

    private static int index(int x, int y) {
        return y * SIZE + x;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
