/*
 * Holds one animation segment: a start and end value, the frame range they cover, and either one
 * interpolator or separate x and y interpolators. Start and end frames become fractions of the
 * composition's length on first request, and those fractions are cached so containsFrame can test
 * a 0 to 1 progress against them. Float and int views of the values are unboxed once and then
 * cached. Keyframes without a composition, such as single-value ones or those from
 * createWithValues, always span progress 0 to 1.
 */
package animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe {
    /**
     * These starting numbers mark a cache slot as not yet filled; a value that really equals the
     * marker is simply unboxed again on each call, with the same result.
     */
    private float cachedStartValue = -3987645.8f;
    private float cachedEndValue = -3987645.8f;
    private int cachedStartValueInt = 784923401;
    private int cachedEndValueInt = 784923401;
    /**
     * Float.MIN_VALUE marks progress not yet computed; it is the smallest positive float, not a
     * negative one.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;
    private final LottieComposition timeline;
    public final Object startValue;
    public Object endValue;
    public final Interpolator interpolator;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    public final float startFrame;
    public Float endFrame;
    public PointF controlPoint1 = null;
    public PointF controlPoint2 = null;

    public Keyframe(LottieComposition timeline, Object startValue, Object endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.timeline = timeline;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition timeline, Object startValue, Object endValue, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.timeline = timeline; this.startValue = startValue; this.endValue = endValue; this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe(LottieComposition lottieComposition, Object startValue, Object endValue, Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.timeline = lottieComposition; this.startValue = startValue; this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * A single-value keyframe: start and end are the same object and, with no composition,
     * progress runs 0 to 1, so containsFrame is true for any progress in [0, 1).
     */
    public Keyframe(Object value) {
        this.timeline = null; this.startValue = value; this.endValue = value; this.interpolator = null;
        this.xInterpolator = null;this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Used only by createWithValues.
     */
    private Keyframe(Object start, Object end) {
        this.timeline = null; this.startValue = start; this.endValue = end; this.interpolator = null;
        this.xInterpolator = null;this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Half-open test: start is included and end is not, so a progress exactly at one keyframe's
     * end belongs to the next; for a keyframe spanning 0 to 1, progress 1.0 gives false.
     */
    public boolean containsFrame(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * The new keyframe keeps none of this one's composition, frames or interpolators, so it is
     * linear and spans 0 to 1.
     */
    public Keyframe createWithValues(Object startValue, Object endValue) {
        return new Keyframe(startValue, endValue);
    }

    public float getEndProgress() {
        if (this.timeline == null) {
            return 1.0f;
        }
        if (this.endProgress != Float.MIN_VALUE) {
            return this.endProgress;
        }
        // A null end frame lets the last keyframe run to the end of the composition. Otherwise,
        // with composition start 0, duration 100, startFrame 20 and endFrame 50, start progress is
        // 0.2 and end progress is 0.2 + 30/100 = 0.5.
        if (this.endFrame == null) {
            this.endProgress = 1.0f;
        } else {
            this.endProgress = getStartProgress() + ((this.endFrame - this.startFrame) / this.timeline.getDurationFrames());
        }
        return this.endProgress;
    }

    public float getEndValue() {
        // Throws ClassCastException if endValue is not a Float, and NullPointerException if it is
        // null.
        if (this.cachedEndValue == -3987645.8f) {
            this.cachedEndValue = ((Float) this.endValue).floatValue();
        }
        return this.cachedEndValue;
    }

    public int getEndValueInt() {
        if (this.cachedEndValueInt == 784923401) {
            this.cachedEndValueInt = ((Integer) this.endValue).intValue();
        }
        return this.cachedEndValueInt;
    }

    public float getStartProgress() {
        if (this.timeline == null) {
            return 0.0f;
        }
        // Measured from the composition's own start frame: composition start 10, duration 100 and
        // startFrame 30 give (30 - 10) / 100 = 0.2.
        if (this.startProgress == Float.MIN_VALUE) { this.startProgress = (this.startFrame - this.timeline.getStartFrame()) / this.timeline.getDurationFrames(); }
        return this.startProgress;
    }

    public float getStartValue() {
        if (this.cachedStartValue == -3987645.8f) {
            this.cachedStartValue = ((Float) this.startValue).floatValue();
        }
        return this.cachedStartValue;
    }

    public int getStartValueInt() {
        if (this.cachedStartValueInt == 784923401) {
            this.cachedStartValueInt = ((Integer) this.startValue).intValue();
        }
        return this.cachedStartValueInt;
    }

    /**
     * Linear only when no interpolator of any kind was given.
     */
    public boolean isLinear() {
        return this.interpolator == null && this.xInterpolator == null && this.yInterpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
