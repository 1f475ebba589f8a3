/*
 * Keyframe value whose createAnimation builds a PointKeyframeAnimation from the stored list each
 * time it is called.
 */
package app.animation2;

import animation.keyframes.KeyframeAnimation;
import animation.keyframes.PointKeyframeAnimation;

import java.util.List;

public class PointKeyframes extends BaseAnimatableValue {

    public PointKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public KeyframeAnimation createAnimation() {
        return new PointKeyframeAnimation(keyframes);
    }
}
