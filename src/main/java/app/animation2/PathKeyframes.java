/*
 * Keyframe value returning a PathKeyframeAnimation over its keyframes; a new animation is built on
 * every call.
 */
package app.animation2;

import animation.keyframes.PathKeyframeAnimation;

import java.util.List;

public class PathKeyframes extends BaseAnimatableValue {

    public PathKeyframes(List keyframes) {
        super(keyframes);
    }

    public PathKeyframeAnimation createAnimation() {
        return new PathKeyframeAnimation(keyframes);
    }
}
