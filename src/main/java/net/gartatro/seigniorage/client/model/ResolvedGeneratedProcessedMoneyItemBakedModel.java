/*
 * Gives a stack of money items a model whose quads, render type and particle sprite come from a
 * cached appearance made of one or more passes. The public constructor picks the appearance from
 * the stack's money data, or uses a fallback for the given template when the stack has none. The
 * top-level model answers getRenderPasses with one copy per pass. Each copy is made by the private
 * constructor and pinned to its pass, so its quads and render types come from that pass. Where the
 * top-level model supplies these itself, it uses the first pass.
 */
package net.gartatro.seigniorage.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.gartatro.seigniorage.client.render.ProcessedMoneyItemCache;
import net.gartatro.seigniorage.client.render.ProcessedMoneyItemTemplate;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.registry.ModDataComponents;

import org.jetbrains.annotations.Nullable;

public final class ResolvedGeneratedProcessedMoneyItemBakedModel extends BakedModelWrapper<BakedModel> {
    private final ProcessedMoneyItemCache.CachedAppearance appearance;
    /**
     * This is null for the model built from a stack and is set only on per-pass copies.
     */
    private final ProcessedMoneyItemCache.AppearancePass pass;

    public ResolvedGeneratedProcessedMoneyItemBakedModel(
            BakedModel originalModel,
            ProcessedMoneyItemTemplate template,
            ItemStack stack
    ) {
        super(originalModel);
        MoneyItemData moneyData = stack.get(ModDataComponents.MONEY_DATA.get());
        // When money data is present, the template is resolved from the stack's kind and template
        // id instead of the one passed in.
        ProcessedMoneyItemTemplate resolvedTemplate = moneyData != null
                ? ProcessedMoneyItemTemplate.resolve(moneyData.kind(), moneyData.templateId())
                : template;
        this.appearance = moneyData != null
                ? ProcessedMoneyItemCache.instance().get(resolvedTemplate, moneyData)
                : ProcessedMoneyItemCache.instance().fallback(template);
        this.pass = null;
    }

    private ResolvedGeneratedProcessedMoneyItemBakedModel(
            BakedModel originalModel,
            ProcessedMoneyItemCache.CachedAppearance appearance,
            ProcessedMoneyItemCache.AppearancePass pass
    ) {
        super(originalModel);
        this.appearance = appearance;
        this.pass = pass;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
        // Assumes passes holds at least one entry, since getFirst throws on an empty list. Only
        // unsided quads are returned, so all geometry comes from the request with a null side.
        ProcessedMoneyItemCache.AppearancePass activePass = pass != null ? pass : appearance.passes().getFirst();
        return side == null ? activePass.quads() : List.of();
    }

    @Override
    public List<BakedQuad> getQuads(
            @Nullable BlockState state,
            @Nullable Direction side,
            RandomSource rand,
            ModelData extraData,
            @Nullable RenderType renderType
    ) {
        ProcessedMoneyItemCache.AppearancePass activePass = pass != null ? pass : appearance.passes().getFirst();
        return side == null ? activePass.quads() : List.of();
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
        ProcessedMoneyItemCache.AppearancePass activePass = pass != null ? pass : appearance.passes().getFirst();
        // Each pass draws with a cutout, no-culling entity render type bound to its own texture
        // location.
        return List.of(RenderType.entityCutoutNoCull(activePass.location()));
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
        // A pinned copy is already a single pass, so it returns only itself and never nests
        // further.
        if (pass != null) {
            return List.of(this);
        }
        // Makes one copy per pass in list order, all sharing the wrapped model and the appearance.
        return appearance.passes().stream()
                .map(appearancePass -> (BakedModel) new ResolvedGeneratedProcessedMoneyItemBakedModel(
                        originalModel,
                        appearance,
                        appearancePass
                ))
                .toList();
    }

    @Override
    public BakedModel applyTransform(ItemDisplayContext cameraTransformType, PoseStack poseStack,
            boolean applyLeftHandTransform) {
        originalModel.applyTransform(cameraTransformType, poseStack, applyLeftHandTransform);
        // Returning this keeps the pass selection in use after the wrapped model's transform is
        // applied.
        return this;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        // Particles use the appearance's sprite, whatever the pass.
        return appearance.particleSprite();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        return appearance.particleSprite();
    }
}
