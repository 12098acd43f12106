package net.gartatro.seigniorage.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.gartatro.seigniorage.client.ClientCoinFlipEvents;

/**
 * Draws the third-person coin charge and reveal arms and coin. The animation state and drawing
 * live in ClientCoinFlipEvents; this layer only hands it the player's model each frame.
 */
public final class CoinRevealLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public CoinRevealLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void render(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        AbstractClientPlayer player,
        float limbSwing,
        float limbSwingAmount,
        float partialTick,
        float ageInTicks,
        float netHeadYaw,
        float headPitch
    ) {
        ClientCoinFlipEvents.renderRevealWorldLayer(poseStack, buffer, packedLight, player, getParentModel());
    }
}
