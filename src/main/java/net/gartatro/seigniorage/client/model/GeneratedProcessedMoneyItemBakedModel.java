/*
 * Wraps an item model so that each rendered stack is resolved into a
 * ResolvedGeneratedProcessedMoneyItemBakedModel, built from the wrapped model, the stored template
 * and that stack. The wrapper keeps the wrapped model's display transforms.
 */
package net.gartatro.seigniorage.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.gartatro.seigniorage.client.render.ProcessedMoneyItemTemplate;

public final class GeneratedProcessedMoneyItemBakedModel extends BakedModelWrapper<BakedModel> {
    private final ProcessedMoneyItemTemplate template;

    public GeneratedProcessedMoneyItemBakedModel(BakedModel originalModel, ProcessedMoneyItemTemplate template) {
        super(originalModel);
        this.template = template;
    }

    @Override
    public ItemOverrides getOverrides() {
        // A new overrides object is made on each call, and each resolve builds a fresh model for
        // the stack. The model, level, entity and seed arguments are ignored.
        return new ItemOverrides() {
            @Override
            public BakedModel resolve(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity,
                    int seed) {
                return new ResolvedGeneratedProcessedMoneyItemBakedModel(originalModel, template, stack);
            }
        };
    }

    @Override
    public BakedModel applyTransform(ItemDisplayContext cameraTransformType, PoseStack poseStack,
            boolean applyLeftHandTransform) {
        // Returning this keeps the wrapper as the model rendered after the wrapped model's
        // transform is applied.
        originalModel.applyTransform(cameraTransformType, poseStack, applyLeftHandTransform);
        return this;
    }
}
