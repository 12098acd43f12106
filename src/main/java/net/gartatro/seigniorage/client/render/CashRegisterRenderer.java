package net.gartatro.seigniorage.client.render;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Draws the GeckoLib cash register and safe models. The default facing lookup reads the block
 * state alone, so the level-less safe entities of the safe item render through it as well.
 */
public final class CashRegisterRenderer extends GeoBlockRenderer<CashRegisterBlockEntity> {
	public CashRegisterRenderer(BlockEntityRendererProvider.Context context) {
		super(new CashRegisterModel());
	}
}
