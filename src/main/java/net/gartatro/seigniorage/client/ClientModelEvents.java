/*
 * Wraps the baked inventory models of four money items once model baking finishes. Coin and
 * neutralized coin wrap with the COIN template, and bill and neutralized bill wrap with the BILL
 * template. Each wrapper receives the model that was baked from the item's own model file. The
 * event's model map is changed in place, so later lookups of these four locations get the wrapper
 * instead of the plain model.
 */
package net.gartatro.seigniorage.client;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.gartatro.seigniorage.client.model.GeneratedProcessedMoneyItemBakedModel;
import net.gartatro.seigniorage.client.render.ProcessedMoneyItemTemplate;

@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModelEvents {
    /**
     * Inventory variant locations are the keys that item models are baked under, so these must
     * match the item IDs exactly or the lookup below finds nothing.
     */
    private static final ModelResourceLocation COIN_MODEL = ModelResourceLocation.inventory(ResourceLocation.fromNamespaceAndPath("seigniorage", "coin"));
    private static final ModelResourceLocation BILL_MODEL = ModelResourceLocation.inventory(ResourceLocation.fromNamespaceAndPath("seigniorage", "bill"));
    private static final ModelResourceLocation NEUTRALIZED_COIN_MODEL = ModelResourceLocation.inventory(ResourceLocation.fromNamespaceAndPath("seigniorage", "neutralized_coin"));
    private static final ModelResourceLocation NEUTRALIZED_BILL_MODEL = ModelResourceLocation.inventory(ResourceLocation.fromNamespaceAndPath("seigniorage", "neutralized_bill"));

    private ClientModelEvents() {
    }

    @SubscribeEvent
    public static void modifyBakedModels(ModelEvent.ModifyBakingResult event) {
        // A location missing from the map yields null. That item is then left as it is, rather
        // than a wrapper being built around nothing.
        BakedModel baseCoinModel = event.getModels().get(COIN_MODEL);
        if (baseCoinModel != null) {
            event.getModels().put(COIN_MODEL, new GeneratedProcessedMoneyItemBakedModel(baseCoinModel, ProcessedMoneyItemTemplate.COIN));
        }

        BakedModel baseNeutralizedCoinModel = event.getModels().get(NEUTRALIZED_COIN_MODEL);
        if (baseNeutralizedCoinModel != null) {
            // Neutralized items reuse the same template as their normal counterpart; only the base
            // model passed in differs.
            event.getModels().put(NEUTRALIZED_COIN_MODEL, new GeneratedProcessedMoneyItemBakedModel(baseNeutralizedCoinModel, ProcessedMoneyItemTemplate.COIN));
        }

        BakedModel baseBillModel = event.getModels().get(BILL_MODEL);
        if (baseBillModel != null) {
            event.getModels().put(BILL_MODEL, new GeneratedProcessedMoneyItemBakedModel(baseBillModel, ProcessedMoneyItemTemplate.BILL));
        }

        BakedModel baseNeutralizedBillModel = event.getModels().get(NEUTRALIZED_BILL_MODEL);
        if (baseNeutralizedBillModel != null) {
            event.getModels().put(NEUTRALIZED_BILL_MODEL, new GeneratedProcessedMoneyItemBakedModel(baseNeutralizedBillModel, ProcessedMoneyItemTemplate.BILL));
        }
    }
}
