/*
 * Restyles one action button of a MaterialDialog so it matches a given color, which defaults to
 * the activity's primary color. It tints the button drawables, installs the selector drawable for
 * both button layouts and makes the text white, with failures ignored.
 */
package app.dialog

import android.app.Activity
import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.ui.ColorUtil
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.elrerex.app.privacygallery.R

object ButtonColorizer {

    fun MaterialDialog.colorize(
        act: Activity,
        da: DialogAction,
        color: Int = ColorUtil.getPrimaryColor(act)
    ) {
        // Any failure is caught and dropped, including a missing drawable tripping a `!!`. The
        // button then keeps whatever styling was applied before the failure.
        try {

            // When the dialog has no button for this action, nothing is changed.
            getActionButton(da)?.let { mdButton ->

                ResourcesCompat.getDrawable(
                    act.resources,
                    R.drawable.md_btn_color_unselected,
                    null
                )!!
                    .also {
                        // Unselected state uses a lighter variant of the chosen color, while the
                        // selected drawable gets the color itself.
                        val themeColor = ColorUtil.lightenColor(color, 0.2f)
                        DrawableCompat.setTint(it, themeColor)
                    }

                val btnSelectedColor =
                    ResourcesCompat.getDrawable(act.resources, R.drawable.md_btn_color_selected, null)!!
                        .also { DrawableCompat.setTint(it, color) }


                val selector =
                    ResourcesCompat.getDrawable(act.resources, R.drawable.md_btn_color_selector, null)
                // The same selector instance serves both the default and the stacked button
                // layouts.
                mdButton.setDefaultSelector(selector)
                mdButton.setStackedSelector(selector)

                mdButton.setTextColor(Color.WHITE)

            }

        } catch (t: Throwable) {
        }

    }

}
