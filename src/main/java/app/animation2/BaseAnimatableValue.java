/*
 * Shared base that stores the keyframe list exactly as given, answers getKeyframes and isStatic,
 * and prints the keyframes; subclasses supply only createAnimation.
 */
package app.animation2;

import animation.Keyframe;

import java.util.Arrays;
import java.util.List;

abstract class BaseAnimatableValue implements AnimatableValue {

    final List keyframes;

    BaseAnimatableValue(List keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        // True for an empty list or for exactly one linear keyframe; each element must be a
        // Keyframe or the cast throws.
        return keyframes.isEmpty() || ((keyframes.size() == 1) && ((Keyframe)keyframes.get(0)).isLinear());
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!keyframes.isEmpty()) {
            sb.append("values=").append(Arrays.toString(keyframes.toArray()));
        }

        return sb.toString();
    }
}
