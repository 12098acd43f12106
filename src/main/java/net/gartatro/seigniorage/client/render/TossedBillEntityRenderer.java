package net.gartatro.seigniorage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.gartatro.seigniorage.entity.TossedBillEntity;

/**
 * Draws a thrown bill lying almost flat and rocking side to side in step with the entity's synced
 * flutter phase, so the drawn sway matches the drift applied in TossedBillEntity.tick.
 */
public final class TossedBillEntityRenderer extends EntityRenderer<TossedBillEntity> {
    private static final float PIVOT_Y_OFFSET = 0.05F;
    /**
     * The same rate TossedBillEntity uses for its flutter, in radians per tick.
     */
    private static final float FLUTTER_RATE = 0.35F;
    private static final float SWAY_DEGREES = 20.0F;
    private final ItemRenderer itemRenderer;

    public TossedBillEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(TossedBillEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ItemStack stack = entity.getItem();
        // Returns before pushPose so the pose stack stays balanced. This also skips super.render.
        if (stack.isEmpty()) {
            return;
        }

        poseStack.pushPose();

        entityYaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        float flutterTime = (entity.tickCount + partialTick + entity.getFlutterPhase()) * FLUTTER_RATE;
        // Cos at the full rate and sin at 0.83 of it, as in the entity's tick, so the rocking keeps
        // the rhythm of the drift. The pitch swings half as far as the roll.
        float roll = Mth.cos(flutterTime) * SWAY_DEGREES;
        float pitch = Mth.sin(flutterTime * 0.83F) * SWAY_DEGREES * 0.5F;

        poseStack.translate(0.0F, PIVOT_Y_OFFSET, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(entityYaw));
        // The bill is laid flat first, then tilted by the sway in its own frame.
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F + pitch));
        poseStack.mulPose(Axis.YP.rotationDegrees(roll));

        // Passing the entity id as seed keeps the model's random choices the same across frames.
        itemRenderer.renderStatic(
                stack,
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                poseStack,
                buffer,
                entity.level(),
                entity.getId()
        );

        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(TossedBillEntity entity) {
        // Item models are drawn from the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
