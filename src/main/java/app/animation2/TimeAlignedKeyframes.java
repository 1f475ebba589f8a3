/*
 * Keyframe value that, before storing its keyframes, gives each keyframe's start and end
 * TimedValue one shared set of times. The constructor rewrites the caller's list in place through
 * fixKeyframes, which runs fixKeyframe on each element, which in turn uses mergeTimes.
 */
package app.animation2;

import animation.Keyframe;
import animation.keyframes.KeyframeAnimation;
import animation.keyframes.TimeAlignedKeyframeAnimation;
import model.TimedValue;

import java.util.Arrays;
import java.util.List;

public class TimeAlignedKeyframes extends BaseAnimatableValue {

    public TimeAlignedKeyframes(List keyframes) {
        super(fixKeyframes(keyframes));
    }

    private static Keyframe fixKeyframe(Keyframe keyframe) {
        TimedValue start = (TimedValue)keyframe.startValue;
        TimedValue end = (TimedValue)keyframe.endValue;
        // Only a length mismatch triggers merging; equal-length arrays with different values, or a
        // null start or end, leave the keyframe unchanged.
        if ((start != null) && (end != null) && start.getTimes().length != end.getTimes().length) {
            float[] times = mergeTimes(start.getTimes(), end.getTimes());

            return keyframe.createWithValues(start.withTimes(times), end.withTimes(times));
        }

        return keyframe;
    }

    private static List fixKeyframes(List keyframes) {
        for (int i = 0; i < keyframes.size(); i++) {
            Keyframe current = (Keyframe)keyframes.get(i);
            // The element is replaced in place, so the list must support set.
            keyframes.set(i, fixKeyframe(current));
        }

        return keyframes;
    }

    static float[] mergeTimes(float[] t1, float[] t2) {
        float[] merged = new float[t1.length + t2.length];

        System.arraycopy(t1, 0, merged, 0, t1.length);
        System.arraycopy(t2, 0, merged, t1.length, t2.length);

        // Example: {0, 0.5, 1} and {0, 1} sort to [0, 0, 0.5, 1, 1], and dropping the repeats
        // leaves [0, 0.5, 1].
        Arrays.sort(merged);

        // NaN never equals any float, so the first element is always kept.
        float lastValue = 0.0F / 0.0F;
        int nextIndex = 0;

        for (int i = 0; i < merged.length; i++) {
            if (merged[i] != lastValue) {
                merged[nextIndex] = merged[i];
                nextIndex++;
                lastValue = merged[i];
            }
        }

        return Arrays.copyOfRange(merged, 0, nextIndex);
    }

    @Override
    public KeyframeAnimation createAnimation() {
        return new TimeAlignedKeyframeAnimation(keyframes);
    }
}
