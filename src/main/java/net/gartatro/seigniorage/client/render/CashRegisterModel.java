/*
 * Chooses the GeckoLib geometry, texture and animation for a block entity from its current block
 * state. The iron and netherite safe blocks share the safe geometry and animation but get separate
 * textures, while any other block, or a null entity, gets the cash register assets. Each of the
 * three methods repeats the same block check, so adding another safe variant means changing all
 * three together.
 */
package net.gartatro.seigniorage.client.render;

import net.minecraft.resources.ResourceLocation;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;

import software.bernie.geckolib.model.GeoModel;

public final class CashRegisterModel extends GeoModel<CashRegisterBlockEntity> {
	private static final net.minecraft.resources.ResourceLocation CASH_REGISTER_MODEL = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "geo/cash_register.geo.json");
	private static final net.minecraft.resources.ResourceLocation SAFE_MODEL = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "geo/safe.geo.json");
	private static final net.minecraft.resources.ResourceLocation CASH_REGISTER_TEXTURE = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/block/cash_register.png");
	private static final net.minecraft.resources.ResourceLocation SAFE_TEXTURE = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/block/safe/iron_safe.png");
	private static final net.minecraft.resources.ResourceLocation NETHERITE_SAFE_TEXTURE = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/block/safe/netherite_safe.png");
	private static final net.minecraft.resources.ResourceLocation CASH_REGISTER_ANIMATION = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "animations/cash_register.animation.json");
	private static final net.minecraft.resources.ResourceLocation SAFE_ANIMATION = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "animations/safe.animation.json");

	@Override
	public net.minecraft.resources.ResourceLocation getModelResource(CashRegisterBlockEntity animatable) {
		// A null entity skips the block state lookup entirely and falls through to the cash
		// register geometry.
		return animatable != null && (animatable.getBlockState().is(ModBlocks.SAFE.get())
				|| animatable.getBlockState().is(ModBlocks.NETHERITE_SAFE.get())) ? SAFE_MODEL : CASH_REGISTER_MODEL;
	}

	@Override
	public net.minecraft.resources.ResourceLocation getTextureResource(CashRegisterBlockEntity animatable) {
		// Netherite safes get their own texture and plain safes the iron one; every other state,
		// and a null entity, gets the cash register texture.
		if (animatable != null) {
			if (animatable.getBlockState().is(ModBlocks.NETHERITE_SAFE.get())) {
				return NETHERITE_SAFE_TEXTURE;
			}

			if (animatable.getBlockState().is(ModBlocks.SAFE.get())) {
				return SAFE_TEXTURE;
			}
		}

		return CASH_REGISTER_TEXTURE;
	}

	@Override
	public net.minecraft.resources.ResourceLocation getAnimationResource(CashRegisterBlockEntity animatable) {
		// Uses the same test as getModelResource, so the animation chosen always pairs with the
		// geometry chosen for the same entity.
		return animatable != null && (animatable.getBlockState().is(ModBlocks.SAFE.get())
				|| animatable.getBlockState().is(ModBlocks.NETHERITE_SAFE.get())) ? SAFE_ANIMATION : CASH_REGISTER_ANIMATION;
	}
}
