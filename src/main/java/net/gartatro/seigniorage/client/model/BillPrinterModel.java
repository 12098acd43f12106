/*
 * Builds three static roller parts for a bill printer, each a box of baked quads with a pivot
 * point at the box centre. element turns corner coordinates and FaceDef entries into a
 * BlockElement, and face gives each FaceDef a UV rectangle on one texture. bakedQuads then bakes
 * the element against the bill printer sprite with no model rotation. The quads are baked during
 * class initialization, so the sprite is read from the block atlas as it stands when the class is
 * first used.
 */
package net.gartatro.seigniorage.client.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.UnbakedGeometryHelper;

import org.joml.Vector3f;

public final class BillPrinterModel {
    private static final ResourceLocation BILL_TEXTURE = ResourceLocation
            .fromNamespaceAndPath("seigniorage", "block/bill_printer");

    /**
     * The pivot is the box centre: x (3 + 13) / 2 = 8, y (8 + 12) / 2 = 10 and z (6 + 10) / 2 = 8.
     * Only four faces are given, so the east and west ends get no quads.
     */
    public static final RollerPart MIDDLE_ROLLER = new RollerPart(
            8.0F, 10.0F, 8.0F,
            bakedQuads(element(
                    3.0F, 8.0F, 6.0F, 13.0F, 12.0F, 10.0F,
                    face(Direction.NORTH, 8.0F, 8.5F, 13.0F, 10.5F),
                    face(Direction.SOUTH, 8.0F, 8.5F, 13.0F, 10.5F),
                    face(Direction.UP, 8.0F, 8.5F, 13.0F, 10.5F),
                    face(Direction.DOWN, 8.0F, 8.5F, 13.0F, 10.5F)
            ))
    );

    /**
     * The pivot is the box centre, e.g. y (6 + 9) / 2 = 7.5 and z (3 + 6) / 2 = 4.5.
     */
    public static final RollerPart FRONT_ROLLER = new RollerPart(
            8.0F, 7.5F, 4.5F,
            bakedQuads(element(
                    3.0F, 6.0F, 3.0F, 13.0F, 9.0F, 6.0F,
                    face(Direction.NORTH, 8.0F, 10.5F, 13.0F, 12.0F),
                    face(Direction.SOUTH, 8.0F, 10.5F, 13.0F, 12.0F),
                    face(Direction.UP, 8.0F, 10.5F, 13.0F, 12.0F),
                    face(Direction.DOWN, 8.0F, 10.5F, 13.0F, 12.0F)
            ))
    );

    /**
     * The pivot is the box center too, e.g. z (10 + 13) / 2 = 11.5.
     */
    public static final RollerPart BACK_ROLLER = new RollerPart(
            8.0F, 7.5F, 11.5F,
            bakedQuads(element(
                    3.0F, 6.0F, 10.0F, 13.0F, 9.0F, 13.0F,
                    face(Direction.NORTH, 8.0F, 7.0F, 13.0F, 8.5F),
                    face(Direction.SOUTH, 8.0F, 7.0F, 13.0F, 8.5F),
                    face(Direction.UP, 8.0F, 7.0F, 13.0F, 8.5F),
                    face(Direction.DOWN, 8.0F, 7.0F, 13.0F, 8.5F)
            ))
    );

    private BillPrinterModel() {}

    public record RollerPart(float pivotX, float pivotY, float pivotZ, List<BakedQuad> quads) {}

    /**
     * Every material the element names maps to this one sprite, so the texture strings on the
     * faces are never looked up.
     */
    private static List<BakedQuad> bakedQuads(BlockElement element) {
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getModelManager()
                .getAtlas(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(BILL_TEXTURE);
        return UnbakedGeometryHelper.bakeElements(List.of(element), material -> sprite, QuadHelper.IDENTITY_MODEL_STATE);
    }

    private static BlockElement element(
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ,
            FaceDef... faces
    ) {
        // The EnumMap keeps one face per direction, and a repeated direction overwrites the
        // earlier one.
        Map<Direction, BlockElementFace> faceTextures = new EnumMap<>(Direction.class);
        for (FaceDef face : faces) {
            faceTextures.put(face.direction(), face.face());
        }
        // A null rotation leaves the box unrotated, and true turns shading on.
        return new BlockElement(new Vector3f(minX, minY, minZ), new Vector3f(maxX, maxY, maxZ), faceTextures, null, true);
    }

    private static FaceDef face(Direction direction, float u1, float v1, float u2, float v2) {
        // A null cull face means the face is never culled against neighbours; the UV array runs
        // u1, v1, u2, v2 with rotation 0.
        return new FaceDef(
                direction,
                new BlockElementFace(null, 0, BILL_TEXTURE.toString(), new BlockFaceUV(new float[] {u1, v1, u2, v2}, 0))
        );
    }

    private record FaceDef(Direction direction, BlockElementFace face) {}
}
