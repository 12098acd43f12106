// Stand-in for Minecraft's ItemRenderer (not the game's code): resolves an item's baked model and walks its passes and quads (nothing is drawn).
package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ItemRenderer {
    private final ModelManager modelManager;
    private final BlockEntityWithoutLevelRenderer blockEntityRenderer;

    public ItemRenderer(ModelManager modelManager, BlockEntityWithoutLevelRenderer blockEntityRenderer) {
        this.modelManager = modelManager;
        this.blockEntityRenderer = blockEntityRenderer;
    }

    public BlockEntityWithoutLevelRenderer getBlockEntityRenderer() {
        return blockEntityRenderer;
    }

    /** The item's inventory model, resolved through its overrides for this stack. */
    public BakedModel getModel(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        BakedModel model = modelManager.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        ClientLevel clientLevel = level instanceof ClientLevel client ? client : null;
        BakedModel resolved = model.getOverrides().resolve(model, stack, clientLevel, entity, seed);
        return resolved == null ? modelManager.getMissingModel() : resolved;
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay,
            PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        renderStatic(null, stack, displayContext, false, poseStack, bufferSource, level, combinedLight, combinedOverlay, seed);
    }

    public void renderStatic(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand,
            PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int combinedLight, int combinedOverlay, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        BakedModel model = getModel(stack, level, entity, seed);
        render(stack, displayContext, leftHand, poseStack, bufferSource, combinedLight, combinedOverlay, model);
    }

    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource bufferSource, int combinedLight, int combinedOverlay, BakedModel model) {
        if (stack.isEmpty()) {
            return;
        }
        if (displayContext != ItemDisplayContext.GUI) {
            // How the item's flat face lies in the world: its normal (+Z in the item's own space) pointing up or down is "flat".
            org.joml.Vector3f normal = poseStack.last().normal().transform(new org.joml.Vector3f(0.0F, 0.0F, 1.0F)).normalize();
            String lying = Math.abs(normal.y()) > 0.9F ? "flat" : Math.abs(normal.y()) < 0.1F ? "upright" : "tilted";
            // Notes a line for each non-GUI draw through Minecraft.noteDrawn, with count, name,
            // context, how it lies and a missing-model flag; Minecraft's item renderer records
            // nothing like it.
            net.minecraft.client.Minecraft.noteDrawn(stack.getCount() + " x " + stack.getHoverName().getString() + " ("
                    + displayContext.name().toLowerCase(java.util.Locale.ROOT) + ", " + lying
                    + (modelManager.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem()))).getParticleIcon()
                            .contents().name().getPath().equals("missingno") ? ", missing model or texture" : "") + ")");
        }
        poseStack.pushPose();
        model = model.applyTransform(displayContext, poseStack, leftHand);
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        if (model.isCustomRenderer()) {
            // A builtin/entity model: the item's own renderer draws it.
            IClientItemExtensions.of(stack).getCustomRenderer().renderByItem(stack, displayContext, poseStack, bufferSource, combinedLight, combinedOverlay);
        } else {
            // Never seeded here; Minecraft reseeds with a fixed seed before each getQuads call, so
            // random model variants stay the same.
            RandomSource random = RandomSource.create();
            for (BakedModel pass : model.getRenderPasses(stack, true)) {
                for (RenderType renderType : pass.getRenderTypes(stack, true)) {
                    // Buffers are requested and quads fetched, but no vertex is written and no
                    // enchantment glint is added, unlike Minecraft, which puts each quad with the
                    // item's tint into the buffer.
                    bufferSource.getBuffer(renderType);
                    for (Direction direction : Direction.values()) {
                        pass.getQuads(null, direction, random, ModelData.EMPTY, renderType);
                    }
                    pass.getQuads(null, null, random, ModelData.EMPTY, renderType);
                }
            }
        }
        poseStack.popPose();
    }

    /** Stand-in helper for GuiGraphics.renderItem: the GUI pass of the item. */
    public void renderGuiItem(ItemStack stack, PoseStack poseStack) {
        renderStatic(null, stack, ItemDisplayContext.GUI, false, poseStack, new MultiBufferSource.BufferSource(), null,
                0xF000F0, OverlayTexture.NO_OVERLAY, 0);
    }
}
