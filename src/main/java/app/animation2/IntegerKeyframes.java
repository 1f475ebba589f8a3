/*
 * Keyframe value whose createAnimation wraps the keyframes in an IntegerKeyframeAnimation; storage
 * and staticness come from BaseAnimatableValue.
 */
package app.animation2;

import animation.keyframes.IntegerKeyframeAnimation;
import animation.keyframes.KeyframeAnimation;

import java.util.List;

public class IntegerKeyframes extends BaseAnimatableValue {

    public IntegerKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public KeyframeAnimation createAnimation() {
        return new IntegerKeyframeAnimation(keyframes);
    }
}
