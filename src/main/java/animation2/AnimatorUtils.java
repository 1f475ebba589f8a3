/*
 * Combines two optional animators: if one is null the other is returned unchanged, and two
 * non-null animators are wrapped in an AnimatorSet that starts both together.
 */
package animation2;

import android.animation.Animator;
import android.animation.AnimatorSet;

abstract public class AnimatorUtils {

    public static Animator mergeAnimators(Animator mergedAnimator, Animator newAnimator) {

        if (null == mergedAnimator) {
            return newAnimator;
        } else if (null == newAnimator) {
            return mergedAnimator;
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(mergedAnimator, newAnimator);
            return set;
        }
    }
}
