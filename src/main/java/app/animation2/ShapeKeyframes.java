/*
 * Keyframe value that builds a ShapeKeyframeAnimation per call, with the return type narrowed from
 * KeyframeAnimation.
 */
package app.animation2;

import animation.keyframes.ShapeKeyframeAnimation;

import java.util.List;

public class ShapeKeyframes extends BaseAnimatableValue {

    public ShapeKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public ShapeKeyframeAnimation createAnimation() {
        return new ShapeKeyframeAnimation(keyframes);
    }
}
