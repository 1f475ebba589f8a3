/*
 * Mutable holder that gives a value callback the current keyframe pair's frames, values and
 * progress. One instance is refilled through set for each request instead of allocating a new one.
 */
package animation;

public class KeyframeValues {
    private float startFrame;
    private float endFrame;
    private Object startValue;
    private Object endValue;
    private float startProgress;
    private float endProgress;
    private float progress;

    public float getStartFrame() { return this.startFrame; }
    public Object getStartValue() { return this.startValue; }
    public float getEndProgress() { return this.endProgress; }
    public float getStartProgress() { return this.startProgress; }
    public float getProgress() { return this.progress; }
    public float getEndFrame() { return this.endFrame; }
    public Object getEndValue() { return this.endValue; }

    /**
     * Overwrites all seven fields and returns the same object, so any earlier reference to it now
     * sees the new data.
     */
    public KeyframeValues set(float startFrame, float endFrame, Object startValue, Object endValue, float startProgress, float endProgress, float progress) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        this.progress = progress;
        return this;
    }
}
