/*
 * Keyframe value whose createAnimation builds a ScalarKeyframeAnimation over the stored keyframes;
 * storage and staticness are inherited from BaseAnimatableValue.
 */
package app.animation2;

import animation.keyframes.KeyframeAnimation;
import animation.keyframes.ScalarKeyframeAnimation;

import java.util.List;

public class ScalarKeyframes extends BaseAnimatableValue {

    public ScalarKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public KeyframeAnimation createAnimation() {
        return new ScalarKeyframeAnimation(keyframes);
    }
}
