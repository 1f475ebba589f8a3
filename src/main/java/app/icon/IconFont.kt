/*
 * Describes an icon font by its font resource and key prefix, and maps keys to IIcon values. The
 * default getter loads the typeface through Iconics' application context.
 */
package app.icon

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.typeface.IIcon

interface IconFont {

    val fontRes: Int

    val mappingPrefix: String

    fun getIcon (key: String): IIcon

    // falls back to the default typeface when the font can't be loaded
    val rawTypeface: Typeface
        get() {
            val font = try {
                // Each read calls getFont again; nothing is cached here.
                ResourcesCompat.getFont(
                    Iconics.applicationContext,
                    fontRes
                )
            } catch (t: Throwable) {
                null
            }

            return font ?: Typeface.DEFAULT
        }

}
