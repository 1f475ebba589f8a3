/*
 * Contract for keyframe-backed values that build animations and report whether they are static.
 */
package app.animation2;

import animation.keyframes.KeyframeAnimation;

import java.util.List;

public interface AnimatableValue {

    KeyframeAnimation createAnimation();

    List getKeyframes();

    boolean isStatic();
}
