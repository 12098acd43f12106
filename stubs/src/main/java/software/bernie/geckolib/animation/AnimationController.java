// Stand-in for GeckoLib's AnimationController (not the library): a named controller with its handler and triggerable animations; keeps which animation is set, plays nothing.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    @Nullable
    private RawAnimation currentRawAnimation;
    @Nullable
    private RawAnimation triggeredAnimation;
    private double animationSpeed = 1.0;
    private boolean stopped = true;

    public AnimationController(T animatable, String name, AnimationStateHandler<T> stateHandler) {
        this(animatable, name, 0, stateHandler);
    }

    /**
     * transitionTicks is dropped here; GeckoLib blends that many ticks into each new animation.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = stateHandler;
    }

    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerableAnimations.put(animName, animation);
        return this;
    }

    public String getName() {
        return name;
    }

    /** Starts a triggerable animation by name; false if this controller has none by that name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredAnimation = animation;
        currentRawAnimation = animation;
        stopped = false;
        return true;
    }

    @Nullable
    public RawAnimation getTriggeredAnimation() {
        return triggeredAnimation;
    }

    public void setAnimation(RawAnimation animation) {
        currentRawAnimation = animation;
        stopped = false;
    }

    @Nullable
    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    public void forceAnimationReset() {
        currentRawAnimation = null;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * The speed is stored but changes nothing here, unlike GeckoLib, where it scales playback.
     */
    public void setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
    }

    /** One pass of the controller: a triggered animation wins, otherwise the handler decides. */
    public void process(AnimationState<T> state) {
        // Nothing here clears triggeredAnimation, so after a trigger the handler never runs again;
        // GeckoLib clears it when that animation ends.
        if (triggeredAnimation != null) {
            return;
        }
        if (stateHandler.handle(state.withController(this)) == PlayState.STOP) {
            stop();
        }
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
