package app.icon

import android.graphics.Typeface

interface IconFont {

    /**
     * Looked up again on every read of rawTypeface, because the result is not cached.
     */
    val fontRes: Int

    val mappingPrefix: String

    fun getIcon (key: String): TipContent

    // falls back to the default typeface when the font can't be loaded
    val rawTypeface: Typeface
        get() {
            val font = try {
                w.h_2.g(
                    IconContextProvider.context(),
                    fontRes
                )
            } catch (t: Throwable) {
                null
            }

            return font ?: Typeface.DEFAULT
        }

}
