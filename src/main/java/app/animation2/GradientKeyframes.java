/*
 * Keyframe value whose createAnimation returns a GradientKeyframeAnimation, narrowing the return
 * type so callers need no cast.
 */
package app.animation2;

import animation.keyframes.GradientKeyframeAnimation;

import java.util.List;

public class GradientKeyframes extends BaseAnimatableValue {

    public GradientKeyframes(List keyframes) {
        super(keyframes);
    }

    public GradientKeyframeAnimation createAnimation() {
        return new GradientKeyframeAnimation(keyframes);
    }
}
