package app.flicks

import android.net.Uri

/**
 * A clip of a hidden video: the video, the offset in milliseconds the clip plays from, and the
 * video's whole length when it is known.
 */
data class Flick(val videoUri: Uri, val offset: Long, val videoLength: Long? = null)
