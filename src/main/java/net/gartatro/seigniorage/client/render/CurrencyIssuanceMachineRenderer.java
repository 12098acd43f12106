/*
 * Draws the currency issuance machine through GeckoLib, then, for coin minters only, draws the
 * item being pressed on top of the model. render lets the parent draw the animated model first and
 * then runs the press-item step, which reads the animation phase and the material and output slots
 * to pick what to show. getFacing feeds the parent's model rotation, while the press item is
 * turned separately from the block's raw facing.
 */
package net.gartatro.seigniorage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.gartatro.seigniorage.block.custom.CurrencyIssuanceMachineBlock;
import net.gartatro.seigniorage.block.entity.CurrencyIssuanceMachineBlockEntity;
import net.gartatro.seigniorage.money.MoneyKind;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public final class CurrencyIssuanceMachineRenderer extends GeoBlockRenderer<CurrencyIssuanceMachineBlockEntity> {
	private static final float PRESS_ITEM_X = 0.50F;
	private static final float PRESS_ITEM_Z = 0.50F;
	private static final float PRESS_ITEM_BASE_Y = 0.515F;
	private static final float NUGGET_SCALE = 0.55F;
	private static final float COIN_SCALE = 0.70F;

	public CurrencyIssuanceMachineRenderer(BlockEntityRendererProvider.Context context) {
		super(new CurrencyIssuanceMachineModel());
	}

	@Override
	public void render(CurrencyIssuanceMachineBlockEntity animatable, float partialTick, PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		super.render(animatable, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
		this.renderCoinMinterPressItem(animatable, partialTick, poseStack, bufferSource, packedLight);
	}

	@Override
	protected Direction getFacing(CurrencyIssuanceMachineBlockEntity block) {
		Direction facing = block.getBlockState().getValue(CurrencyIssuanceMachineBlock.FACING);
		if (block.acceptedKind() == MoneyKind.BILL) {
			return facing;
		}

		// Coin minters use only two orientations: an X-axis facing (east or west) renders as NORTH
		// and a Z-axis facing (north or south) as EAST, so a minter facing SOUTH draws exactly
		// like one facing NORTH.
		return facing.getAxis() == net.minecraft.core.Direction.Axis.X ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.EAST;
	}

	private void renderCoinMinterPressItem(
			CurrencyIssuanceMachineBlockEntity block,
			float partialTick,
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedLight
	) {
		if (block.acceptedKind() != MoneyKind.COIN || !block.isAnimationRunning()) {
			return;
		}

		ItemStack stackToRender = ItemStack.EMPTY;
		float yOffset = 0.0F;
		float scale = NUGGET_SCALE;

		// Before the recover phase one material item is shown at nugget scale; during it one item
		// from the first output slot is shown at coin scale, and an empty slot in either phase
		// draws nothing.
		if (!block.isCoinMinterRecoverPhase()) {
			ItemStack material = block.getItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT);
			if (material.isEmpty()) {
				return;
			}

			stackToRender = material.copyWithCount(1);
			yOffset = 0.005F;
		} else {
			ItemStack output = block.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT);
			if (output.isEmpty()) {
				return;
			}

			stackToRender = output.copyWithCount(1);
			scale = COIN_SCALE;
			yOffset = 0.005F;
		}

		poseStack.pushPose();
		// The item sits at block-local (0.5, 0.515 + 0.005 = 0.52, 0.5) in both phases.
		poseStack.translate(PRESS_ITEM_X, PRESS_ITEM_BASE_Y + yOffset, PRESS_ITEM_Z);
		// Uses the block's real facing rather than the two-way value from getFacing, so the item
		// turns through all four horizontal directions.
		this.applyCoinMinterFacing(poseStack, block.getBlockState().getValue(CurrencyIssuanceMachineBlock.FACING));
		poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
		poseStack.scale(scale, scale, scale);
		// Seeding with the block position's hash keeps any randomized item model stable from frame
		// to frame for this machine.
		Minecraft.getInstance().getItemRenderer().renderStatic(
				stackToRender,
				ItemDisplayContext.FIXED,
				packedLight,
				OverlayTexture.NO_OVERLAY,
				poseStack,
				bufferSource,
				block.getLevel(),
				block.getBlockPos().hashCode()
		);
		poseStack.popPose();
	}

	private void applyCoinMinterFacing(PoseStack poseStack, Direction facing) {
		float yRot = switch (facing) {
			case NORTH -> 0.0F;
			case EAST -> 90.0F;
			case SOUTH -> 180.0F;
			case WEST -> 270.0F;
			default -> 0.0F;
		};

		poseStack.mulPose(Axis.YP.rotationDegrees(yRot));
	}
}
