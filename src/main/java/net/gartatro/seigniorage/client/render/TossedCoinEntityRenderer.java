/*
 * Draws a tossed coin entity by rendering its item stack in the ground display context, inside a
 * pushed pose. In the air the coin spins end over end about X at the entity's spin rate, with a
 * small sine roll about Z. Once the ground display is active, it lies flat showing the side chosen
 * by the minted flag, and wobbles on two axes with a shrinking amplitude and a rising frequency as
 * the remaining ground ticks run out.
 */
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
import net.gartatro.seigniorage.entity.TossedCoinEntity;

public final class TossedCoinEntityRenderer extends EntityRenderer<TossedCoinEntity> {
    private static final float AIR_PIVOT_Y_OFFSET = 0.025F;
    private static final float GROUND_PIVOT_Y_OFFSET = 0.0625F;
    private static final float WOBBLE_SPEED = 0.42F;
    private static final float WOBBLE_DEGREES = 7.5F;
    private static final float GROUND_WOBBLE_MAX_TILT = 24.0F;
    private static final float GROUND_WOBBLE_START_FREQUENCY = 0.05F;
    private static final float GROUND_WOBBLE_END_FREQUENCY = 0.38F;
    private static final float GROUND_WOBBLE_SECOND_AXIS_SCALE = 0.9F;
    private static final float GROUND_WOBBLE_LIFT_PER_DEGREE = 0.0008F;
    private final ItemRenderer itemRenderer;

    public TossedCoinEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(TossedCoinEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ItemStack stack = entity.getItem();
        if (stack.isEmpty()) {
            return;
        }

        poseStack.pushPose();

        // The interpolated yaw replaces the parameter, so the base render also receives the
        // smoothed value.
        entityYaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());

        if (entity.isGroundDisplayActive()) {
            float faceFlip = entity.isMintedSide() ? 0.0F : 180.0F;
            // Energy falls from 1 to 0 as the remaining ticks count down, and settleProgress rises
            // from 0 to 1.
            float remainingTicks = Mth.clamp(entity.getGroundDisplayRemainingTicks() - partialTick, 0.0F, TossedCoinEntity.GROUND_DISPLAY_TICKS);
            float energy = remainingTicks / TossedCoinEntity.GROUND_DISPLAY_TICKS;
            float settleProgress = 1.0F - energy;
            // Maps spin rates of 18 to 64 onto a strength of 0.8 to 1.15. For example, a spin rate
            // of 41 gives t = 0.5 and a strength of 0.975.
            float spinStrength = Mth.lerp(Mth.clamp((entity.getSpinRate() - 18.0F) / 46.0F, 0.0F, 1.0F), 0.8F, 1.15F);
            // The amplitude falls as energy to the power 1.5. At energy 0.25 and strength 1, the
            // tilt is 24 × 0.125 = 3 degrees.
            float tiltAmplitude = GROUND_WOBBLE_MAX_TILT * energy * Mth.sqrt(energy) * spinStrength;
            float frequencyScale = Mth.lerp(spinStrength, 1.0F, 1.25F);
            // Phase of a wobble whose frequency ramps linearly from the start to the end frequency over the 60 settle ticks (2 * PI * 60).
            float wobblePhase = 376.99112F * frequencyScale
                    * (GROUND_WOBBLE_START_FREQUENCY * settleProgress + 0.16499999F * settleProgress * settleProgress);
            float tiltX = Mth.cos(wobblePhase) * tiltAmplitude;
            float tiltZ = Mth.sin(wobblePhase) * tiltAmplitude * GROUND_WOBBLE_SECOND_AXIS_SCALE;

            // Raises the pivot by 0.0008 per degree of combined tilt, so a 10 degree tilt lifts it
            // by 0.008.
            poseStack.translate(0.0F, GROUND_PIVOT_Y_OFFSET + Mth.sqrt(tiltX * tiltX + tiltZ * tiltZ) * GROUND_WOBBLE_LIFT_PER_DEGREE, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(entityYaw));
            // The 90 degree turn lays the item flat, and the extra 180 shows the other face. The
            // tilts come after yaw, so they act in the coin's own frame.
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F + faceFlip));
            poseStack.mulPose(Axis.XP.rotationDegrees(tiltX));
            poseStack.mulPose(Axis.YP.rotationDegrees(tiltZ));
        } else {
            // The spin angle grows without bound with tickCount times the spin rate.
            float animationTime = entity.tickCount + partialTick;
            float wobble = Mth.sin(animationTime * WOBBLE_SPEED) * WOBBLE_DEGREES;

            poseStack.translate(0.0F, AIR_PIVOT_Y_OFFSET, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(entityYaw));
            poseStack.mulPose(Axis.ZP.rotationDegrees(wobble));
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F + animationTime * entity.getSpinRate()));
        }

        // Passing the entity id as the seed keeps any random model choice stable for this entity.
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

        // The pose is restored before the base render, so that render is not affected by the
        // coin's transforms.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(TossedCoinEntity entity) {
        // Items are drawn from the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
