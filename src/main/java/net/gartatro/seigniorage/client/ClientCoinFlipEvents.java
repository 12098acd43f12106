/*
 * Client-side animation for coin use. While a minted coin is being charged, it poses the holder's
 * arm and draws the coin in hand. After startRevealAnimation, it plays a timed catch-and-reveal of
 * one of the coin's faces, both in first person and on player models in the world. Each reveal is
 * stored per entity id with a wall-clock start time, progress is read from the clock on every
 * frame, and entries expire after the animation plus a hold period, checked both by the tick
 * handler and on lookup. For world rendering, onRenderPlayerPre snapshots the model pose and held
 * stacks, empties hands and hides arms, then renderRevealWorldLayer draws posed arms and the coin,
 * and onRenderPlayerPost restores the snapshots, so these must run in that order for each player
 * render.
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
import net.gartatro.seigniorage.item.CoinItem;

@EventBusSubscriber(modid = "seigniorage", value = Dist.CLIENT)
public final class ClientCoinFlipEvents {
    /**
     * A reveal animates for 900 ms and then holds its final pose for 3000 ms more; onClientTick
     * and isExpired drop it once more than 3900 ms have passed since its start.
     */
    private static final long REVEAL_DURATION_MS = 900L;
    private static final long REVEAL_HOLD_MS = 3000L;
    /**
     * The first-person coin view lasts 1000 ms from the reveal start, after which onRenderHand
     * stops cancelling vanilla hand rendering even though the reveal may still be active for world
     * views.
     */
    private static final long FIRST_PERSON_REVEAL_DISPLAY_MS = 1000L;
    /**
     * Fractions of first-person reveal progress: the coin is drawn on the source arm below 0.20,
     * on the destination arm from 0.62, and not at all in between.
     */
    private static final float REVEAL_SOURCE_VISIBLE_UNTIL = 0.20F;
    private static final float REVEAL_DESTINATION_VISIBLE_FROM = 0.62F;
    /**
     * When true, the local player's world model is drawn even in first person and applyRevealPose
     * switches to the alternate mirrored pose; while false, shouldSkipWorldReveal suppresses world
     * reveal drawing for the local first-person player.
     */
    private static final boolean DEBUG_MIRROR_FIRST_PERSON_REVEAL_IN_WORLD = false;
    /**
     * Arm offsets in model units, pixels over 16: the arm pivot sits 5/16 to the side and 2/16
     * down, and the hand lies 10/16 further along the arm.
     */
    private static final float PLAYER_ARM_PIVOT_X = 5.0F / 16.0F;
    private static final float PLAYER_ARM_PIVOT_Y = 2.0F / 16.0F;
    private static final float PLAYER_ARM_HAND_Y = 10.0F / 16.0F;
    /**
     * Camera-space positions where the covering and receiving arm pivots are placed in first
     * person; x is an unsigned side distance multiplied by armSign, so one anchor serves either
     * side.
     */
    private static final FirstPersonShoulderAnchor MAIN_HAND_SHOULDER = new FirstPersonShoulderAnchor(0.26F, -0.92F, 0.18F);
    private static final FirstPersonShoulderAnchor OFF_HAND_SHOULDER = new FirstPersonShoulderAnchor(0.26F, -0.90F, 0.18F);
    /**
     * Coin placement in the hand's local frame after the arm rotation: offsets, then Y, X and Z
     * angles in degrees, then uniform scale, as read by applyFirstPersonCoinFromArm.
     */
    private static final FirstPersonCoinAnchor MAIN_HAND_PALM =
        new FirstPersonCoinAnchor(0.01F, 0.01F, 0.03F, 84.0F, -10.0F, -10.0F, 0.40F);
    private static final FirstPersonCoinAnchor OFF_HAND_BACK =
        new FirstPersonCoinAnchor(0.05F, 0.02F, 0.03F, 92.0F, -4.0F, -8.0F, 0.48F);
    /**
     * World-model coin placements for the palm (catch) and the back of the hand (reveal) per side;
     * each left entry negates the right entry's X offset and Z angle, and only the back-of-hand
     * entries move with the lift phase.
     */
    private static final HandSurfacePosition RIGHT_PALM_POSITION =
        new HandSurfacePosition(HumanoidArm.RIGHT, 0.02F, -0.02F, 0.03F, 88.0F, 10.0F, 0.44F, 0.0F, 0.0F);
    private static final HandSurfacePosition LEFT_PALM_POSITION =
        new HandSurfacePosition(HumanoidArm.LEFT, -0.02F, -0.02F, 0.03F, 88.0F, -10.0F, 0.44F, 0.0F, 0.0F);
    private static final HandSurfacePosition LEFT_HAND_BACK_POSITION =
        new HandSurfacePosition(HumanoidArm.LEFT, -0.02F, -0.04F, 0.05F, 92.0F, -6.0F, 0.46F, 0.03F, -0.01F);
    private static final HandSurfacePosition RIGHT_HAND_BACK_POSITION =
        new HandSurfacePosition(HumanoidArm.RIGHT, 0.02F, -0.04F, 0.05F, 92.0F, 6.0F, 0.46F, 0.03F, -0.01F);
    /**
     * Keyframe tables are listed in progress order from 0 to 1, and the samplers rely on ascending
     * times and at least one entry; here the last two entries are equal, so the clasp target holds
     * still after 0.38.
     */
    private static final FirstPersonTargetKeyframe[] FIRST_PERSON_TARGET_KEYFRAMES = new FirstPersonTargetKeyframe[] {
        new FirstPersonTargetKeyframe(0.00F, new FirstPersonClaspTarget(0.08F, -1.02F, 0.20F)),
        new FirstPersonTargetKeyframe(0.10F, new FirstPersonClaspTarget(0.00F, -0.86F, 0.10F)),
        new FirstPersonTargetKeyframe(0.22F, new FirstPersonClaspTarget(-0.01F, -0.80F, 0.08F)),
        new FirstPersonTargetKeyframe(0.38F, new FirstPersonClaspTarget(-0.01F, -0.78F, 0.08F)),
        new FirstPersonTargetKeyframe(1.00F, new FirstPersonClaspTarget(-0.01F, -0.78F, 0.08F))
    };
    /**
     * Each pose lists yRot, xRot and zRot in degrees, then translation; from 0.38 onward the
     * receiving arm holds one fixed pose.
     */
    private static final FirstPersonArmKeyframe[] FIRST_PERSON_RECEIVING_ARM_KEYFRAMES = new FirstPersonArmKeyframe[] {
        new FirstPersonArmKeyframe(0.00F, new FirstPersonArmPose(92.0F, 42.0F, 26.0F, -0.12F, -0.14F, 0.12F)),
        new FirstPersonArmKeyframe(0.10F, new FirstPersonArmPose(88.0F, 60.0F, 80.0F, -0.03F, -0.02F, 0.04F)),
        new FirstPersonArmKeyframe(0.22F, new FirstPersonArmPose(86.0F, 68.0F, 98.0F, 0.00F, -0.02F, 0.03F)),
        new FirstPersonArmKeyframe(0.38F, new FirstPersonArmPose(84.0F, 60.0F, 104.0F, 0.01F, -0.01F, 0.04F)),
        new FirstPersonArmKeyframe(1.00F, new FirstPersonArmPose(84.0F, 60.0F, 104.0F, 0.01F, -0.01F, 0.04F))
    };
    /**
     * Unlike the receiving arm, the covering arm keeps drifting slightly between 0.38 and 1.00;
     * for example, yRot eases from 58 to 56 degrees.
     */
    private static final FirstPersonArmKeyframe[] FIRST_PERSON_COVERING_ARM_KEYFRAMES = new FirstPersonArmKeyframe[] {
        new FirstPersonArmKeyframe(0.00F, new FirstPersonArmPose(112.0F, 28.0F, -12.0F, 0.26F, -0.16F, 0.14F)),
        new FirstPersonArmKeyframe(0.10F, new FirstPersonArmPose(92.0F, 42.0F, -74.0F, 0.02F, -0.04F, 0.05F)),
        new FirstPersonArmKeyframe(0.22F, new FirstPersonArmPose(82.0F, 18.0F, -92.0F, -0.01F, -0.08F, 0.04F)),
        new FirstPersonArmKeyframe(0.38F, new FirstPersonArmPose(58.0F, -8.0F, -34.0F, 0.26F, -0.22F, 0.14F)),
        new FirstPersonArmKeyframe(1.00F, new FirstPersonArmPose(56.0F, -10.0F, -30.0F, 0.28F, -0.22F, 0.14F))
    };
    /**
     * The coin is hidden up to 0.16, turns visible inside the 0.16–0.20 segment, grows from scale
     * 0.74 to 0.82 by 0.38, and then holds.
     */
    private static final FirstPersonCoinKeyframe[] FIRST_PERSON_COIN_KEYFRAMES = new FirstPersonCoinKeyframe[] {
        new FirstPersonCoinKeyframe(0.00F, FirstPersonCoinPose.hidden()),
        new FirstPersonCoinKeyframe(0.16F, FirstPersonCoinPose.hidden()),
        new FirstPersonCoinKeyframe(0.20F, new FirstPersonCoinPose(true, 0.0F, 0.03F, 0.03F, 92.0F, -2.0F, 0.74F)),
        new FirstPersonCoinKeyframe(0.38F, new FirstPersonCoinPose(true, 0.0F, 0.08F, 0.04F, 92.0F, 0.0F, 0.82F)),
        new FirstPersonCoinKeyframe(1.00F, new FirstPersonCoinPose(true, 0.0F, 0.08F, 0.04F, 92.0F, 0.0F, 0.82F))
    };
    /**
     * Per-entity-id state: the running reveal, the model pose captured in onRenderPlayerPre, and
     * copies of the held stacks removed for the current render; the last two normally live only
     * from a player's Pre event to its Post event.
     */
    private static final Map<Integer, RevealAnimation> ACTIVE_REVEALS = new HashMap<>();
    private static final Map<Integer, ArmPoseSnapshot> ACTIVE_PLAYER_POSES = new HashMap<>();
    private static final Map<Integer, HeldItemSnapshot> ACTIVE_PLAYER_ITEMS = new HashMap<>();

    private ClientCoinFlipEvents() {
    }

    /**
     * Starts or restarts the reveal for an entity: an existing entry with the same id is replaced,
     * so a second flip resets the timer. The stack is copied, so later changes to the caller's
     * stack do not alter the coin drawn. When mintedSide is false, every drawing path adds a 180
     * degree turn about X to show the other face.
     */
    public static void startRevealAnimation(
        int playerId,
        ItemStack stack,
        boolean mintedSide,
        boolean usedMainHand
    ) {
        ACTIVE_REVEALS.put(playerId, new RevealAnimation(stack.copy(), mintedSide, usedMainHand, System.currentTimeMillis()));
    }

    /**
     * Evicts reveals older than 3900 ms through the iterator, which is the way to remove from a
     * HashMap while walking it, and drops the matching pose snapshot with each. Expiry is also
     * checked on lookup in getActiveReveal, so rendering does not have to wait for a tick to stop.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, RevealAnimation>> iterator = ACTIVE_REVEALS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, RevealAnimation> entry = iterator.next();
            if (now - entry.getValue().startTimeMs() > REVEAL_DURATION_MS + REVEAL_HOLD_MS) {
                iterator.remove();
                ACTIVE_PLAYER_POSES.remove(entry.getKey());
            }
        }
    }

    /**
     * Runs once per hand per frame for the local player. During the first second of the player's
     * own reveal in first person, both hand passes are cancelled and only the main-hand pass draws
     * the coin. After that second, the reveal branch returns without cancelling, so vanilla hands
     * show again. Otherwise, while a minted coin is in use, the using hand's pass is replaced by a
     * custom arm and coin pose that moves with charge.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }

        RevealAnimation reveal = getActiveReveal(player.getId());
        // The reveal branch takes precedence for as long as a reveal exists, so the charge pose is
        // not drawn in first person during a reveal.
        if (reveal != null && minecraft.options.getCameraType().isFirstPerson()) {
            if (firstPersonRevealVisible(reveal)) {
                event.setCanceled(true);
            }
            // Only the main-hand event draws the coin, so it appears once per frame even though
            // both hand events are cancelled.
            if (event.getHand() == InteractionHand.MAIN_HAND && firstPersonRevealVisible(reveal)) {
                renderRevealFirstPerson(event, minecraft, player, reveal);
            }
            return;
        }

        // The other hand's event falls through to vanilla rendering; only the hand that is using
        // the item is replaced.
        if (!player.isUsingItem() || player.getUsedItemHand() != event.getHand()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (!CoinItem.isMintedCoin(stack)) {
            return;
        }
        boolean leftHand = isLeftHand(player, event.getHand());
        // Elapsed use time in ticks, including the partial frame: with a use duration of 72000,
        // 71990 ticks remaining and partial tick 0.5, this gives 72000 − 71989.5 = 10.5.
        float chargeTicks = stack.getUseDuration(player) - (player.getUseItemRemainingTicks() - event.getPartialTick());
        float charge = CoinItem.chargeProgress(chargeTicks);
        // +1 for the right side and −1 for the left, mirroring every X offset and Y/Z angle below.
        float handSide = leftHand ? -1.0F : 1.0F;
        PlayerRenderer playerRenderer = resolvePlayerRenderer(minecraft, player);

        // Cancelled before drawing so vanilla draws neither the arm nor the item for this hand; if
        // no player renderer is found, the coin is still drawn without an arm.
        event.setCanceled(true);
        if (playerRenderer != null) {
            event.getPoseStack().pushPose();
            // The arm moves with charge: at charge 0 it sits at x = ±0.60, y = −0.84, z = −0.96,
            // and at charge 1 it sits at ±0.50, −0.82, −0.78.
            event.getPoseStack().translate(
                handSide * (0.60F - charge * 0.10F),
                -0.84F + charge * 0.02F,
                -0.96F + charge * 0.18F
            );
            // Rotations apply Y, then Z, then X about the translated origin; yaw eases from 46 to
            // 32 degrees and pitch from 98 to 80 as charge goes from 0 to 1.
            event.getPoseStack().mulPose(Axis.YP.rotationDegrees(handSide * (46.0F - charge * 14.0F)));
            event.getPoseStack().mulPose(Axis.ZP.rotationDegrees(handSide * (18.0F - charge * 8.0F)));
            event.getPoseStack().mulPose(Axis.XP.rotationDegrees(98.0F - charge * 18.0F));
            renderPlayerArm(playerRenderer, player, leftHand ? HumanoidArm.LEFT : HumanoidArm.RIGHT, event);
            event.getPoseStack().popPose();
        }

        // The coin gets its own pushed pose, independent of the arm's; it moves from (±0.47,
        // −0.49, −0.68) at charge 0 to (±0.40, −0.45, −0.48) at charge 1.
        event.getPoseStack().pushPose();
        event.getPoseStack().translate(
            handSide * (0.47F - charge * 0.07F),
            -0.49F + charge * 0.04F,
            -0.68F + charge * 0.20F
        );
        event.getPoseStack().mulPose(Axis.YP.rotationDegrees(handSide * (-22.0F + charge * 14.0F)));
        event.getPoseStack().mulPose(Axis.ZP.rotationDegrees(handSide * (-18.0F + charge * 9.0F)));
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees(14.0F - charge * 6.0F));
        // Scale shrinks from 1.08 at charge 0 to 1.00 at charge 1.
        float scale = 1.08F - charge * 0.08F;
        event.getPoseStack().scale(scale, scale, scale);
        // Drawn through the first-person item renderer with the left or right display context, so
        // the item model's own first-person transforms apply on top of this pose.
        minecraft.gameRenderer.itemInHandRenderer.renderItem(
            player,
            stack,
            leftHand ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
            leftHand,
            event.getPoseStack(),
            event.getMultiBufferSource(),
            event.getPackedLight()
        );
        event.getPoseStack().popPose();
    }

    /**
     * Prepares a player's world model for renderRevealWorldLayer when a reveal is active or a
     * minted coin is charging. It stores the current model pose and copies of both held stacks,
     * then empties hands so vanilla item drawing has nothing to show. During a reveal, both hands
     * and all arm parts are cleared; while charging, only the using hand and its arm are.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player) || shouldSkipWorldReveal(player)) {
            return;
        }

        RevealAnimation reveal = getActiveReveal(player.getId());
        float charge = chargeProgress(player);
        if (reveal == null && charge <= 0.0F) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        // A reveal records which hand started it; while charging, the hand comes from the live use
        // state.
        InteractionHand activeHand = reveal != null ? (reveal.usedMainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND) : player.getUsedItemHand();
        // Snapshots are taken before any change so onRenderPlayerPost can restore exactly what was
        // set up before; the model belongs to the renderer and is reused for other players, so
        // leaving it altered would carry over to the next one drawn.
        ACTIVE_PLAYER_POSES.put(player.getId(), ArmPoseSnapshot.capture(model));
        ACTIVE_PLAYER_ITEMS.put(
            player.getId(),
            new HeldItemSnapshot(
                player.getItemInHand(InteractionHand.MAIN_HAND).copy(),
                player.getItemInHand(InteractionHand.OFF_HAND).copy(),
                activeHand
            )
        );
        if (reveal != null) {
            // setItemInHand changes the player's real hand contents for the length of this render;
            // onRenderPlayerPost puts the copies back.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            hideBaseRevealArms(model);
            return;
        }

        player.setItemInHand(activeHand, ItemStack.EMPTY);
        hideSingleArm(model, resolveArm(player, activeHand));
    }

    /**
     * Undoes onRenderPlayerPre by putting the saved stacks back into both hands and reloading the
     * saved part poses and arm visibility. Both entries are removed, so each snapshot is applied
     * once; if Pre returned early, nothing is found and nothing changes. The skip test is the same
     * one Pre uses.
     */
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player) || shouldSkipWorldReveal(player)) {
            return;
        }

        ArmPoseSnapshot poseSnapshot = ACTIVE_PLAYER_POSES.remove(player.getId());
        HeldItemSnapshot heldItemSnapshot = ACTIVE_PLAYER_ITEMS.remove(player.getId());
        if (heldItemSnapshot != null) {
            player.setItemInHand(InteractionHand.MAIN_HAND, heldItemSnapshot.mainHand());
            player.setItemInHand(InteractionHand.OFF_HAND, heldItemSnapshot.offHand());
        }
        if (poseSnapshot == null) {
            return;
        }

        poseSnapshot.restore(event.getRenderer().getModel());
    }

    /**
     * The main hand is on the left only when the main arm is left; the off hand is on the left
     * whenever the main arm is not.
     */
    private static boolean isLeftHand(LocalPlayer player, InteractionHand hand) {
        HumanoidArm mainArm = player.getMainArm();
        return hand == InteractionHand.MAIN_HAND ? mainArm == HumanoidArm.LEFT : mainArm != HumanoidArm.LEFT;
    }

    /**
     * Draws the revealed coin in front of the camera during the 1000 ms first-person window. It
     * appears over the first 18% (180 ms), loses its tilt between 18% and 48%, and shrinks
     * slightly over the last 18%. Scale is 1.25 at the start, 1.43 once it has appeared, and 1.33
     * at the end; the coin starts 0.06 higher and 0.08 further away than its settled spot.
     */
    private static void renderRevealFirstPerson(
        RenderHandEvent event,
        Minecraft minecraft,
        LocalPlayer player,
        RevealAnimation reveal
    ) {
        event.getPoseStack().pushPose();
        float displayProgress = firstPersonRevealProgress(reveal);
        float appear = phase(displayProgress, 0.00F, 0.18F);
        float settle = phase(displayProgress, 0.18F, 0.48F);
        float fade = phase(displayProgress, 0.82F, 1.00F);
        // The other face is shown by turning the coin half a turn about X before drawing.
        float faceFlip = reveal.mintedSide() ? 0.0F : 180.0F;
        event.getPoseStack().translate(0.0F, -0.02F + (1.0F - appear) * 0.06F, -0.95F + appear * 0.08F);
        // A half turn about Y reorients the fixed-context item model; the face flip follows, then
        // a tilt of up to 6 degrees that eases to zero as settle completes.
        event.getPoseStack().mulPose(Axis.YP.rotationDegrees(180.0F));
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees(faceFlip));
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees((1.0F - settle) * 6.0F));
        float scale = 1.25F + appear * 0.18F - fade * 0.10F;
        event.getPoseStack().scale(scale, scale, scale);
        renderRevealCoinFixed(event, minecraft, player, reveal);
        event.getPoseStack().popPose();
    }

    /**
     * True for the first 1000 ms after the reveal starts, inclusive.
     */
    private static boolean firstPersonRevealVisible(RevealAnimation reveal) {
        return System.currentTimeMillis() - reveal.startTimeMs() <= FIRST_PERSON_REVEAL_DISPLAY_MS;
    }

    /**
     * Elapsed time over the 1000 ms window, clamped to 0..1: 250 ms gives 0.25, and any time after
     * the window stays at 1.
     */
    private static float firstPersonRevealProgress(RevealAnimation reveal) {
        return Mth.clamp((System.currentTimeMillis() - reveal.startTimeMs()) / (float) FIRST_PERSON_REVEAL_DISPLAY_MS, 0.0F, 1.0F);
    }

    /**
     * Places the coin on the source arm's palm early in the reveal and on the destination arm's
     * back late in it, with arm angles that ease through catch, stamp and lift phases. Below 0.20
     * progress the coin is on the source arm and the method returns early; from 0.20 to just under
     * 0.62 nothing is drawn; from 0.62 on it sits on the destination arm.
     */
    private static void renderRevealCoinFirstPerson(
        RenderHandEvent event,
        Minecraft minecraft,
        LocalPlayer player,
        RevealAnimation reveal,
        HumanoidArm sourceArm,
        HumanoidArm destinationArm,
        float progress
    ) {
        float faceFlip = reveal.mintedSide() ? 0.0F : 180.0F;
        float catchPhase = phase(progress, 0.00F, 0.22F);
        float stampPhase = phase(progress, 0.22F, 0.52F);
        float liftPhase = phase(progress, 0.58F, 0.82F);
        // The receive window overlaps catch and stamp; each phase value is an eased 0..1 fraction
        // of its own window of progress.
        float receivePhase = phase(progress, 0.00F, 0.28F);
        float revealPhase = phase(progress, 0.58F, 0.82F);

        if (progress < REVEAL_SOURCE_VISIBLE_UNTIL) {
            event.getPoseStack().pushPose();
            // The three angle arguments are X, Y and Z in degrees; Y and Z are multiplied by
            // armSign, so the same numbers mirror for a left arm.
            applyFirstPersonCoinFromArm(
                event.getPoseStack(),
                sourceArm,
                MAIN_HAND_SHOULDER,
                0.00F - catchPhase * 0.02F - stampPhase * 0.06F + liftPhase * 0.05F,
                -0.02F + catchPhase * 0.01F - liftPhase * 0.01F,
                0.03F + catchPhase * 0.01F,
                -63.0F - catchPhase * 6.0F - stampPhase * 8.0F + liftPhase * 47.0F,
                -armSign(sourceArm) * (30.0F - catchPhase * 6.0F - stampPhase * 19.0F + liftPhase * 33.0F),
                armSign(sourceArm) * (10.0F + catchPhase * 10.0F + stampPhase * 61.0F - liftPhase * 56.0F),
                MAIN_HAND_PALM,
                faceFlip
            );
            renderRevealCoinFixed(event, minecraft, player, reveal);
            event.getPoseStack().popPose();
            return;
        }

        if (progress < REVEAL_DESTINATION_VISIBLE_FROM) {
            return;
        }

        event.getPoseStack().pushPose();
        applyFirstPersonCoinFromArm(
            event.getPoseStack(),
            destinationArm,
            OFF_HAND_SHOULDER,
            -0.01F - stampPhase * 0.05F - revealPhase * 0.05F,
            -0.01F + receivePhase * 0.01F + revealPhase * 0.01F,
            0.03F + receivePhase * 0.01F + revealPhase * 0.02F,
            -74.0F - stampPhase * 7.0F + revealPhase * 23.0F,
            -armSign(destinationArm) * (34.0F - stampPhase * 28.0F + revealPhase * 4.0F),
            armSign(destinationArm) * (40.0F + stampPhase * 33.0F - revealPhase * 19.0F),
            OFF_HAND_BACK,
            faceFlip
        );
        renderRevealCoinFixed(event, minecraft, player, reveal);
        event.getPoseStack().popPose();
    }

    /**
     * Draws the receiving arm alone, rooted at OFF_HAND_SHOULDER plus an offset that drifts with
     * the stamp and reveal phases; its stamp window starts at 0.24 rather than 0.22. Nothing is
     * drawn when the player's renderer is not a PlayerRenderer.
     */
    private static void renderRevealReceivingArm(Minecraft minecraft, LocalPlayer player, HumanoidArm arm, RenderHandEvent event, float progress) {
        PlayerRenderer playerRenderer = resolvePlayerRenderer(minecraft, player);
        if (playerRenderer == null) {
            return;
        }

        float receivePhase = phase(progress, 0.00F, 0.28F);
        float stampPhase = phase(progress, 0.24F, 0.52F);
        float revealPhase = phase(progress, 0.58F, 0.82F);
        float targetX = -0.01F - stampPhase * 0.05F - revealPhase * 0.07F;
        float targetY = -0.01F + receivePhase * 0.01F + revealPhase * 0.07F;
        float targetZ = 0.03F + receivePhase * 0.01F + revealPhase * 0.01F;

        event.getPoseStack().pushPose();
        translateFirstPersonArmRoot(event.getPoseStack(), arm, OFF_HAND_SHOULDER, targetX, targetY, targetZ);
        renderFirstPersonArmModel(
            playerRenderer,
            player,
            arm,
            event,
            -74.0F - stampPhase * 7.0F + revealPhase * 6.0F,
            -armSign(arm) * (34.0F - stampPhase * 28.0F - revealPhase * 10.0F),
            armSign(arm) * (40.0F + stampPhase * 33.0F + revealPhase * 4.0F)
        );
        event.getPoseStack().popPose();
    }

    /**
     * Draws the covering arm alone from MAIN_HAND_SHOULDER. Past 0.82 progress all three phases
     * are 1, giving X = −63 − 6 − 8 + 72 = −5, Y = −sign × 59 and Z = −sign × 3 degrees.
     */
    private static void renderRevealCoveringArm(Minecraft minecraft, LocalPlayer player, HumanoidArm arm, RenderHandEvent event, float progress) {
        PlayerRenderer playerRenderer = resolvePlayerRenderer(minecraft, player);
        if (playerRenderer == null) {
            return;
        }

        float catchPhase = phase(progress, 0.00F, 0.22F);
        float stampPhase = phase(progress, 0.22F, 0.52F);
        float liftPhase = phase(progress, 0.58F, 0.82F);
        float targetX = 0.00F - catchPhase * 0.02F - stampPhase * 0.06F + liftPhase * 0.12F;
        float targetY = -0.02F + catchPhase * 0.01F - liftPhase * 0.04F;
        float targetZ = 0.03F + catchPhase * 0.01F - liftPhase * 0.04F;

        event.getPoseStack().pushPose();
        translateFirstPersonArmRoot(event.getPoseStack(), arm, MAIN_HAND_SHOULDER, targetX, targetY, targetZ);
        renderFirstPersonArmModel(
            playerRenderer,
            player,
            arm,
            event,
            -63.0F - catchPhase * 6.0F - stampPhase * 8.0F + liftPhase * 72.0F,
            -armSign(arm) * (30.0F - catchPhase * 6.0F - stampPhase * 19.0F + liftPhase * 54.0F),
            armSign(arm) * (10.0F + catchPhase * 10.0F + stampPhase * 61.0F - liftPhase * 84.0F)
        );
        event.getPoseStack().popPose();
    }

    /**
     * Null when the dispatcher's renderer for this player is not a PlayerRenderer; callers then
     * skip drawing the arm.
     */
    private static PlayerRenderer resolvePlayerRenderer(Minecraft minecraft, LocalPlayer player) {
        return minecraft.getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer ? renderer : null;
    }

    /**
     * Renders one arm and its sleeve of the shared player model at explicit angles given in
     * degrees. Every visibility flag and arm or sleeve rotation it touches is saved first and
     * written back afterwards, so the model is left as found. Both arms' rotations are zeroed so
     * the drawn arm starts from a neutral pose, and the sleeve copies the arm's pose so the outer
     * skin layer moves with it.
     */
    private static void renderFirstPersonArmModel(
        PlayerRenderer playerRenderer,
        LocalPlayer player,
        HumanoidArm arm,
        RenderHandEvent event,
        float xRotDegrees,
        float yRotDegrees,
        float zRotDegrees
    ) {
        PlayerModel<AbstractClientPlayer> model = playerRenderer.getModel();
        VertexConsumer vertexConsumer =
            event.getMultiBufferSource().getBuffer(RenderType.entityTranslucent(player.getSkin().texture()));

        boolean headVisible = model.head.visible;
        boolean hatVisible = model.hat.visible;
        boolean bodyVisible = model.body.visible;
        boolean jacketVisible = model.jacket.visible;
        boolean rightLegVisible = model.rightLeg.visible;
        boolean leftLegVisible = model.leftLeg.visible;
        boolean rightPantsVisible = model.rightPants.visible;
        boolean leftPantsVisible = model.leftPants.visible;
        boolean rightArmVisible = model.rightArm.visible;
        boolean leftArmVisible = model.leftArm.visible;
        boolean rightSleeveVisible = model.rightSleeve.visible;
        boolean leftSleeveVisible = model.leftSleeve.visible;
        float rightArmXRot = model.rightArm.xRot;
        float rightArmYRot = model.rightArm.yRot;
        float rightArmZRot = model.rightArm.zRot;
        float leftArmXRot = model.leftArm.xRot;
        float leftArmYRot = model.leftArm.yRot;
        float leftArmZRot = model.leftArm.zRot;
        float rightSleeveXRot = model.rightSleeve.xRot;
        float rightSleeveYRot = model.rightSleeve.yRot;
        float rightSleeveZRot = model.rightSleeve.zRot;
        float leftSleeveXRot = model.leftSleeve.xRot;
        float leftSleeveYRot = model.leftSleeve.yRot;
        float leftSleeveZRot = model.leftSleeve.zRot;

        model.head.visible = false;
        model.hat.visible = false;
        model.body.visible = false;
        model.jacket.visible = false;
        model.rightLeg.visible = false;
        model.leftLeg.visible = false;
        model.rightPants.visible = false;
        model.leftPants.visible = false;
        model.rightArm.xRot = 0.0F;
        model.rightArm.yRot = 0.0F;
        model.rightArm.zRot = 0.0F;
        model.leftArm.xRot = 0.0F;
        model.leftArm.yRot = 0.0F;
        model.leftArm.zRot = 0.0F;
        model.rightSleeve.xRot = 0.0F;
        model.rightSleeve.yRot = 0.0F;
        model.rightSleeve.zRot = 0.0F;
        model.leftSleeve.xRot = 0.0F;
        model.leftSleeve.yRot = 0.0F;
        model.leftSleeve.zRot = 0.0F;

        if (arm == HumanoidArm.LEFT) {
            model.leftArm.visible = true;
            model.leftSleeve.visible = true;
            // Angles arrive in degrees, while ModelPart rotations are radians: 90 degrees becomes
            // about 1.5708.
            model.leftArm.xRot = xRotDegrees * Mth.DEG_TO_RAD;
            model.leftArm.yRot = yRotDegrees * Mth.DEG_TO_RAD;
            model.leftArm.zRot = zRotDegrees * Mth.DEG_TO_RAD;
            model.leftSleeve.copyFrom(model.leftArm);
            model.rightArm.visible = false;
            model.rightSleeve.visible = false;
            // The parts are rendered directly rather than through the whole model, so only this
            // arm and its sleeve produce geometry.
            model.leftArm.render(event.getPoseStack(), vertexConsumer, event.getPackedLight(), OverlayTexture.NO_OVERLAY);
            model.leftSleeve.render(event.getPoseStack(), vertexConsumer, event.getPackedLight(), OverlayTexture.NO_OVERLAY);
        } else {
            model.leftArm.visible = false;
            model.leftSleeve.visible = false;
            model.rightArm.visible = true;
            model.rightSleeve.visible = true;
            model.rightArm.xRot = xRotDegrees * Mth.DEG_TO_RAD;
            model.rightArm.yRot = yRotDegrees * Mth.DEG_TO_RAD;
            model.rightArm.zRot = zRotDegrees * Mth.DEG_TO_RAD;
            model.rightSleeve.copyFrom(model.rightArm);
            model.rightArm.render(event.getPoseStack(), vertexConsumer, event.getPackedLight(), OverlayTexture.NO_OVERLAY);
            model.rightSleeve.render(event.getPoseStack(), vertexConsumer, event.getPackedLight(), OverlayTexture.NO_OVERLAY);
        }

        model.head.visible = headVisible;
        model.hat.visible = hatVisible;
        model.body.visible = bodyVisible;
        model.jacket.visible = jacketVisible;
        model.rightLeg.visible = rightLegVisible;
        model.leftLeg.visible = leftLegVisible;
        model.rightPants.visible = rightPantsVisible;
        model.leftPants.visible = leftPantsVisible;
        model.rightArm.visible = rightArmVisible;
        model.leftArm.visible = leftArmVisible;
        model.rightSleeve.visible = rightSleeveVisible;
        model.leftSleeve.visible = leftSleeveVisible;
        model.rightArm.xRot = rightArmXRot;
        model.rightArm.yRot = rightArmYRot;
        model.rightArm.zRot = rightArmZRot;
        model.leftArm.xRot = leftArmXRot;
        model.leftArm.yRot = leftArmYRot;
        model.leftArm.zRot = leftArmZRot;
        model.rightSleeve.xRot = rightSleeveXRot;
        model.rightSleeve.yRot = rightSleeveYRot;
        model.rightSleeve.zRot = rightSleeveZRot;
        model.leftSleeve.xRot = leftSleeveXRot;
        model.leftSleeve.yRot = leftSleeveYRot;
        model.leftSleeve.zRot = leftSleeveZRot;
    }

    /**
     * Moves the origin by the shoulder anchor minus the arm pivot, plus the extra offset, with X
     * mirrored. applyFirstPersonCoinFromArm then adds the pivot back, so the net move is the
     * anchor plus the extra. Example for the right arm with MAIN_HAND_SHOULDER and no extra: X =
     * 0.26 − 0.3125 = −0.0525, Y = −0.92 − 0.125 = −1.045, Z = 0.18.
     */
    private static void translateFirstPersonArmRoot(PoseStack poseStack, HumanoidArm arm, FirstPersonShoulderAnchor shoulder, float extraX, float extraY, float extraZ) {
        float handSide = armSign(arm);
        poseStack.translate(
            handSide * (shoulder.x() - PLAYER_ARM_PIVOT_X + extraX),
            (shoulder.y() - PLAYER_ARM_PIVOT_Y) + extraY,
            shoulder.z() + extraZ
        );
    }

    /**
     * Draws the reveal's coin copy in the FIXED display context at the current pose; the entity id
     * is passed as the render seed, so any randomised parts of the item model stay the same from
     * frame to frame for this player.
     */
    private static void renderRevealCoinFixed(RenderHandEvent event, Minecraft minecraft, LocalPlayer player, RevealAnimation reveal) {
        minecraft.getItemRenderer().renderStatic(
            reveal.stack(),
            ItemDisplayContext.FIXED,
            event.getPackedLight(),
            OverlayTexture.NO_OVERLAY,
            event.getPoseStack(),
            event.getMultiBufferSource(),
            player.level(),
            player.getId()
        );
    }

    /**
     * Builds a covering-hand frame directly from phase values: a translate, then Y, X and Z
     * rotations whose angles ease with catch, stamp and lift, then a small offset in the rotated
     * frame. With all phases at 0 and a right arm, the angles are Y 88, X 66 and Z −56 degrees.
     */
    private static void applyFirstPersonMainHandBase(PoseStack poseStack, HumanoidArm arm, float catchPhase, float stampPhase, float liftPhase) {
        float handSide = armSign(arm);
        poseStack.translate(
            handSide * 0.02F,
            -0.92F + catchPhase * 0.05F - stampPhase * 0.02F + liftPhase * 0.02F,
            0.10F + catchPhase * 0.02F
        );
        poseStack.mulPose(Axis.YP.rotationDegrees(handSide * (88.0F - catchPhase * 10.0F - stampPhase * 16.0F + liftPhase * 4.0F)));
        poseStack.mulPose(Axis.XP.rotationDegrees(66.0F - catchPhase * 6.0F - stampPhase * 4.0F - liftPhase * 2.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(-handSide * (56.0F - catchPhase * 8.0F + liftPhase * 24.0F)));
        poseStack.translate(handSide * (0.03F + catchPhase * 0.02F + liftPhase * 0.03F), -0.04F - liftPhase * 0.01F, 0.04F + catchPhase * 0.01F);
    }

    /**
     * Same construction for the receiving hand, with the first X offset on the opposite side. For
     * a right arm the angles are Y 82, X 68, Z 58 degrees with all phases at 0, and 60, 50 and 24
     * with all phases at 1.
     */
    private static void applyFirstPersonOffHandBase(PoseStack poseStack, HumanoidArm arm, float receivePhase, float stampPhase, float revealPhase) {
        float handSide = armSign(arm);
        poseStack.translate(
            -handSide * 0.02F,
            -0.90F + receivePhase * 0.06F + stampPhase * 0.01F,
            0.10F + receivePhase * 0.01F
        );
        poseStack.mulPose(Axis.YP.rotationDegrees(handSide * (82.0F - stampPhase * 12.0F - revealPhase * 10.0F)));
        poseStack.mulPose(Axis.XP.rotationDegrees(68.0F - stampPhase * 8.0F - revealPhase * 10.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(handSide * (58.0F - stampPhase * 10.0F - revealPhase * 24.0F)));
        poseStack.translate(handSide * (0.02F + revealPhase * 0.10F), -0.02F, 0.04F + receivePhase * 0.01F + revealPhase * 0.06F);
    }

    /**
     * Places a coin on a hand frame: a local offset with X mirrored, a fixed −90 degree X turn and
     * half turn about Y, then the caller's tilt plus the face flip, the mirrored Z roll, and
     * uniform scale.
     */
    private static void applyFirstPersonCoinSurface(PoseStack poseStack, HumanoidArm arm, float localX, float localY, float localZ, float xRot, float zRot, float scale, float faceFlip) {
        float handSide = armSign(arm);
        poseStack.translate(handSide * localX, localY, localZ);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(xRot + faceFlip));
        poseStack.mulPose(Axis.ZP.rotationDegrees(handSide * zRot));
        poseStack.scale(scale, scale, scale);
    }

    /**
     * Rebuilds an arm's transform on the pose stack, then moves to the coin anchor on that hand.
     * After the root translate, the pivot offset is added back and the arm angles apply Z, then Y,
     * then X about the pivot, the same order ModelPart uses. The stack then travels 10/16 along
     * the arm plus the anchor offset. Y and Z arm angles are used as given, because callers
     * already mirror them.
     */
    private static void applyFirstPersonCoinFromArm(
        PoseStack poseStack,
        HumanoidArm arm,
        FirstPersonShoulderAnchor shoulder,
        float extraX,
        float extraY,
        float extraZ,
        float xRotDegrees,
        float yRotDegrees,
        float zRotDegrees,
        FirstPersonCoinAnchor anchor,
        float faceFlip
    ) {
        float handSide = armSign(arm);
        translateFirstPersonArmRoot(poseStack, arm, shoulder, extraX, extraY, extraZ);
        poseStack.translate(handSide * PLAYER_ARM_PIVOT_X, PLAYER_ARM_PIVOT_Y, 0.0F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(zRotDegrees));
        poseStack.mulPose(Axis.YP.rotationDegrees(yRotDegrees));
        poseStack.mulPose(Axis.XP.rotationDegrees(xRotDegrees));
        poseStack.translate(handSide * anchor.localX(), PLAYER_ARM_HAND_Y + anchor.localY(), anchor.localZ());
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(handSide * anchor.yRot()));
        poseStack.mulPose(Axis.XP.rotationDegrees(anchor.xRot() + faceFlip));
        poseStack.mulPose(Axis.ZP.rotationDegrees(handSide * anchor.zRot()));
        poseStack.scale(anchor.scale(), anchor.scale(), anchor.scale());
    }

    /**
     * World drawing is skipped only for the local player viewing in first person, where the hand
     * events draw the animation; with the debug flag on, nothing is skipped.
     */
    private static boolean shouldSkipWorldReveal(AbstractClientPlayer player) {
        if (DEBUG_MIRROR_FIRST_PERSON_REVEAL_IN_WORLD) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        return player == minecraft.player && minecraft.options.getCameraType().isFirstPerson();
    }

    /**
     * Returns the reveal for an id, first dropping it if it is older than 3900 ms, so expiry takes
     * effect on the frame it happens rather than on the next tick.
     */
    private static RevealAnimation getActiveReveal(int playerId) {
        RevealAnimation reveal = ACTIVE_REVEALS.get(playerId);
        if (reveal != null && isExpired(reveal)) {
            // The pose snapshot stays for the Post handler to restore.
            ACTIVE_REVEALS.remove(playerId);
            return null;
        }
        return reveal;
    }

    /**
     * Draws posed arms and the coin for a player in the world, and expects onRenderPlayerPre to
     * have run for this render, since it draws the arms Pre hid. During a reveal it poses the
     * model, draws both arms, and draws the coin on the source palm below 0.18 progress or on the
     * destination hand's back from 0.68, with no coin in between. While charging, it draws only
     * the using arm and the coin from the saved stack.
     */
    public static void renderRevealWorldLayer(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        AbstractClientPlayer player,
        PlayerModel<AbstractClientPlayer> model
    ) {
        if (shouldSkipWorldReveal(player)) {
            return;
        }

        RevealAnimation reveal = getActiveReveal(player.getId());
        if (reveal != null) {
            applyRevealPose(model, player, reveal);
            // The source arm is the player's main arm; the destination is the other arm.
            HumanoidArm sourceArm = resolveSourceArm(player, reveal);
            HumanoidArm destinationArm = sourceArm.getOpposite();
            float progress = revealProgress(reveal);
            renderRevealWorldArm(poseStack, buffer, packedLight, player, model, destinationArm);
            renderRevealWorldArm(poseStack, buffer, packedLight, player, model, sourceArm);
            if (worldCoinVisibleOnSourceHand(progress)) {
                renderRevealCoinWorld(poseStack, buffer, packedLight, player, model, reveal, sourceArm, true);
            } else if (worldCoinVisibleOnDestinationHand(progress)) {
                renderRevealCoinWorld(poseStack, buffer, packedLight, player, model, reveal, destinationArm, false);
            }
            return;
        }

        float charge = chargeProgress(player);
        if (charge <= 0.0F) {
            return;
        }

        // Pre emptied the hands before this runs, so the coin stack must be read from its snapshot
        // rather than from the player; without a snapshot there is nothing to draw.
        HeldItemSnapshot heldItemSnapshot = ACTIVE_PLAYER_ITEMS.get(player.getId());
        if (heldItemSnapshot == null) {
            return;
        }

        InteractionHand usedHand = heldItemSnapshot.usedHand();
        ItemStack stack = usedHand == InteractionHand.MAIN_HAND ? heldItemSnapshot.mainHand() : heldItemSnapshot.offHand();
        // The stack checked here is the snapshot of the used hand, not the live use item.
        if (!CoinItem.isMintedCoin(stack)) {
            return;
        }

        applyChargePose(model, player, usedHand, charge);
        HumanoidArm usedArm = resolveArm(player, usedHand);
        renderRevealWorldArm(poseStack, buffer, packedLight, player, model, usedArm);
        renderChargeCoinWorld(poseStack, buffer, packedLight, player, model, stack, usedArm, charge);
    }

    private static boolean isExpired(RevealAnimation reveal) {
        return System.currentTimeMillis() - reveal.startTimeMs() > REVEAL_DURATION_MS + REVEAL_HOLD_MS;
    }

    /**
     * Progress over the 900 ms animation, clamped to 0..1: 450 ms gives 0.5, and the whole 3000 ms
     * hold stays at 1.
     */
    private static float revealProgress(RevealAnimation reveal) {
        return Mth.clamp((System.currentTimeMillis() - reveal.startTimeMs()) / (float) REVEAL_DURATION_MS, 0.0F, 1.0F);
    }

    /**
     * Named phase windows over progress; each returns 0 before its start, 1 after its end, and an
     * eased value in between.
     */
    private static float transferPhase(float progress) {
        return phase(progress, 0.00F, 0.18F);
    }

    private static float claspPhase(float progress) {
        return phase(progress, 0.10F, 0.36F);
    }

    private static float handTurnPhase(float progress) {
        return phase(progress, 0.30F, 0.62F);
    }

    private static float revealPhase(float progress) {
        return phase(progress, 0.62F, 0.84F);
    }

    private static float settlePhase(float progress) {
        return phase(progress, 0.84F, 0.98F);
    }

    /**
     * The world windows overlap: press (0.10–0.34) begins before catch (0–0.18) ends, and turn
     * (0.28–0.60) before press ends.
     */
    private static float worldCatchPhase(float progress) {
        return phase(progress, 0.00F, 0.18F);
    }

    private static float worldPressPhase(float progress) {
        return phase(progress, 0.10F, 0.34F);
    }

    private static float worldTurnPhase(float progress) {
        return phase(progress, 0.28F, 0.60F);
    }

    private static float worldLiftPhase(float progress) {
        return phase(progress, 0.62F, 0.84F);
    }

    private static float worldSettlePhase(float progress) {
        return phase(progress, 0.84F, 0.98F);
    }

    /**
     * The palm coin's drop completes within the first 12% of progress, 108 ms into the reveal.
     */
    private static float coinDropPhase(float progress) {
        return phase(progress, 0.00F, 0.12F);
    }

    /**
     * The source-hand coin shows for the first 18% (162 ms); the destination-hand coin shows from
     * 68% (612 ms) through the rest of the animation and the whole hold.
     */
    private static boolean worldCoinVisibleOnSourceHand(float progress) {
        return progress < 0.18F;
    }

    private static boolean worldCoinVisibleOnDestinationHand(float progress) {
        return progress >= 0.68F;
    }

    private static boolean debugCoinVisibleOnSourceHand(float progress) {
        return progress < 0.36F;
    }

    private static boolean debugCoinVisibleOnDestinationHand(float progress) {
        return progress >= 0.58F;
    }

    /**
     * Zero unless the player is using a minted coin; otherwise CoinItem.chargeProgress of whole
     * ticks used, without the partial tick that onRenderHand adds.
     */
    private static float chargeProgress(AbstractClientPlayer player) {
        if (player.isUsingItem() && CoinItem.isMintedCoin(player.getUseItem())) {
            return CoinItem.chargeProgress(player.getUseItem().getUseDuration(player) - player.getUseItemRemainingTicks());
        }
        return 0.0F;
    }

    private static HumanoidArm resolveSourceArm(AbstractClientPlayer player, RevealAnimation reveal) {
        return player.getMainArm();
    }

    /**
     * Main hand maps to the main arm and off hand to the other arm.
     */
    private static HumanoidArm resolveArm(AbstractClientPlayer player, InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
    }

    /**
     * Blends body and head from their current values toward a slight lean and turn away from the
     * used arm, with charge as the blend weight. Both arms are zeroed first, so the used arm
     * blends from 0: at charge 0.5 a right arm ends at xRot −0.65, yRot −0.23 and zRot 0.06
     * radians, while the other arm stays at 0. Hat and sleeves copy their parts so the overlay
     * layer matches.
     */
    private static void applyChargePose(PlayerModel<AbstractClientPlayer> model, AbstractClientPlayer player, InteractionHand usedHand, float charge) {
        HumanoidArm usedArm = resolveArm(player, usedHand);
        float armSign = armSign(usedArm);
        model.body.yRot = Mth.lerp(charge, model.body.yRot, -armSign * 0.08F);
        model.body.xRot = Mth.lerp(charge, model.body.xRot, 0.04F);
        model.head.yRot = Mth.lerp(charge, model.head.yRot, -armSign * 0.06F);
        model.head.xRot = Mth.lerp(charge, model.head.xRot, 0.04F);
        model.hat.copyFrom(model.head);
        model.rightArm.xRot = 0.0F;
        model.rightArm.yRot = 0.0F;
        model.rightArm.zRot = 0.0F;
        model.leftArm.xRot = 0.0F;
        model.leftArm.yRot = 0.0F;
        model.leftArm.zRot = 0.0F;
        ModelPart arm = usedArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        arm.xRot = Mth.lerp(charge, arm.xRot, -1.30F);
        arm.yRot = Mth.lerp(charge, arm.yRot, -armSign * 0.46F);
        arm.zRot = Mth.lerp(charge, arm.zRot, armSign * 0.12F);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }

    /**
     * Poses body, head and both arms for the world reveal. Each angle is a chain of lerps, one per
     * phase, where each step blends from the previous result toward that phase's target. The
     * phases end in order (0.18, 0.34, 0.60, 0.84, 0.98), so the chain passes each target in turn
     * and ends on the settle target. Body xRot keeps the model's value with all phases at 0 and
     * becomes 0.04 at progress 1.
     */
    private static void applyRevealPose(PlayerModel<AbstractClientPlayer> model, AbstractClientPlayer player, RevealAnimation reveal) {
        if (DEBUG_MIRROR_FIRST_PERSON_REVEAL_IN_WORLD) {
            applyDebugMirroredRevealPose(model, player, reveal);
            return;
        }

        float progress = revealProgress(reveal);
        float catchPhase = worldCatchPhase(progress);
        float pressPhase = worldPressPhase(progress);
        float turnPhase = worldTurnPhase(progress);
        float liftPhase = worldLiftPhase(progress);
        float settlePhase = worldSettlePhase(progress);
        HumanoidArm sourceArm = resolveSourceArm(player, reveal);
        HumanoidArm destinationArm = sourceArm.getOpposite();
        float sourceSign = armSign(sourceArm);
        float destinationSign = armSign(destinationArm);
        // The cover value rises with press and falls back with lift, so the head dips most while
        // the hand is pressed: press 1 with lift 0 gives 1, and both at 1 gives 0.
        float coverPhase = pressPhase * (1.0F - liftPhase);

        float bodyXRot = Mth.lerp(catchPhase, model.body.xRot, 0.02F);
        bodyXRot = Mth.lerp(pressPhase, bodyXRot, 0.14F);
        bodyXRot = Mth.lerp(turnPhase, bodyXRot, 0.07F);
        bodyXRot = Mth.lerp(liftPhase, bodyXRot, 0.03F);
        bodyXRot = Mth.lerp(settlePhase, bodyXRot, 0.04F);
        model.body.xRot = bodyXRot;

        float bodyYRot = Mth.lerp(catchPhase, model.body.yRot, -sourceSign * 0.16F);
        bodyYRot = Mth.lerp(pressPhase, bodyYRot, -sourceSign * 0.06F);
        bodyYRot = Mth.lerp(turnPhase, bodyYRot, -sourceSign * 0.10F);
        bodyYRot = Mth.lerp(liftPhase, bodyYRot, -sourceSign * 0.04F);
        bodyYRot = Mth.lerp(settlePhase, bodyYRot, -sourceSign * 0.06F);
        model.body.yRot = bodyYRot;

        // Unlike the other chains, head tilt does not start from the model's current head.xRot: it
        // is 0.02 radians at progress 0 and ends at 0.08 after settle.
        float headTilt = 0.02F + catchPhase * 0.05F + coverPhase * 0.22F - liftPhase * 0.10F;
        model.head.xRot = Mth.lerp(settlePhase, headTilt, 0.08F);
        float headYRot = Mth.lerp(catchPhase, model.head.yRot, -sourceSign * 0.10F);
        headYRot = Mth.lerp(pressPhase, headYRot, -sourceSign * 0.02F);
        headYRot = Mth.lerp(turnPhase, headYRot, -sourceSign * 0.06F);
        headYRot = Mth.lerp(liftPhase, headYRot, -sourceSign * 0.01F);
        headYRot = Mth.lerp(settlePhase, headYRot, -sourceSign * 0.02F);
        model.head.yRot = headYRot;
        model.hat.copyFrom(model.head);

        model.rightArm.xRot = 0.0F;
        model.rightArm.yRot = 0.0F;
        model.rightArm.zRot = 0.0F;
        model.leftArm.xRot = 0.0F;
        model.leftArm.yRot = 0.0F;
        model.leftArm.zRot = 0.0F;

        applyArmRotation(sourceArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm, sourceSign, catchPhase, pressPhase, turnPhase, liftPhase, settlePhase, true);
        applyArmRotation(destinationArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm, destinationSign, catchPhase, pressPhase, turnPhase, liftPhase, settlePhase, false);

        // Sleeves copy the final arm poses so the outer skin layer follows the arms.
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }

    /**
     * Alternate pose used when the debug flag is set. It has three phases (catch 0–0.22, stamp
     * 0.22–0.52, reveal 0.58–0.82) and chains lerps from zeroed arms, with the head turning toward
     * the destination side during the reveal phase.
     */
    private static void applyDebugMirroredRevealPose(PlayerModel<AbstractClientPlayer> model, AbstractClientPlayer player, RevealAnimation reveal) {
        float progress = revealProgress(reveal);
        float catchPhase = phase(progress, 0.00F, 0.22F);
        float stampPhase = phase(progress, 0.22F, 0.52F);
        float revealPhase = phase(progress, 0.58F, 0.82F);
        HumanoidArm sourceArm = resolveSourceArm(player, reveal);
        HumanoidArm destinationArm = sourceArm.getOpposite();
        float sourceSign = armSign(sourceArm);
        float destinationSign = armSign(destinationArm);

        model.body.yRot = Mth.lerp(stampPhase, model.body.yRot, -sourceSign * 0.08F);
        model.body.xRot = Mth.lerp(revealPhase, model.body.xRot, 0.03F);
        model.head.yRot = Mth.lerp(revealPhase, model.head.yRot, destinationSign * 0.05F);
        model.head.xRot = Mth.lerp(revealPhase, model.head.xRot, 0.04F);
        model.hat.copyFrom(model.head);

        model.rightArm.xRot = 0.0F;
        model.rightArm.yRot = 0.0F;
        model.rightArm.zRot = 0.0F;
        model.leftArm.xRot = 0.0F;
        model.leftArm.yRot = 0.0F;
        model.leftArm.zRot = 0.0F;

        ModelPart sourcePart = sourceArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        sourcePart.xRot = Mth.lerp(catchPhase, sourcePart.xRot, -1.10F);
        sourcePart.xRot = Mth.lerp(stampPhase, sourcePart.xRot, -1.24F);
        sourcePart.xRot = Mth.lerp(revealPhase, sourcePart.xRot, 0.20F);
        sourcePart.yRot = Mth.lerp(catchPhase, sourcePart.yRot, -sourceSign * 0.52F);
        sourcePart.yRot = Mth.lerp(stampPhase, sourcePart.yRot, -sourceSign * 0.20F);
        sourcePart.yRot = Mth.lerp(revealPhase, sourcePart.yRot, -sourceSign * 1.22F);
        sourcePart.zRot = Mth.lerp(catchPhase, sourcePart.zRot, sourceSign * 0.18F);
        sourcePart.zRot = Mth.lerp(stampPhase, sourcePart.zRot, sourceSign * 1.42F);
        sourcePart.zRot = Mth.lerp(revealPhase, sourcePart.zRot, -sourceSign * 0.46F);

        ModelPart destinationPart = destinationArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        destinationPart.xRot = Mth.lerp(catchPhase, destinationPart.xRot, -1.30F);
        destinationPart.xRot = Mth.lerp(stampPhase, destinationPart.xRot, -1.42F);
        destinationPart.xRot = Mth.lerp(revealPhase, destinationPart.xRot, -1.18F);
        destinationPart.yRot = Mth.lerp(catchPhase, destinationPart.yRot, -destinationSign * 0.60F);
        destinationPart.yRot = Mth.lerp(stampPhase, destinationPart.yRot, -destinationSign * 0.10F);
        destinationPart.yRot = Mth.lerp(revealPhase, destinationPart.yRot, destinationSign * 0.02F);
        destinationPart.zRot = Mth.lerp(catchPhase, destinationPart.zRot, destinationSign * 0.70F);
        destinationPart.zRot = Mth.lerp(stampPhase, destinationPart.zRot, destinationSign * 1.28F);
        destinationPart.zRot = Mth.lerp(revealPhase, destinationPart.zRot, destinationSign * 1.22F);

        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }

    /**
     * Draws one arm and its sleeve of the already-posed model with the player's skin by rendering
     * the parts directly. Visibility of the non-arm parts is saved and restored, but the four arm
     * parts are all left visible on return; onRenderPlayerPost later reloads arm visibility from
     * the snapshot taken in Pre.
     */
    private static void renderRevealWorldArm(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, PlayerModel<AbstractClientPlayer> model, HumanoidArm arm) {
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
     * Writes absolute arm angles in radians by chaining lerps through five phase targets, starting
     * from a fixed rest value rather than the model's current angle. Y and Z are mirrored by
     * armSign; X is not. For the source arm, xRot starts at −0.18, reaches −0.82 after catch,
     * −2.08 after press, −1.48 after turn and −0.58 after lift, and settles at −0.64.
     */
    private static void applyArmRotation(ModelPart arm, float armSign, float catchPhase, float pressPhase, float turnPhase, float liftPhase, float settlePhase, boolean sourceArm) {
        if (sourceArm) {
            float xRot = Mth.lerp(catchPhase, -0.18F, -0.82F);
            xRot = Mth.lerp(pressPhase, xRot, -2.08F);
            xRot = Mth.lerp(turnPhase, xRot, -1.48F);
            xRot = Mth.lerp(liftPhase, xRot, -0.58F);
            xRot = Mth.lerp(settlePhase, xRot, -0.64F);

            float yRot = Mth.lerp(catchPhase, -armSign * 1.02F, -armSign * 0.62F);
            yRot = Mth.lerp(pressPhase, yRot, -armSign * 0.06F);
            yRot = Mth.lerp(turnPhase, yRot, -armSign * 0.14F);
            yRot = Mth.lerp(liftPhase, yRot, -armSign * 0.74F);
            yRot = Mth.lerp(settlePhase, yRot, -armSign * 0.80F);

            float zRot = Mth.lerp(catchPhase, armSign * 0.06F, armSign * 0.22F);
            zRot = Mth.lerp(pressPhase, zRot, armSign * 1.74F);
            zRot = Mth.lerp(turnPhase, zRot, armSign * 2.02F);
            zRot = Mth.lerp(liftPhase, zRot, armSign * 0.46F);
            zRot = Mth.lerp(settlePhase, zRot, armSign * 0.34F);

            arm.xRot = xRot;
            arm.yRot = yRot;
            arm.zRot = zRot;
            return;
        }

        // Destination arm: xRot is −0.40 at rest, deepest at −1.66 after press, and ends at −1.08;
        // its yRot passes through 0 at the end of press on either side.
        float xRot = Mth.lerp(catchPhase, -0.40F, -0.92F);
        xRot = Mth.lerp(pressPhase, xRot, -1.66F);
        xRot = Mth.lerp(turnPhase, xRot, -1.42F);
        xRot = Mth.lerp(liftPhase, xRot, -1.02F);
        xRot = Mth.lerp(settlePhase, xRot, -1.08F);

        float yRot = Mth.lerp(catchPhase, -armSign * 0.18F, -armSign * 0.08F);
        yRot = Mth.lerp(pressPhase, yRot, 0.0F);
        yRot = Mth.lerp(turnPhase, yRot, -armSign * 0.02F);
        yRot = Mth.lerp(liftPhase, yRot, -armSign * 0.06F);
        yRot = Mth.lerp(settlePhase, yRot, -armSign * 0.08F);

        float zRot = Mth.lerp(catchPhase, armSign * 0.18F, armSign * 0.84F);
        zRot = Mth.lerp(pressPhase, zRot, armSign * 1.36F);
        zRot = Mth.lerp(turnPhase, zRot, armSign * 1.24F);
        zRot = Mth.lerp(liftPhase, zRot, armSign * 0.72F);
        zRot = Mth.lerp(settlePhase, zRot, armSign * 0.76F);

        arm.xRot = xRot;
        arm.yRot = yRot;
        arm.zRot = zRot;
    }

    /**
     * Draws the reveal coin on one hand of the posed world model, using the palm placement while
     * the coin is caught and the back-of-hand placement afterwards. In the palm phase, the coin
     * starts offset 0.12 along Y and 0.02 along Z with a 16 degree roll, and all three ease to
     * zero as the drop completes at 12% progress. It also shrinks by up to 4% as catch completes.
     */
    private static void renderRevealCoinWorld(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, PlayerModel<AbstractClientPlayer> model, RevealAnimation reveal, HumanoidArm arm, boolean palmPhase) {
        Minecraft minecraft = Minecraft.getInstance();
        float progress = revealProgress(reveal);
        float catchPhase = worldCatchPhase(progress);
        float liftPhase = worldLiftPhase(progress);
        float faceFlip = reveal.mintedSide() ? 0.0F : 180.0F;
        HandSurfacePosition surfacePosition = selectHandSurfacePosition(arm, palmPhase);

        poseStack.pushPose();
        surfacePosition.apply(model, poseStack, faceFlip, liftPhase);
        if (palmPhase) {
            float dropPhase = coinDropPhase(progress);
            poseStack.translate(0.0F, 0.12F * (1.0F - dropPhase), 0.02F * (1.0F - dropPhase));
            poseStack.mulPose(Axis.ZP.rotationDegrees((1.0F - dropPhase) * 16.0F));
            poseStack.scale(1.0F - catchPhase * 0.04F, 1.0F - catchPhase * 0.04F, 1.0F - catchPhase * 0.04F);
        }

        minecraft.getItemRenderer().renderStatic(
            reveal.stack(),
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
     * Palm placements serve the catch and back-of-hand placements the reveal; the arm picks the
     * mirrored entry.
     */
    private static HandSurfacePosition selectHandSurfacePosition(HumanoidArm arm, boolean palmPhase) {
        if (palmPhase) {
            return arm == HumanoidArm.RIGHT ? RIGHT_PALM_POSITION : LEFT_PALM_POSITION;
        }
        return arm == HumanoidArm.RIGHT ? RIGHT_HAND_BACK_POSITION : LEFT_HAND_BACK_POSITION;
    }

    /**
     * Places the charging coin on the using hand: to the hand through the model, 0.68 along the
     * arm (the reveal placements use 0.72), reoriented, then offset and tilted by charge. At
     * charge 0 the scale is 0.44 and the X tilt 88 degrees; at charge 1 they are 0.42 and 78.
     */
    private static void renderChargeCoinWorld(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, PlayerModel<AbstractClientPlayer> model, ItemStack stack, HumanoidArm arm, float charge) {
        Minecraft minecraft = Minecraft.getInstance();
        float sign = armSign(arm);

        poseStack.pushPose();
        model.translateToHand(arm, poseStack);
        poseStack.translate(0.0F, 0.68F, 0.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.translate(sign * (0.02F - charge * 0.01F), -0.02F + charge * 0.01F, 0.03F + charge * 0.03F);
        poseStack.mulPose(Axis.YP.rotationDegrees(sign * (-8.0F + charge * 10.0F)));
        poseStack.mulPose(Axis.ZP.rotationDegrees(sign * (10.0F - charge * 6.0F)));
        poseStack.mulPose(Axis.XP.rotationDegrees(88.0F - charge * 10.0F));
        float scale = 0.44F - charge * 0.02F;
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
     * Hides both arms and sleeves so the vanilla model pass skips them and only the posed copies
     * drawn by renderRevealWorldLayer show.
     */
    private static void hideBaseRevealArms(PlayerModel<AbstractClientPlayer> model) {
        model.leftArm.visible = false;
        model.rightArm.visible = false;
        model.leftSleeve.visible = false;
        model.rightSleeve.visible = false;
    }

    /**
     * Charge variant: only the using arm and its sleeve are hidden, and the other arm keeps its
     * vanilla pose.
     */
    private static void hideSingleArm(PlayerModel<AbstractClientPlayer> model, HumanoidArm arm) {
        if (arm == HumanoidArm.LEFT) {
            model.leftArm.visible = false;
            model.leftSleeve.visible = false;
        } else {
            model.rightArm.visible = false;
            model.rightSleeve.visible = false;
        }
    }

    /**
     * +1 for right and −1 for left; multiplied into X offsets and Y/Z angles to mirror a pose onto
     * the other side.
     */
    private static float armSign(HumanoidArm arm) {
        return arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
    }

    /**
     * Draws the vanilla first-person arm for the given side at the current pose-stack transform.
     */
    private static void renderPlayerArm(PlayerRenderer playerRenderer, LocalPlayer player, HumanoidArm arm, RenderHandEvent event) {
        if (arm == HumanoidArm.RIGHT) {
            playerRenderer.renderRightHand(
                event.getPoseStack(),
                event.getMultiBufferSource(),
                event.getPackedLight(),
                player
            );
            return;
        }

        playerRenderer.renderLeftHand(
            event.getPoseStack(),
            event.getMultiBufferSource(),
            event.getPackedLight(),
            player
        );
    }

    /**
     * Ease-out cubic, fast at first and slow at the end: 0 maps to 0, 1 to 1, and 0.5 to 1 − 0.125
     * = 0.875.
     */
    private static float easeOutCubic(float value) {
        float inverse = 1.0F - value;
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * Maps progress into the window from start to end, clamps it to 0..1 and eases it. Example
     * phase(0.09, 0.00, 0.18): (0.09 − 0) / 0.18 = 0.5, which eases to 0.875.
     */
    private static float phase(float progress, float start, float end) {
        return easeOutCubic(Mth.clamp((progress - start) / (end - start), 0.0F, 1.0F));
    }

    private static FirstPersonClaspTarget firstPersonClaspTarget(float progress) {
        return sampleFirstPersonTarget(FIRST_PERSON_TARGET_KEYFRAMES, progress);
    }

    /**
     * Finds the first keyframe pair whose end time is at or after progress and blends them with an
     * eased alpha. Past the last time it returns the last target unchanged; before the first time,
     * phase clamps to 0 and yields the first target. At 0.16, between 0.10 and 0.22, the raw
     * fraction 0.5 eases to 0.875, so centerY = −0.86 + 0.875 × 0.06 = −0.8075.
     */
    private static FirstPersonClaspTarget sampleFirstPersonTarget(FirstPersonTargetKeyframe[] keyframes, float progress) {
        for (int i = 0; i < keyframes.length - 1; i++) {
            FirstPersonTargetKeyframe current = keyframes[i];
            FirstPersonTargetKeyframe next = keyframes[i + 1];
            if (progress <= next.time()) {
                float alpha = phase(progress, current.time(), next.time());
                return current.target().lerp(next.target(), alpha);
            }
        }
        return keyframes[keyframes.length - 1].target();
    }

    /**
     * Same search and easing for arm poses, over whichever arm keyframe table is passed in.
     */
    private static FirstPersonArmPose sampleFirstPersonArm(FirstPersonArmKeyframe[] keyframes, float progress) {
        for (int i = 0; i < keyframes.length - 1; i++) {
            FirstPersonArmKeyframe current = keyframes[i];
            FirstPersonArmKeyframe next = keyframes[i + 1];
            if (progress <= next.time()) {
                float alpha = phase(progress, current.time(), next.time());
                return current.pose().lerp(next.pose(), alpha);
            }
        }
        return keyframes[keyframes.length - 1].pose();
    }

    /**
     * Works like the other samplers, but visibility cannot blend. Across a hidden/visible boundary
     * it switches when the eased alpha reaches 0.5, about 21% into the segment, which for the
     * 0.16–0.20 segment is near progress 0.168. Two hidden keyframes give a hidden pose without
     * interpolating.
     */
    private static FirstPersonCoinPose sampleFirstPersonCoin(float progress) {
        for (int i = 0; i < FIRST_PERSON_COIN_KEYFRAMES.length - 1; i++) {
            FirstPersonCoinKeyframe current = FIRST_PERSON_COIN_KEYFRAMES[i];
            FirstPersonCoinKeyframe next = FIRST_PERSON_COIN_KEYFRAMES[i + 1];
            if (progress <= next.time()) {
                float alpha = phase(progress, current.time(), next.time());
                if (current.pose().visible() != next.pose().visible()) {
                    return alpha < 0.5F ? current.pose() : next.pose();
                }
                if (!current.pose().visible()) {
                    return FirstPersonCoinPose.hidden();
                }
                return current.pose().lerp(next.pose(), alpha);
            }
        }
        return FIRST_PERSON_COIN_KEYFRAMES[FIRST_PERSON_COIN_KEYFRAMES.length - 1].pose();
    }

    /**
     * One running reveal: a copy of the coin stack, which face to show, which hand started it, and
     * its start time in wall-clock milliseconds.
     */
    private record RevealAnimation(ItemStack stack, boolean mintedSide, boolean usedMainHand, long startTimeMs) {
    }

    /**
     * Copies of both held stacks taken before Pre empties the hands, plus the hand being animated.
     */
    private record HeldItemSnapshot(ItemStack mainHand, ItemStack offHand, InteractionHand usedHand) {
    }

    /**
     * A coin placement on the world model's hand; the lift fields are extra Y and Z offsets scaled
     * by lift phase, and they are zero for the palm placements.
     */
    private record HandSurfacePosition(
        HumanoidArm arm,
        float translateX,
        float translateY,
        float translateZ,
        float xRot,
        float zRot,
        float scale,
        float liftTranslateY,
        float liftTranslateZ
    ) {
        /**
         * Moves to the arm through translateToHand, 0.72 along the arm, reorients with a −90
         * degree X turn and a half turn about Y, then applies this placement's offset, tilt plus
         * face flip, roll and scale. For the right back-of-hand placement at full lift, Y = −0.04
         * + 0.03 = −0.01 and Z = 0.05 − 0.01 = 0.04.
         */
        private void apply(PlayerModel<?> model, PoseStack poseStack, float faceFlip, float liftPhase) {
            model.translateToHand(arm, poseStack);
            poseStack.translate(0.0F, 0.72F, 0.0F);
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            poseStack.translate(
                translateX,
                translateY + liftPhase * liftTranslateY,
                translateZ + liftPhase * liftTranslateZ
            );
            poseStack.mulPose(Axis.XP.rotationDegrees(xRot + faceFlip));
            poseStack.mulPose(Axis.ZP.rotationDegrees(zRot));
            poseStack.scale(scale, scale, scale);
        }
    }

    private record FirstPersonTargetKeyframe(float time, FirstPersonClaspTarget target) {
    }

    private record FirstPersonArmKeyframe(float time, FirstPersonArmPose pose) {
    }

    private record FirstPersonCoinKeyframe(float time, FirstPersonCoinPose pose) {
    }

    /**
     * Componentwise linear blend: alpha 0 gives this target and 1 gives the other.
     */
    private record FirstPersonClaspTarget(float centerX, float centerY, float centerZ) {
        private FirstPersonClaspTarget lerp(FirstPersonClaspTarget other, float alpha) {
            return new FirstPersonClaspTarget(
                Mth.lerp(alpha, centerX, other.centerX),
                Mth.lerp(alpha, centerY, other.centerY),
                Mth.lerp(alpha, centerZ, other.centerZ)
            );
        }
    }

    /**
     * Field order is yRot, xRot, zRot, then translation, which is why the keyframe tables list yaw
     * first.
     */
    private record FirstPersonArmPose(float yRot, float xRot, float zRot, float translateX, float translateY, float translateZ) {
        private FirstPersonArmPose lerp(FirstPersonArmPose other, float alpha) {
            return new FirstPersonArmPose(
                Mth.lerp(alpha, yRot, other.yRot),
                Mth.lerp(alpha, xRot, other.xRot),
                Mth.lerp(alpha, zRot, other.zRot),
                Mth.lerp(alpha, translateX, other.translateX),
                Mth.lerp(alpha, translateY, other.translateY),
                Mth.lerp(alpha, translateZ, other.translateZ)
            );
        }
    }

    /**
     * A hidden pose has zero scale as well as visible set to false, and lerp produces a visible
     * pose only when both ends are visible.
     */
    private record FirstPersonCoinPose(boolean visible, float translateX, float translateY, float translateZ, float xRot, float zRot, float scale) {
        private static FirstPersonCoinPose hidden() {
            return new FirstPersonCoinPose(false, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        }

        private FirstPersonCoinPose lerp(FirstPersonCoinPose other, float alpha) {
            return new FirstPersonCoinPose(
                visible && other.visible,
                Mth.lerp(alpha, translateX, other.translateX),
                Mth.lerp(alpha, translateY, other.translateY),
                Mth.lerp(alpha, translateZ, other.translateZ),
                Mth.lerp(alpha, xRot, other.xRot),
                Mth.lerp(alpha, zRot, other.zRot),
                Mth.lerp(alpha, scale, other.scale)
            );
        }
    }

    /**
     * Shoulder position in camera space; x is an unsigned side distance mirrored by armSign.
     */
    private record FirstPersonShoulderAnchor(float x, float y, float z) {
    }

    /**
     * Coin offset and angles relative to the hand, with angle fields in the order yRot, xRot,
     * zRot.
     */
    private record FirstPersonCoinAnchor(float localX, float localY, float localZ, float yRot, float xRot, float zRot, float scale) {
    }

    /**
     * Captures offsets and rotations, as PartPose, of the head, hat, body, arms and sleeves, plus
     * the visibility of the four arm parts; these are the parts Pre and the world layer change.
     * restore writes them back onto the model.
     */
    private record ArmPoseSnapshot(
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
        private static ArmPoseSnapshot capture(PlayerModel<?> model) {
            return new ArmPoseSnapshot(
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
            model.head.loadPose(head);
            model.hat.loadPose(hat);
            model.body.loadPose(body);
            model.rightArm.loadPose(rightArm);
            model.leftArm.loadPose(leftArm);
            model.rightSleeve.loadPose(rightSleeve);
            model.leftSleeve.loadPose(leftSleeve);
            model.rightArm.visible = rightArmVisible;
            model.leftArm.visible = leftArmVisible;
            model.rightSleeve.visible = rightSleeveVisible;
            model.leftSleeve.visible = leftSleeveVisible;
        }
    }
}
