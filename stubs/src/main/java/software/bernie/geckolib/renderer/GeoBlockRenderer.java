// Stand-in for GeckoLib's GeoBlockRenderer (not the library): reads the geometry and animation files the model names, turns to the block's facing and runs the controllers (nothing is drawn).
package software.bernie.geckolib.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.ClassPathData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements BlockEntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoBlockRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public void render(T animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            int packedOverlay) {
        poseStack.pushPose();
        // Both files are read again on every call here, and a missing one throws at once; GeckoLib
        // loads them at resource reload and looks them up in its cache.
        ResourceLocation modelFile = model.getModelResource(animatable);
        JsonObject geometry = read("model", modelFile).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        // The texture location is fetched and dropped, so a texture file that does not exist goes
        // unnoticed here; GeckoLib binds it to draw the model.
        model.getTextureResource(animatable);
        ResourceLocation animationFile = model.getAnimationResource(animatable);
        JsonObject animations = read("animation file", animationFile).getAsJsonObject("animations");
        poseStack.translate(0.5F, 0.0F, 0.5F);
        rotateBlock(getFacing(animatable), poseStack);
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(0L);
        List<String> played = new ArrayList<>();
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(new AnimationState<>(animatable, 0.0F, 0.0F, partialTick, false));
            RawAnimation animation = controller.getCurrentRawAnimation();
            for (RawAnimation.Stage stage : animation == null ? List.<RawAnimation.Stage>of() : animation.getAnimationStages()) {
                if (animations == null || !animations.has(stage.animationName())) {
                    throw new RuntimeException("Unable to find animation: " + stage.animationName() + " in " + animationFile);
                }
                played.add(stage.animationName());
            }
        }
        List<String> bones = new ArrayList<>();
        geometry.getAsJsonArray("bones").forEach(bone -> bones.add(bone.getAsJsonObject().get("name").getAsString()));
        Minecraft.noteDrawn("geo " + modelFile + " (bones " + String.join(", ", bones) + ")" + (played.isEmpty() ? "" : ", animation " + String.join(", ", played)));
        poseStack.popPose();
    }

    /** A file the model names, assets/<namespace>/<path> on the class path; GeckoLib stops the game when it is missing. */
    private static JsonObject read(String what, ResourceLocation file) {
        JsonElement json = ClassPathData.asset(file);
        if (json == null) {
            throw new RuntimeException("Unable to find " + what + ": " + file);
        }
        return json.getAsJsonObject();
    }

    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        switch (facing) {
            case SOUTH -> poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            case WEST -> poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            case EAST -> poseStack.mulPose(Axis.YP.rotationDegrees(270.0F));
            case UP -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case DOWN -> poseStack.mulPose(Axis.XN.rotationDegrees(90.0F));
            default -> {
            }
        }
    }

    protected Direction getFacing(T block) {
        BlockState state = block.getBlockState();
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            return state.getValue(BlockStateProperties.FACING);
        }
        return Direction.NORTH;
    }
}
