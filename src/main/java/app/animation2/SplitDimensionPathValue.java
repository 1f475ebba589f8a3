/*
 * Combines two separately keyframed axes into one value: each axis builds its own animation, and
 * the two are joined in a SplitDimensionPathAnimation.
 */
package app.animation2;

import animation.keyframes.KeyframeAnimation;
import animation.keyframes.SplitDimensionPathAnimation;

import java.util.List;

public class SplitDimensionPathValue implements AnimatableValue {

    private final PathKeyframes xAnimatable;
    private final PathKeyframes yAnimatable;

    public SplitDimensionPathValue(PathKeyframes xAnimatable, PathKeyframes yAnimatable) {
        this.xAnimatable = xAnimatable;
        this.yAnimatable = yAnimatable;
    }

    @Override
    public KeyframeAnimation createAnimation() {
        return new SplitDimensionPathAnimation(xAnimatable.createAnimation(), yAnimatable.createAnimation());
    }

    @Override
    public List getKeyframes() {
        // Two independent axes have no single keyframe list, so any caller asking for one gets an
        // exception.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public boolean isStatic() {
        // Static only when both axes are static.
        return xAnimatable.isStatic() && yAnimatable.isStatic();
    }
}
