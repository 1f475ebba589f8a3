package app.dialog

import android.app.Activity
import android.graphics.Color
import app.ui.ColorUtil
import com.elrerex.app.privacygallery.R

object ButtonColorizer {

    fun r4.f_2.colorize(
        act: Activity,
        da: r4.b_2,
        color: Int = ColorUtil.getPrimaryColor(act)
    ) {
        // Any failure is swallowed, and the buttons keep their current look.
        try {

            // Nothing is changed when no button comes back for da.
            e(da)?.let { mdButton ->

                w.h_2.e(
                    act.resources,
                    R.drawable.md_btn_color_unselected,
                    null
                )!!
                    .also {
                        // The unselected state uses a colour lightened by 0.2 from the selected
                        // one.
                        val themeColor = ColorUtil.lightenColor(color, 0.2f)
                        y.a_2.n(it, themeColor)
                    }

                val btnSelectedColor =
                    w.h_2.e(act.resources, R.drawable.md_btn_color_selected, null)!!
                        .also { y.a_2.n(it, color) }


                val x =
                    w.h_2.e(act.resources, R.drawable.md_btn_color_selector, null)
                mdButton.setDefaultSelector(x)
                mdButton.setStackedSelector(x)

                mdButton.setTextColor(Color.WHITE)

            }

        } catch (t: Throwable) {
        }

    }

}
