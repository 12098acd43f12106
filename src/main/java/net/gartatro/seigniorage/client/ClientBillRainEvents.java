/*
 * Animates a minted bill being charged and swiped, on the client only. In first person it cancels
 * the vanilla hand render and draws both arms and the bill itself. For other views,
 * onRenderPlayerPre saves the model pose and held stacks into maps keyed by entity id, empties the
 * hands, poses the model and hides its arms. renderWorldBillLayer then draws the arms and the bill
 * from the saved stacks, and onRenderPlayerPost puts everything back. A swipe is a start timestamp
 * that swipeProgress turns into 0..1; onClientTick drops expired swipes together with their
 * snapshots.
 */
package net.gartatro.seigniorage.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.gartatro.seigniorage.item.BillItem;

@EventBusSubscriber(modid = "seigniorage", value = Dist.CLIENT)
public final class ClientBillRainEvents {
    /**
     * swipeProgress divides elapsed time by this, so 160 ms after the start the swipe reads 0.5.
     */
    private static final long SWIPE_DURATION_MS = 320L;
    /**
     * Swipe start times from System.currentTimeMillis, keyed by entity id.
     */
    private static final Map<Integer, Long> ACTIVE_SWIPES = new HashMap<>();
    /**
     * Model pose saved before the bill pose is applied. It is removed by onRenderPlayerPost, or by
     * onClientTick once the swipe expires.
     */
    private static final Map<Integer, PlayerPoseSnapshot> ACTIVE_PLAYER_POSES = new HashMap<>();
    /**
     * Copies of both held stacks plus the hand in use. renderWorldBillLayer reads them because the
     * player's hands are empty during that render.
     */
    private static final Map<Integer, HeldItemSnapshot> ACTIVE_PLAYER_ITEMS = new HashMap<>();

    private ClientBillRainEvents() {
    }

    /**
     * Calling this again for the same id restarts the swipe from 0.
     */
    public static void startSwipeAnimation(int playerId) {
        ACTIVE_SWIPES.put(playerId, System.currentTimeMillis());
    }

    /**
     * Removes swipes older than the duration, along with that player's snapshots. iterator.remove
     * lets entries be dropped during the loop without a ConcurrentModificationException.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, Long>> iterator = ACTIVE_SWIPES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Long> entry = iterator.next();
            // With strict greater-than, a swipe exactly 320 ms old survives this tick, but
            // swipeProgress already reads it as 0.
            if (now - entry.getValue() > SWIPE_DURATION_MS) {
                iterator.remove();
                ACTIVE_PLAYER_POSES.remove(entry.getKey());
                ACTIVE_PLAYER_ITEMS.remove(entry.getKey());
            }
        }
    }

    /**
     * Replaces the vanilla first-person hand render while a bill is charging or swiping; other
     * views go through the world-pose path.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || !minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }

        // The first-person pose shows only for the hand in use, or for the main hand while a swipe
        // goes on with no item in use, as in the world pose.
        if ((player.isUsingItem() ? player.getUsedItemHand() : InteractionHand.MAIN_HAND) != event.getHand()) {
            return;
        }

        // The event's own stack must be a minted bill, so a swipe with another item in that hand
        // keeps the vanilla render.
        ItemStack stack = event.getItemStack();
        if (!BillItem.isMintedBill(stack)) {
            return;
        }

        float chargeProgress = chargeProgress(player);
        float swipeProgress = swipeProgress(player.getId());
        // With nothing to animate, the vanilla hand render runs unchanged.
        if (chargeProgress <= 0.0F && swipeProgress <= 0.0F) {
            return;
        }

        // Both arms are drawn through the PlayerRenderer; without one, the method returns before
        // canceling, so vanilla still renders.
        PlayerRenderer playerRenderer = resolvePlayerRenderer(minecraft, player);
        if (playerRenderer == null) {
            return;
        }

        // Canceling stops vanilla from drawing this hand's arm and item on top of the custom pose.
        event.setCanceled(true);

        // Converts the hand into a screen side, so a left-handed player's main hand animates on
        // the left.
        HumanoidArm sourceArm = resolveArm(player, event.getHand());
        HumanoidArm supportArm = sourceArm.getOpposite();

        event.getPoseStack().pushPose();
        // Shifts the whole two-arm pose 0.78 along negative Z and slightly up before each arm adds
        // its own offsets.
        event.getPoseStack().translate(0.0F, 0.02F, -0.78F);
        renderSupportArmFirstPerson(event, playerRenderer, player, supportArm, chargeProgress, swipeProgress);
        renderSourceArmAndBillFirstPerson(event, minecraft, playerRenderer, player, stack, sourceArm, chargeProgress, swipeProgress);
        event.getPoseStack().popPose();
    }

    /**
     * Saves, empties and poses the model so vanilla draws the body without arms or held items; the
     * arms and bill are drawn again in renderWorldBillLayer.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // The same test as in onRenderPlayerPost, so both handlers skip the local first-person
        // player alike.
        if (!(event.getEntity() instanceof AbstractClientPlayer player) || shouldSkipWorldPose(player)) {
            return;
        }

        float chargeProgress = chargeProgress(player);
        float swipeProgress = swipeProgress(player.getId());
        if (chargeProgress <= 0.0F && swipeProgress <= 0.0F) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        // During a swipe after use has ended, no hand is in use, so the main hand is assumed.
        InteractionHand usedHand = player.isUsingItem() ? player.getUsedItemHand() : InteractionHand.MAIN_HAND;
        // Captured before applyWorldPose changes the angles, so onRenderPlayerPost can undo it.
        ACTIVE_PLAYER_POSES.put(player.getId(), PlayerPoseSnapshot.capture(model));
        // Held items are emptied for this render pass and restored in onRenderPlayerPost.
        ACTIVE_PLAYER_ITEMS.put(
            player.getId(),
            new HeldItemSnapshot(
                player.getItemInHand(InteractionHand.MAIN_HAND).copy(),
                player.getItemInHand(InteractionHand.OFF_HAND).copy(),
                usedHand
            )
        );
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // The arms get the bill pose here, but hideBillPoseArms keeps vanilla from drawing them.
        applyWorldPose(model, player, usedHand, chargeProgress, swipeProgress);
        hideBillPoseArms(model);
    }

    /**
     * Puts the held stacks back first, even when there is no pose snapshot, then restores the
     * pose.
     */
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player) || shouldSkipWorldPose(player)) {
            return;
        }

        // Removed rather than read, so a later frame never sees a stale snapshot.
        HeldItemSnapshot heldItemSnapshot = ACTIVE_PLAYER_ITEMS.remove(player.getId());
        if (heldItemSnapshot != null) {
            player.setItemInHand(InteractionHand.MAIN_HAND, heldItemSnapshot.mainHand());
            player.setItemInHand(InteractionHand.OFF_HAND, heldItemSnapshot.offHand());
        }

        PlayerPoseSnapshot snapshot = ACTIVE_PLAYER_POSES.remove(player.getId());
        // No snapshot means onRenderPlayerPre skipped this player or onClientTick already cleared
        // it.
        if (snapshot == null) {
            return;
        }

        snapshot.restore(event.getRenderer().getModel());
    }

    /**
     * Draws the hidden arms and the bill for a player posed by onRenderPlayerPre. It does nothing
     * unless the held-item snapshot for that player exists.
     */
    public static void renderWorldBillLayer(
        RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        AbstractClientPlayer player,
        PlayerModel<AbstractClientPlayer> model
    ) {
        if (shouldSkipWorldPose(player)) {
            return;
        }

        float chargeProgress = chargeProgress(player);
        float swipeProgress = swipeProgress(player.getId());
        if (chargeProgress <= 0.0F && swipeProgress <= 0.0F) {
            return;
        }

        // Without the snapshot, the bill stack is unknown, because the player's real hands are
        // empty at this point.
        HeldItemSnapshot heldItemSnapshot = ACTIVE_PLAYER_ITEMS.get(player.getId());
        if (heldItemSnapshot == null) {
            return;
        }

        HumanoidArm sourceArm = resolveArm(player, heldItemSnapshot.usedHand());
        HumanoidArm supportArm = sourceArm.getOpposite();

        // Takes the stack from the hand on the source side. For a left-handed player using the off
        // hand, the source arm is RIGHT and the main arm is LEFT, so offHand is chosen.
        ItemStack stack = sourceArm == resolveArm(player, InteractionHand.MAIN_HAND)
            ? heldItemSnapshot.mainHand()
            : heldItemSnapshot.offHand();
        if (!BillItem.isMintedBill(stack)) {
            return;
        }

        // applyWorldPose lerps from the model's current angles, so it is applied again here so
        // that the arm parts being drawn carry the bill pose.
        applyWorldPose(model, player, heldItemSnapshot.usedHand(), chargeProgress, swipeProgress);
        // The support arm is drawn first, then the source arm, each alone with the rest of the
        // model hidden.
        renderWorldArm(poseStack, buffer, packedLight, player, model, supportArm);
        renderWorldArm(poseStack, buffer, packedLight, player, model, sourceArm);

        // Mirrors every sideways offset and yaw or roll angle below for a left source arm.
        float sourceSign = sourceArm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        float charge = easeOutCubic(chargeProgress);
        float swipe = easeOutCubic(swipeProgress);
        Minecraft minecraft = Minecraft.getInstance();
        poseStack.pushPose();
        // Moves to the source arm's hand. The fixed translate and the two rotations turn the item
        // upright in the hand before the charge and swipe offsets.
        model.translateToHand(sourceArm, poseStack);
        poseStack.translate(0.0F, 0.66F, 0.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.translate(
            sourceSign * (0.01F - charge * 0.05F + swipe * 0.02F),
            -0.01F + charge * 0.01F + swipe * 0.01F,
            0.04F + swipe * 0.03F
        );
        poseStack.mulPose(Axis.YP.rotationDegrees(sourceSign * (-12.0F + charge * 6.0F + swipe * 4.0F)));
        poseStack.mulPose(Axis.ZP.rotationDegrees(sourceSign * (-8.0F + charge * 4.0F + swipe * 3.0F)));
        poseStack.mulPose(Axis.XP.rotationDegrees(78.0F - charge * 10.0F - swipe * 6.0F));
        // The bill shrinks from 0.56 at rest to 0.52 at full charge.
        float scale = 0.56F - charge * 0.04F;
        poseStack.scale(scale, scale, scale);
        minecraft.getItemRenderer().renderStatic(
            stack,
            ItemDisplayContext.FIXED,
            packedLight,
            OverlayTexture.NO_OVERLAY,
            poseStack,
            buffer,
            player.level(),
            player.getId()
        );
        poseStack.popPose();
    }

    /**
     * Renders one arm and its sleeve with the player's skin texture. The other parts' visibility
     * is saved and restored around the draw. All four arm parts end visible, which undoes
     * hideBillPoseArms until onRenderPlayerPost restores the saved visibility.
     */
    private static void renderWorldArm(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        AbstractClientPlayer player,
        PlayerModel<AbstractClientPlayer> model,
        HumanoidArm arm
    ) {
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityTranslucent(player.getSkin().texture()));
        boolean headVisible = model.head.visible;
        boolean hatVisible = model.hat.visible;
        boolean bodyVisible = model.body.visible;
        boolean jacketVisible = model.jacket.visible;
        boolean rightLegVisible = model.rightLeg.visible;
        boolean leftLegVisible = model.leftLeg.visible;
        boolean rightPantsVisible = model.rightPants.visible;
        boolean leftPantsVisible = model.leftPants.visible;

        model.head.visible = false;
        model.hat.visible = false;
        model.body.visible = false;
        model.jacket.visible = false;
        model.rightLeg.visible = false;
        model.leftLeg.visible = false;
        model.rightPants.visible = false;
        model.leftPants.visible = false;

        if (arm == HumanoidArm.LEFT) {
            model.leftArm.visible = true;
            model.leftSleeve.visible = true;
            model.rightArm.visible = false;
            model.rightSleeve.visible = false;
            model.leftArm.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
            model.leftSleeve.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
        } else {
            model.leftArm.visible = false;
            model.leftSleeve.visible = false;
            model.rightArm.visible = true;
            model.rightSleeve.visible = true;
            model.rightArm.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
            model.rightSleeve.render(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
        }

        model.head.visible = headVisible;
        model.hat.visible = hatVisible;
        model.body.visible = bodyVisible;
        model.jacket.visible = jacketVisible;
        model.rightLeg.visible = rightLegVisible;
        model.leftLeg.visible = leftLegVisible;
        model.rightPants.visible = rightPantsVisible;
        model.leftPants.visible = leftPantsVisible;
        model.leftArm.visible = true;
        model.leftSleeve.visible = true;
        model.rightArm.visible = true;
        model.rightSleeve.visible = true;
    }

    /**
     * handSide mirrors the pose for a left arm. As the eased swipe goes from 0 to 1, the yaw goes
     * from 82 to 10 degrees and the roll from 58 to 16, swinging the support arm across.
     */
    private static void renderSupportArmFirstPerson(
        RenderHandEvent event,
        PlayerRenderer playerRenderer,
        LocalPlayer player,
        HumanoidArm arm,
        float chargeProgress,
        float swipeProgress
    ) {
        float handSide = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
        float charge = easeOutCubic(chargeProgress);
        float swipe = easeOutCubic(swipeProgress);
        event.getPoseStack().pushPose();
        event.getPoseStack().translate(
            -handSide * 0.02F,
            -0.90F + charge * 0.08F + swipe * 0.02F,
            0.10F + charge * 0.02F + swipe * 0.02F
        );
        event.getPoseStack().mulPose(Axis.YP.rotationDegrees(handSide * (82.0F - swipe * 72.0F)));
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees(68.0F - charge * 10.0F - swipe * 22.0F));
        event.getPoseStack().mulPose(Axis.ZP.rotationDegrees(handSide * (58.0F - swipe * 42.0F)));
        event.getPoseStack().translate(handSide * (0.02F + swipe * 0.18F), -0.02F + swipe * 0.01F, 0.03F + swipe * 0.10F);
        renderArm(playerRenderer, player, arm, event);
        event.getPoseStack().popPose();
    }

    /**
     * The bill transform is applied after renderArm on the same pushed stack, so the bill follows
     * the arm's final placement. It then scales from 0.40 down to 0.38 at full charge.
     */
    private static void renderSourceArmAndBillFirstPerson(
        RenderHandEvent event,
        Minecraft minecraft,
        PlayerRenderer playerRenderer,
        LocalPlayer player,
        ItemStack stack,
        HumanoidArm arm,
        float chargeProgress,
        float swipeProgress
    ) {
        float handSide = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
        float charge = easeOutCubic(chargeProgress);
        float swipe = easeOutCubic(swipeProgress);
        event.getPoseStack().pushPose();
        event.getPoseStack().translate(
            handSide * 0.02F,
            -0.92F + charge * 0.06F + swipe * 0.01F,
            0.10F + charge * 0.02F
        );
        event.getPoseStack().mulPose(Axis.YP.rotationDegrees(handSide * (88.0F + swipe * 4.0F)));
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees(66.0F - charge * 8.0F - swipe * 4.0F));
        event.getPoseStack().mulPose(Axis.ZP.rotationDegrees(-handSide * (56.0F - swipe * 4.0F)));
        event.getPoseStack().translate(handSide * (0.03F + swipe * 0.02F), -0.04F, 0.04F);
        renderArm(playerRenderer, player, arm, event);

        event.getPoseStack().translate(handSide * (0.06F - charge * 0.03F + swipe * 0.01F), 0.10F + charge * 0.02F, 0.02F + swipe * 0.01F);
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees(-90.0F));
        event.getPoseStack().mulPose(Axis.YP.rotationDegrees(180.0F + handSide * (10.0F - charge * 4.0F + swipe * 4.0F)));
        event.getPoseStack().mulPose(Axis.ZP.rotationDegrees(handSide * (-18.0F + charge * 8.0F + swipe * 4.0F)));
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees(84.0F - charge * 6.0F - swipe * 4.0F));
        float scale = 0.40F - charge * 0.02F;
        event.getPoseStack().scale(scale, scale, scale);
        minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, event.getPackedLight(), OverlayTexture.NO_OVERLAY, event.getPoseStack(), event.getMultiBufferSource(), player.level(), player.getId());
        event.getPoseStack().popPose();
    }

    /**
     * Each angle is lerped toward its charge target by the eased charge, then toward its swipe
     * target by the eased swipe, so the swipe pose takes over as swipe nears 1. For example, raw
     * charge 0.5 eases to 0.875 and moves body yaw 87.5% of the way to sourceSign times 0.04.
     */
    private static void applyWorldPose(
        PlayerModel<AbstractClientPlayer> model,
        AbstractClientPlayer player,
        InteractionHand usedHand,
        float chargeProgress,
        float swipeProgress
    ) {
        HumanoidArm sourceArm = resolveArm(player, usedHand);
        HumanoidArm supportArm = sourceArm.getOpposite();
        float sourceSign = sourceArm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        float supportSign = -sourceSign;
        float charge = easeOutCubic(chargeProgress);
        float swipe = easeOutCubic(swipeProgress);
        // Values that have no separate charge and swipe steps blend by whichever phase is further
        // along.
        float blend = Math.max(charge, swipe);

        model.body.yRot = Mth.lerp(charge, model.body.yRot, sourceSign * 0.04F);
        // -supportSign equals sourceSign, so the swipe turns the body 0.16 rad toward the source
        // side.
        model.body.yRot = Mth.lerp(swipe, model.body.yRot, -supportSign * 0.16F);
        model.body.xRot = Mth.lerp(blend, model.body.xRot, 0.04F + charge * 0.08F - swipe * 0.02F);
        model.head.yRot = Mth.lerp(blend, model.head.yRot, supportSign * 0.04F);
        model.head.xRot = Mth.lerp(blend, model.head.xRot, 0.02F + charge * 0.04F);
        // Hat and sleeves copy the parts they cover so the overlays line up with the new pose.
        model.hat.copyFrom(model.head);

        applySourceArmPose(sourceArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm, sourceSign, charge, swipe);
        applySupportArmPose(supportArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm, supportSign, charge, swipe);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }

    /**
     * Hides the arm parts so the vanilla body render skips them while the bill pose is shown.
     */
    private static void hideBillPoseArms(PlayerModel<AbstractClientPlayer> model) {
        model.leftArm.visible = false;
        model.rightArm.visible = false;
        model.leftSleeve.visible = false;
        model.rightSleeve.visible = false;
    }

    /**
     * Angles are in radians. At full swipe the result is the swipe target whatever the charge was.
     * The sign flips yaw and roll for the left arm.
     */
    private static void applySourceArmPose(ModelPart arm, float sign, float charge, float swipe) {
        arm.xRot = Mth.lerp(charge, arm.xRot, -1.14F);
        arm.xRot = Mth.lerp(swipe, arm.xRot, -1.00F);
        arm.yRot = Mth.lerp(charge, arm.yRot, -sign * 0.68F);
        arm.yRot = Mth.lerp(swipe, arm.yRot, -sign * 0.36F);
        arm.zRot = Mth.lerp(charge, arm.zRot, sign * 0.02F);
        arm.zRot = Mth.lerp(swipe, arm.zRot, sign * 0.18F);
    }

    /**
     * The charge raises the arm to -1.58 rad pitch; the swipe drops it to -0.34 and swings the
     * roll out to 1.62 rad on the arm's side.
     */
    private static void applySupportArmPose(ModelPart arm, float sign, float charge, float swipe) {
        arm.xRot = Mth.lerp(charge, arm.xRot, -1.58F);
        arm.xRot = Mth.lerp(swipe, arm.xRot, -0.34F);
        arm.yRot = Mth.lerp(charge, arm.yRot, -sign * 0.78F);
        arm.yRot = Mth.lerp(swipe, arm.yRot, sign * 0.34F);
        arm.zRot = Mth.lerp(charge, arm.zRot, sign * 0.72F);
        arm.zRot = Mth.lerp(swipe, arm.zRot, sign * 1.62F);
    }

    /**
     * Null when the entity renderer for the player is not a PlayerRenderer; onRenderHand then
     * leaves vanilla rendering alone.
     */
    private static PlayerRenderer resolvePlayerRenderer(Minecraft minecraft, LocalPlayer player) {
        return minecraft.getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer ? renderer : null;
    }

    /**
     * True only for the local player in first person; that view is drawn by onRenderHand instead.
     */
    private static boolean shouldSkipWorldPose(AbstractClientPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        return player == minecraft.player && minecraft.options.getCameraType().isFirstPerson();
    }

    /**
     * Non-zero only while a minted bill is being used; otherwise the bill pose depends on the
     * swipe alone.
     */
    private static float chargeProgress(AbstractClientPlayer player) {
        if (player.isUsingItem() && BillItem.isMintedBill(player.getUseItem())) {
            return BillItem.chargeProgress(player.getUseItem(), player);
        }
        return 0.0F;
    }

    /**
     * Maps a hand to a screen side. For a left-handed player, MAIN_HAND gives LEFT and OFF_HAND
     * gives RIGHT.
     */
    private static HumanoidArm resolveArm(AbstractClientPlayer player, InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
    }

    private static void renderArm(PlayerRenderer playerRenderer, LocalPlayer player, HumanoidArm arm, RenderHandEvent event) {
        if (arm == HumanoidArm.RIGHT) {
            playerRenderer.renderRightHand(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), player);
        } else {
            playerRenderer.renderLeftHand(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), player);
        }
    }

    /**
     * Returns 0 when no swipe is stored. Otherwise it returns elapsed time over the duration,
     * clamped to 0..1, so 80 ms gives 0.25.
     */
    private static float swipeProgress(int playerId) {
        Long swipeStart = ACTIVE_SWIPES.get(playerId);
        if (swipeStart == null) {
            return 0.0F;
        }
        float progress = Mth.clamp((System.currentTimeMillis() - swipeStart) / (float) SWIPE_DURATION_MS, 0.0F, 1.0F);
        // A finished swipe is dropped immediately and reads as 0, without waiting for the next
        // tick. Its pose and item snapshots stay for onRenderPlayerPost to restore.
        if (progress >= 1.0F) {
            ACTIVE_SWIPES.remove(playerId);
            return 0.0F;
        }
        return progress;
    }

    /**
     * Computes 1 - (1 - v)^3, which keeps 0 and 1 fixed and front-loads the motion: 0.5 maps to
     * 0.875.
     */
    private static float easeOutCubic(float value) {
        float inverse = 1.0F - value;
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * Holds copies of both stacks, taken before the hands were emptied, and the hand that drives
     * the pose.
     */
    private record HeldItemSnapshot(ItemStack mainHand, ItemStack offHand, InteractionHand usedHand) {
    }

    /**
     * Covers the parts that applyWorldPose and hideBillPoseArms change: the head, hat, body, arms
     * and sleeves, plus the arms' visibility.
     */
    private record PlayerPoseSnapshot(
        PartPose head,
        PartPose hat,
        PartPose body,
        PartPose rightArm,
        PartPose leftArm,
        PartPose rightSleeve,
        PartPose leftSleeve,
        boolean rightArmVisible,
        boolean leftArmVisible,
        boolean rightSleeveVisible,
        boolean leftSleeveVisible
    ) {
        private static PlayerPoseSnapshot capture(PlayerModel<?> model) {
            return new PlayerPoseSnapshot(
                model.head.storePose(),
                model.hat.storePose(),
                model.body.storePose(),
                model.rightArm.storePose(),
                model.leftArm.storePose(),
                model.rightSleeve.storePose(),
                model.leftSleeve.storePose(),
                model.rightArm.visible,
                model.leftArm.visible,
                model.rightSleeve.visible,
                model.leftSleeve.visible
            );
        }

        private void restore(PlayerModel<?> model) {
            model.head.loadPose(this.head);
            model.hat.loadPose(this.hat);
            model.body.loadPose(this.body);
            model.rightArm.loadPose(this.rightArm);
            model.leftArm.loadPose(this.leftArm);
            model.rightSleeve.loadPose(this.rightSleeve);
            model.leftSleeve.loadPose(this.leftSleeve);
            model.rightArm.visible = this.rightArmVisible;
            model.leftArm.visible = this.leftArmVisible;
            model.rightSleeve.visible = this.rightSleeveVisible;
            model.leftSleeve.visible = this.leftSleeveVisible;
        }
    }
}
