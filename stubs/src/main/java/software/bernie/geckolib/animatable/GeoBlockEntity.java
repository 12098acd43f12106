// Stand-in for GeckoLib's GeoBlockEntity (not the library): an animated block entity; triggered animations go straight to its controller.
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;

public interface GeoBlockEntity extends GeoAnimatable {
    /** Starts a triggerable animation (one process, so no packet is needed). */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(0L).tryTriggerAnimation(controllerName, animName);
    }

}
