/*
 * Defines and drives an entity-style model of a coin minter made of a fixed body and a press that
 * slides vertically. createBodyLayer builds the part tree with machine as the parent of body and
 * press. The constructor must be given a part baked from that layer, because it finds those parts
 * by name and records the press's resting height. setupAnim moves the press, and renderToBuffer
 * draws the whole machine tree.
 */
package net.gartatro.seigniorage.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

public final class CoinMinterModel {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("seigniorage", "coin_minter"), "main");

    private final ModelPart root;
    private final ModelPart press;
    /**
     * This is the resting press height from the layer definition, -12 relative to machine.
     */
    private final float basePressY;

    public CoinMinterModel(ModelPart root) {
        this.root = root.getChild("machine");
        this.press = this.root.getChild("press");
        this.basePressY = this.press.y;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition partDefinition = meshDefinition.getRoot();

        // The body and press offsets below are relative to this one, so the press rests at 24 - 12
        // = 12 in layer space.
        PartDefinition machine = partDefinition.addOrReplaceChild("machine", CubeListBuilder.create(),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        PartDefinition body = machine.addOrReplaceChild("body", CubeListBuilder.create(),
                PartPose.offset(0.0F, -20.0F, 0.0F));

        // The 0.1-thick sheet spans y 1.95 to 2.05, centred on y 2 inside the 14 by 8 by 14 main
        // box.
        body.addOrReplaceChild("geometry", CubeListBuilder.create()
                .texOffs(23, 14).addBox(-2.0F, 11.0F, -4.0F, 4.0F, 1.0F, 8.0F)
                .texOffs(14, 14).addBox(-2.0F, 4.0F, 4.0F, 4.0F, 8.0F, 1.0F)
                .texOffs(14, 14).addBox(-2.0F, 4.0F, -5.0F, 4.0F, 8.0F, 1.0F)
                .texOffs(0, 14).addBox(-7.0F, -4.0F, -7.0F, 14.0F, 8.0F, 14.0F)
                .texOffs(15, 14).addBox(-7.0F, 1.95F, -7.0F, 14.0F, 0.1F, 14.0F),
                PartPose.ZERO);

        PartDefinition press = machine.addOrReplaceChild("press", CubeListBuilder.create(),
                PartPose.offset(-1.0F, -12.0F, 0.0F));

        press.addOrReplaceChild("geometry", CubeListBuilder.create()
                .texOffs(36, 4).addBox(0.0F, 2.0F, -1.0F, 2.0F, 7.0F, 2.0F)
                .texOffs(36, 0).addBox(-3.0F, 0.0F, -4.0F, 8.0F, 3.0F, 8.0F),
                PartPose.ZERO);

        // The texture offsets above assume a 64 by 64 texture.
        return LayerDefinition.create(meshDefinition, 64, 64);
    }

    /**
     * Sets the press height from the resting value rather than adding to it, so calls never
     * accumulate. For example, an offset of 3 gives -12 + 3 = -9, which lowers the press because
     * model y points down.
     */
    public void setupAnim(float pressOffsetPixels) {
        this.press.y = this.basePressY + pressOffsetPixels;
    }

    /**
     * Rendering machine also draws body and press, using the press height from the last setupAnim
     * call.
     */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay) {
        this.root.render(poseStack, vertexConsumer, packedLight, packedOverlay);
    }
}
