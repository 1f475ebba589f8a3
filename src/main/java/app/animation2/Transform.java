/*
 * Holds the nine animatable values that make up a transform, any of which may be null, and hands
 * itself to TransformAnimation when createTransform is called. Getters return the stored
 * references. A dirty flag, false at construction, is kept for callers to set and read.
 */
package app.animation2;

import animation.keyframes.TransformAnimation;
import com.airbnb.lottie.i0_2;
import content.Content;
import layer.Layer;
import model.ContentModel;

public class Transform implements ContentModel {

    private final DynamicKeyframes anchorPoint;
    /**
     * The only field typed as the general AnimatableValue, so it can hold a
     * SplitDimensionPathValue or any other implementation.
     */
    private final AnimatableValue position;
    private final PointKeyframes rotation;
    private final PathKeyframes scale;
    private final ScalarKeyframes skew;
    private final PathKeyframes skewAngle;
    private final PathKeyframes opacity;
    private final PathKeyframes startOpacity;
    private final PathKeyframes endOpacity;

    /**
     * No method here changes this flag except setDirty.
     */
    private boolean dirty = false;

    public Transform() {
        // Leaves every value null, so callers reading the getters must handle null.
        this(null, null, null, null, null, null, null, null, null);
    }

    public Transform(DynamicKeyframes anchorPoint,
                     AnimatableValue position,
                     PointKeyframes rotation,
                     PathKeyframes scale,
                     ScalarKeyframes skew,
                     PathKeyframes skewAngle,
                     PathKeyframes opacity,
                     PathKeyframes startOpacity,
                     PathKeyframes endOpacity) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.skew = skew;
        this.skewAngle = skewAngle;
        this.opacity = opacity;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
    }

    public TransformAnimation createTransform() {
        // Each call builds a new TransformAnimation that is given this same model object.
        return new TransformAnimation(this);
    }

    @Override
    public Content toContent(i0_2 drawable, com.airbnb.lottie.j_2 composition, Layer layer) {
        return null;
    }

    public DynamicKeyframes getAnchorPoint() {
        return anchorPoint;
    }

    public PathKeyframes getOpacity() {
        return opacity;
    }

    public ScalarKeyframes getSkew() {
        return skew;
    }

    public AnimatableValue getPosition() {
        return position;
    }

    public PathKeyframes getScale() {
        return scale;
    }

    public PointKeyframes getRotation() {
        return rotation;
    }

    public PathKeyframes getStartOpacity() {
        return startOpacity;
    }

    public PathKeyframes getEndOpacity() {
        return endOpacity;
    }

    public PathKeyframes getSkewAngle() {
        return skewAngle;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
