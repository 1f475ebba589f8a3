/*
 * Resets a view's scale to exactly 1 in both axes when its animation ends.
 */
package app.dialog

import android.animation.Animator
import android.view.View
import app.ui.AnimatorEndListener

class ScaleEndListener(private val view: View) : AnimatorEndListener() {
    override fun onEnd(animation: Animator) {
        view.scaleX = 1f
        view.scaleY = 1f
    }
}
