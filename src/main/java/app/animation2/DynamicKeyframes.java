/*
 * Keyframe value that picks its animation type from the first keyframe and, unlike
 * BaseAnimatableValue, treats an empty list as not static.
 */
package app.animation2;

import animation.Keyframe;
import animation.keyframes.DynamicKeyframeAnimation;
import animation.keyframes.IntegerKeyframeAnimation;
import animation.keyframes.KeyframeAnimation;

import java.util.List;

public class DynamicKeyframes implements AnimatableValue {

    private final List keyframes;

    public DynamicKeyframes(List keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public KeyframeAnimation createAnimation() {
        // Needs a non-empty list, since get(0) throws on an empty one; a linear first keyframe
        // selects the integer animation.
        if (((Keyframe)keyframes.get(0)).isLinear()) {
            return new IntegerKeyframeAnimation(keyframes);
        }

        return new DynamicKeyframeAnimation(keyframes);
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        return (keyframes.size() == 1) && ((Keyframe)keyframes.get(0)).isLinear();
    }
}
