/*
 * Serves as the block item for both safe blocks: it forces single stacks, summarizes the stored
 * reserve data component in the tooltip, and draws the item with a block-entity renderer.
 * initializeClient supplies a client extension that builds a SafeItemRenderer on first use and
 * keeps it. That renderer holds two prebuilt block entities, one per safe block state, picks one
 * by the stack being drawn, applies a transform for the display context, and hands it to the
 * block-entity dispatcher inside a pushed pose.
 */
package net.gartatro.seigniorage.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.gartatro.seigniorage.block.ModBlocks;
import net.gartatro.seigniorage.block.custom.SafeBlock;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.money.StoredReserveData;
import net.gartatro.seigniorage.registry.ModDataComponents;

public final class SafeBlockItem extends BlockItem {
    public SafeBlockItem(Block block, Properties properties) {
        // stacksTo(1) is applied to whatever properties the caller passes, so every safe stack
        // holds one item.
        super(block, properties.stacksTo(1));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built on the first getCustomRenderer call and then reused, so the dispatcher and
            // model set are read from Minecraft only when rendering first needs them.
            private SafeItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    Minecraft minecraft = Minecraft.getInstance();
                    BlockEntityRenderDispatcher dispatcher = minecraft.getBlockEntityRenderDispatcher();
                    EntityModelSet models = minecraft.getEntityModels();
                    renderer = new SafeItemRenderer(dispatcher, models);
                }
                return renderer;
            }
        });
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The parent call runs first, so its lines come before the reserve summary.
        super.appendHoverText(stack, context, tooltip, flag);

        StoredReserveData storedReserve = stack.get(ModDataComponents.STORED_RESERVE_DATA.get());
        // A missing or empty reserve adds a line only for the netherite safe; a plain safe shows
        // nothing extra.
        if (storedReserve == null || storedReserve.isEmpty()) {
            if (getBlock() == ModBlocks.NETHERITE_SAFE.get()) {
                tooltip.add(Component.literal("This safe is empty").withStyle(ChatFormatting.DARK_GRAY));
            }
            return;
        }

        // Per-currency totals take priority, and when there are any the denomination count below
        // is skipped.
        if (!storedReserve.currencyTotals().isEmpty()) {
            tooltip.add(Component.literal("This safe contains:").withStyle(ChatFormatting.DARK_GRAY));
            for (StoredReserveData.CurrencyTotalPreview preview : storedReserve.currencyTotals()) {
                // A null or blank currency code is shown as "???".
                String code = preview.currencyCode() == null || preview.currencyCode().isBlank() ? "???" : preview.currencyCode();
                tooltip.add(Component.literal(
                        "- " + MoneyMath.format(preview.totalValue()) + " " + code
                ).withStyle(ChatFormatting.DARK_GRAY));
            }
            return;
        }

        // Only non-null positive counts are counted, so a denomination mapped to 0 is left out.
        long entries = storedReserve.denominationCounts().values().stream()
                .filter(count -> count != null && count > 0)
                .count();
        // A count of exactly 1 reads "entry"; 0, 2 or more read "entries".
        tooltip.add(Component.literal("This safe contains " + entries + " denomination entr" + (entries == 1L ? "y" : "ies"))
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Renders safe stacks by drawing a block entity with the item renderer, since the safe model
     * comes from the block-entity renderer rather than a plain item model.
     */
    private static final class SafeItemRenderer extends BlockEntityWithoutLevelRenderer {
        private final BlockEntityRenderDispatcher dispatcher;
        /**
         * Each entity is built at the origin with its block state facing north and serves only as
         * a render source; nothing here adds it to a level.
         */
        private final CashRegisterBlockEntity safeEntity = new CashRegisterBlockEntity(
                BlockPos.ZERO,
                ModBlocks.SAFE.get().defaultBlockState().setValue(SafeBlock.FACING, Direction.NORTH)
        );
        private final CashRegisterBlockEntity netheriteSafeEntity = new CashRegisterBlockEntity(
                BlockPos.ZERO,
                ModBlocks.NETHERITE_SAFE.get().defaultBlockState().setValue(SafeBlock.FACING, Direction.NORTH)
        );

        private SafeItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
            super(dispatcher, modelSet);
            this.dispatcher = dispatcher;
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
            // A netherite safe stack gets the netherite entity, and any other stack drawn here
            // uses the plain safe.
            CashRegisterBlockEntity entity = stack.is(ModBlocks.NETHERITE_SAFE.asItem()) ? netheriteSafeEntity : safeEntity;

            // Push and pop keep the context transform from leaking into the rest of the item
            // render.
            poseStack.pushPose();
            applyVanillaBlockLikeTransform(displayContext, poseStack);
            dispatcher.renderItem(entity, poseStack, bufferSource, packedLight, packedOverlay);
            poseStack.popPose();
        }

        /**
         * Each case moves to the block center, rotates and scales, then moves back, so rotation
         * and scaling pivot on the center; in the GUI, for example, the block tilts 30° on X,
         * turns 225° on Y and shrinks to 0.625.
         */
        private static void applyVanillaBlockLikeTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
            // A null context leaves the pose unchanged and the block is drawn at full size.
            if (displayContext == null) {
                return;
            }

            switch (displayContext) {
                case GUI -> {
                    poseStack.translate(0.5f, 0.5f, 0.5f);
                    poseStack.mulPose(Axis.XP.rotationDegrees(30.0f));
                    poseStack.mulPose(Axis.YP.rotationDegrees(225.0f));
                    poseStack.scale(0.625f, 0.625f, 0.625f);
                    poseStack.translate(-0.5f, -0.5f, -0.5f);
                }
                // On the ground the block is drawn at a quarter size, lifted to 0.25 before
                // scaling.
                case GROUND -> {
                    poseStack.translate(0.5f, 0.25f, 0.5f);
                    poseStack.scale(0.25f, 0.25f, 0.25f);
                    poseStack.translate(-0.5f, -0.5f, -0.5f);
                }
                case FIXED -> {
                    poseStack.translate(0.5f, 0.5f, 0.5f);
                    poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
                    poseStack.scale(0.5f, 0.5f, 0.5f);
                    poseStack.translate(-0.5f, -0.5f, -0.5f);
                }
                case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                    poseStack.translate(0.5f, 0.5f, 0.5f);
                    poseStack.mulPose(Axis.XP.rotationDegrees(75.0f));
                    poseStack.mulPose(Axis.YP.rotationDegrees(45.0f));
                    poseStack.scale(0.375f, 0.375f, 0.375f);
                    poseStack.translate(-0.5f, -0.5f, -0.5f);
                }
                case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                    poseStack.translate(0.5f, 0.5f, 0.5f);
                    poseStack.mulPose(Axis.YP.rotationDegrees(45.0f));
                    poseStack.scale(0.4f, 0.4f, 0.4f);
                    poseStack.translate(-0.5f, -0.5f, -0.5f);
                }
                // Other contexts, such as HEAD or NONE, are drawn with no extra transform.
                default -> {
                }
            }
        }
    }
}
