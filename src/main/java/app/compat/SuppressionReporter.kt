/*
 * Attaches a second exception to a first one. On SDK level 19 or higher, or when no level can be
 * read, it uses Throwable.addSuppressed; otherwise it defers to the superclass. The level is read
 * once by reflection and kept.
 */
package app.compat

internal abstract class SuppressionReporter : a9.a_2() {

    private fun isAtLeastSdk(minSdk: Int): Boolean {
        val sdkInt = SdkIntHolder.sdkInt
        // A null level means android.os.Build is unreadable, and that counts as new enough.
        return sdkInt == null || sdkInt >= minSdk
    }

    override fun a(cause: Throwable, exception: Throwable) {
        if (isAtLeastSdk(19)) {
            (cause as java.lang.Throwable).addSuppressed((exception as java.lang.Throwable))
        } else {
            super.a(cause, exception)
        }
    }

    private object SdkIntHolder {

        val sdkInt: Int? = run {
            // null when android.os.Build can't be read or reports no positive SDK level
            (runCatching {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null)
            }.getOrNull() as? Int)
                ?.takeIf { it > 0 }
        }
    }
}
