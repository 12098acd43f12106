/*
 * Picks GeckoLib assets for the currency issuance machine from the money kind it accepts: the bill
 * printer model, texture and animation when the kind is BILL, and the coin minter set otherwise.
 * All three methods read acceptedKind() on each call, so geometry, texture and animation always
 * switch together.
 */
package net.gartatro.seigniorage.client.render;

import net.minecraft.resources.ResourceLocation;
import net.gartatro.seigniorage.block.entity.CurrencyIssuanceMachineBlockEntity;
import net.gartatro.seigniorage.money.MoneyKind;

import software.bernie.geckolib.model.GeoModel;

public final class CurrencyIssuanceMachineModel extends GeoModel<CurrencyIssuanceMachineBlockEntity> {
	private static final net.minecraft.resources.ResourceLocation COIN_MODEL = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "geo/coin_minter.geo.json");
	private static final net.minecraft.resources.ResourceLocation COIN_TEXTURE = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/block/coin_minter.png");
	private static final net.minecraft.resources.ResourceLocation COIN_ANIMATION = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "animations/coin_minter.animation.json");
	private static final net.minecraft.resources.ResourceLocation BILL_MODEL = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "geo/bill_printer.geo.json");
	private static final net.minecraft.resources.ResourceLocation BILL_TEXTURE = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "textures/block/bill_printer.png");
	private static final net.minecraft.resources.ResourceLocation BILL_ANIMATION = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("seigniorage", "animations/bill_printer.animation.json");

	@Override
	public net.minecraft.resources.ResourceLocation getModelResource(CurrencyIssuanceMachineBlockEntity animatable) {
		// Any kind other than BILL, COIN included, falls to the coin minter geometry; animatable
		// is dereferenced directly, so callers must pass a non-null entity here.
		return animatable.acceptedKind() == MoneyKind.BILL ? BILL_MODEL : COIN_MODEL;
	}

	@Override
	public net.minecraft.resources.ResourceLocation getTextureResource(CurrencyIssuanceMachineBlockEntity animatable) {
		return animatable.acceptedKind() == MoneyKind.BILL ? BILL_TEXTURE : COIN_TEXTURE;
	}

	@Override
	public net.minecraft.resources.ResourceLocation getAnimationResource(CurrencyIssuanceMachineBlockEntity animatable) {
		// Keeps the same BILL test as the model and texture methods, so an animation is never
		// paired with the other machine's geometry.
		return animatable.acceptedKind() == MoneyKind.BILL ? BILL_ANIMATION : COIN_ANIMATION;
	}
}
