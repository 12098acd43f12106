/*
 * Registers the client's renderers through three mod-bus events. Two tossed entity types get
 * entity renderers and two block entities get block entity renderers. The CoinMinterModel layer
 * location gets a mesh definition. Every player renderer gets two extra render layers. Each
 * handler only hands factories or objects to the event, and NeoForge decides when to call them.
 */
package net.gartatro.seigniorage.client;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.gartatro.seigniorage.client.model.CoinMinterModel;
import net.gartatro.seigniorage.client.render.BillRainLayer;
import net.gartatro.seigniorage.client.render.CashRegisterRenderer;
import net.gartatro.seigniorage.client.render.CoinRevealLayer;
import net.gartatro.seigniorage.client.render.CurrencyIssuanceMachineRenderer;
import net.gartatro.seigniorage.client.render.TossedBillEntityRenderer;
import net.gartatro.seigniorage.client.render.TossedCoinEntityRenderer;
import net.gartatro.seigniorage.registry.ModBlockEntities;
import net.gartatro.seigniorage.registry.ModEntityTypes;

@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEntityRenderEvents {
    private ClientEntityRenderEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Constructor references pass factories, not renderers, so the renderer context is
        // supplied later when the game builds its renderer set.
        event.registerEntityRenderer(ModEntityTypes.TOSSED_COIN.get(), TossedCoinEntityRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.TOSSED_BILL.get(), TossedBillEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CURRENCY_ISSUANCE_MACHINE.get(), CurrencyIssuanceMachineRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CASH_REGISTER.get(), CashRegisterRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registering the layer definition lets model code bake a mesh from LAYER_LOCATION; a
        // lookup of that location without this registration would find no definition.
        event.registerLayerDefinition(CoinMinterModel.LAYER_LOCATION, CoinMinterModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // One player renderer exists per skin model type, such as wide and slim arms, so looping
        // covers both arm shapes.
        for (var skin : event.getSkins()) {
            // The pattern match skips any skin renderer that is not a PlayerRenderer, and it binds
            // the typed renderer that the layer constructors need.
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                // Layers are kept in the order added, so BillRainLayer is added ahead of
                // CoinRevealLayer on each renderer.
                renderer.addLayer(new BillRainLayer(renderer));
                renderer.addLayer(new CoinRevealLayer(renderer));
            }
        }
    }
}
