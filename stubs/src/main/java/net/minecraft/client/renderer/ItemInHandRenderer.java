// Stand-in for Minecraft's ItemInHandRenderer (not the game's code): first-person hands, each after a RenderHandEvent.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand,
            PoseStack poseStack, MultiBufferSource buffer, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        itemRenderer.renderStatic(entity, stack, displayContext, leftHand, poseStack, buffer, entity.level(), seed,
                OverlayTexture.NO_OVERLAY, entity.getId() + displayContext.ordinal());
    }

    /** Both hands of the first-person view: RenderHandEvent first; if not cancelled, the held item. */
    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource buffer, LocalPlayer player, int packedLight) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            // Swing and equip progress are always 0 and the pitch is not interpolated here, unlike
            // Minecraft, which passes the hand's animation state.
            RenderHandEvent event = new RenderHandEvent(hand, poseStack, buffer, packedLight, partialTick, player.getXRot(), 0.0F, 0.0F, stack);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                continue;
            }
            boolean mainHand = hand == InteractionHand.MAIN_HAND;
            HumanoidArm arm = mainHand ? player.getMainArm() : player.getMainArm().getOpposite();
            boolean left = arm == HumanoidArm.LEFT;
            // No arm and no swing or equip movement are drawn in this stub; Minecraft's also draws
            // the bare arm and moves the item with these.
            poseStack.pushPose();
            renderItem(player, stack, left ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    left, poseStack, buffer, packedLight);
            poseStack.popPose();
        }
    }
}
