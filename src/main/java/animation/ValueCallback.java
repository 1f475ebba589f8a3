/*
 * Supplies the value of an animated property; the base class returns the fixed value given at
 * construction. getValueFor packs frame data into one reused KeyframeValues and passes it to
 * getValue, which subclasses can override to compute a value from that data.
 */
package animation;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public class ValueCallback {
    /**
     * Reused for every request, so its contents change on the next getValueFor call.
     */
    private final KeyframeValues frameInfo = new KeyframeValues();
    private BaseKeyframeAnimation valueCallback;
    protected Object value;

    public ValueCallback() { this.value = null; }

    public ValueCallback(Object value) { this.value = value; }

    public Object getValue(KeyframeValues frameInfo) { return this.value; }

    /**
     * Final, so every request goes through the shared holder before reaching getValue.
     */
    public final Object getValueFor(float startFrame, float endFrame, Object startValue, Object endValue, float startProgress, float endProgress, float progress) {
        return getValue(this.frameInfo.set(startFrame, endFrame, startValue, endValue, startProgress, endProgress, progress));
    }

    public final void setValueCallback(BaseKeyframeAnimation valueCallback) {
        this.valueCallback = valueCallback;
    }
}
