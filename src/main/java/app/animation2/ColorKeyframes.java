/*
 * Keyframe value whose createAnimation wraps the shared keyframe list in a new
 * ColorKeyframeAnimation on each call.
 */
package app.animation2;

import animation.keyframes.ColorKeyframeAnimation;
import animation.keyframes.KeyframeAnimation;

import java.util.List;

public class ColorKeyframes extends BaseAnimatableValue {

    public ColorKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public KeyframeAnimation createAnimation() {
        return new ColorKeyframeAnimation(keyframes);
    }
}
