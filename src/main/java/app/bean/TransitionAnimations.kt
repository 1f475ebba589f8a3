/*
 * Shared animation helpers: factories for path-based interpolators, a transition-listener adapter
 * with empty bodies, and scale pop-in effects for views. Each factory call returns a new
 * interpolator. The object also builds a slide-down translate animation once during initialisation
 * and keeps it in a private field.
 */
package app.bean

import android.graphics.Path
import android.transition.Transition
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.PathInterpolator
import android.view.animation.TranslateAnimation
import app.ui.UiUtil

object TransitionAnimations {
    /**
     * Moves the view down by its own height over 400 ms, speeding up as it goes; it is assigned in
     * init.
     */
    private val slideAnimation: TranslateAnimation

    @JvmStatic
    fun createEmphasizedInterpolator(): PathInterpolator {
        val path = Path().apply {
            moveTo(0f, 0f)
            // The two cubic segments join at (0.166666, 0.4), so progress climbs steeply early on
            // and then eases slowly toward (1, 1).
            cubicTo(0.05f, 0f, 0.133333f, 0.06f, 0.166666f, 0.4f)
            cubicTo(0.208333f, 0.82f, 0.25f, 1f, 1f, 1f)
        }
        return PathInterpolator(path)
    }

    @JvmStatic
    fun createAccelerateInterpolator(): PathInterpolator {
        // The arguments are the two control points of a cubic curve running from (0, 0) to (1, 1).
        return PathInterpolator(0.3f, 0f, 0.8f, 0.15f)
    }

    @JvmStatic
    fun createStandardInterpolator(): Interpolator {
        return PathInterpolator(0.4f, 0f, 0.2f, 1f)
    }

    @JvmStatic
    fun createDecelerateInterpolator(): PathInterpolator {
        // With the first control point at the origin and the second at (0, 1), most of the motion
        // happens right at the start.
        return PathInterpolator(0f, 0f, 0f, 1f)
    }

    /**
     * Subclasses need only implement onTransitionEnd, the one callback left without a body.
     */
    abstract class TransitionListenerAdapter : Transition.TransitionListener {
        override fun onTransitionCancel(transition: Transition) {
        }

        override fun onTransitionPause(transition: Transition) {
        }

        override fun onTransitionResume(transition: Transition) {
        }

        override fun onTransitionStart(transition: Transition) {
        }
    }

    @JvmStatic
    fun playPopInAnimation(view: View) {
        // The view starts at half size and, with overshoot tension 2, grows briefly past full size
        // before settling at 1 within 200 ms.
        view.scaleX = 0.5f
        view.scaleY = 0.5f
        view.animate().scaleX(1f).scaleY(1f)
            .setInterpolator(OvershootInterpolator(2f)) // 控制弹跳力度
            .setDuration(200) // 动画时长
            .start()
        // The elevation of 2 dp is applied at once, not animated; playPopAnimation below does the
        // same scaling but leaves elevation unchanged.
        view.elevation = UiUtil.dipToPixels(view.context, 2f)
    }

    fun playPopAnimation(view: View) {
        view.scaleX = 0.5f
        view.scaleY = 0.5f
        view.animate().scaleX(1f).scaleY(1f)
            .setInterpolator(OvershootInterpolator(2f))
            .setDuration(200)
            .start()
    }

    init {
        val anim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f
        ).apply {
            duration = 400
            interpolator = AccelerateInterpolator()
        }
        slideAnimation = anim
    }
}
