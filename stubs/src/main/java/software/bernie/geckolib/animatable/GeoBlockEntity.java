// Stand-in for GeckoLib's GeoBlockEntity (not the library): an animated block entity; a trigger on the server reaches
// the clients' copies of it, as the library's packet reaches the players tracking the block.
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface GeoBlockEntity extends GeoAnimatable {
    /** Starts a triggerable animation on the client: here, or in every client level's copy when called on the server. */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        if (this instanceof BlockEntity blockEntity && blockEntity.getLevel() != null && !blockEntity.getLevel().isClientSide()) {
            for (Level view : blockEntity.getLevel().views()) {
                if (view.getBlockEntity(blockEntity.getBlockPos()) instanceof GeoBlockEntity copy) {
                    copy.triggerAnim(controllerName, animName);
                }
            }
            return;
        }
        getAnimatableInstanceCache().getManagerForId(0L).tryTriggerAnimation(controllerName, animName);
    }
}
