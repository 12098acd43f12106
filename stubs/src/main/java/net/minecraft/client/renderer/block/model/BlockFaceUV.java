// Stand-in for Minecraft's BlockFaceUV (not the game's code): the UV rectangle (0..16) and rotation of a face.
package net.minecraft.client.renderer.block.model;

import javax.annotation.Nullable;

public class BlockFaceUV {
    @Nullable
    public float[] uvs;
    public final int rotation;

    public BlockFaceUV(@Nullable float[] uvs, int rotation) {
        this.uvs = uvs;
        this.rotation = rotation;
    }

}
