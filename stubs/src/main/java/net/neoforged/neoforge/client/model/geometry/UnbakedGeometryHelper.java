// Stand-in for NeoForge's UnbakedGeometryHelper (not the library): makes a flat item's elements and bakes elements into quads.
package net.neoforged.neoforge.client.model.geometry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.IQuadTransformer;

import org.joml.Vector3f;

public final class UnbakedGeometryHelper {
    private UnbakedGeometryHelper() {
    }

    /**
     * The elements of a flat item layer: a 16x16 sheet 1/16 thick with a front (SOUTH) and a back
     * (NORTH) face, both covering the whole sprite. (The game also adds one edge strip per pixel;
     * nothing here draws them, so they are left out.)
     */
    public static List<BlockElement> createUnbakedItemElements(int layerIndex, TextureAtlasSprite sprite) {
        String texture = "#layer" + layerIndex;
        Map<Direction, BlockElementFace> faces = new EnumMap<>(Direction.class);
        faces.put(Direction.SOUTH, new BlockElementFace(null, layerIndex, texture, new BlockFaceUV(new float[] {0, 0, 16, 16}, 0)));
        faces.put(Direction.NORTH, new BlockElementFace(null, layerIndex, texture, new BlockFaceUV(new float[] {16, 0, 0, 16}, 0)));
        List<BlockElement> elements = new ArrayList<>();
        elements.add(new BlockElement(new Vector3f(0, 0, 7.5F), new Vector3f(16, 16, 8.5F), faces, null, true));
        return elements;
    }

    /** Bakes every face of every element into one quad, with its sprite from the getter. */
    public static List<BakedQuad> bakeElements(List<BlockElement> elements, Function<Material, TextureAtlasSprite> spriteGetter,
            ModelState modelState) {
        // modelState is never read, so no rotation or transform from it reaches the quads;
        // NeoForge instead bakes each face through the game's face baker with that state.
        List<BakedQuad> quads = new ArrayList<>();
        for (BlockElement element : elements) {
            for (Map.Entry<Direction, BlockElementFace> entry : element.faces.entrySet()) {
                BlockElementFace face = entry.getValue();
                TextureAtlasSprite sprite = spriteGetter.apply(new Material(TextureAtlas.LOCATION_BLOCKS, textureId(face.texture)));
                quads.add(bakeFace(element, entry.getKey(), face, sprite));
            }
        }
        return quads;
    }

    private static ResourceLocation textureId(String texture) {
        return ResourceLocation.parse(texture.startsWith("#") ? texture.substring(1) : texture);
    }

    private static BakedQuad bakeFace(BlockElement element, Direction side, BlockElementFace face, TextureAtlasSprite sprite) {
        float x0 = element.from.x() / 16.0F;
        float y0 = element.from.y() / 16.0F;
        float z0 = element.from.z() / 16.0F;
        float x1 = element.to.x() / 16.0F;
        float y1 = element.to.y() / 16.0F;
        float z1 = element.to.z() / 16.0F;
        float[][] corners = switch (side) {
            case DOWN -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
        float[] uvs = face.uv.uvs != null ? face.uv.uvs : new float[] {0, 0, 16, 16};
        int[] vertices = new int[4 * IQuadTransformer.STRIDE];
        for (int vertex = 0; vertex < 4; vertex++) {
            int base = vertex * IQuadTransformer.STRIDE;
            vertices[base + IQuadTransformer.POSITION] = Float.floatToRawIntBits(corners[vertex][0]);
            vertices[base + IQuadTransformer.POSITION + 1] = Float.floatToRawIntBits(corners[vertex][1]);
            vertices[base + IQuadTransformer.POSITION + 2] = Float.floatToRawIntBits(corners[vertex][2]);
            vertices[base + IQuadTransformer.COLOR] = -1;
            // The face's UV rotation is not applied: u comes straight from uvs[0] or uvs[2] and v
            // from uvs[1] or uvs[3], while the game's face baker rotates the UVs by that value.
            float u = vertex == 0 || vertex == 1 ? uvs[0] : uvs[2];
            float v = vertex == 0 || vertex == 3 ? uvs[1] : uvs[3];
            vertices[base + IQuadTransformer.UV0] = Float.floatToRawIntBits(sprite.getU(u / 16.0F));
            vertices[base + IQuadTransformer.UV0 + 1] = Float.floatToRawIntBits(sprite.getV(v / 16.0F));
        }
        return new BakedQuad(vertices, face.tintIndex, side, sprite, element.shade, true);
    }
}
