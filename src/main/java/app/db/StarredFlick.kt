package app.db

/**
 * A starred moment of a hidden video: the video's file path and the offset, in milliseconds, the
 * clip starts at. uid is null until the row is stored.
 */
data class StarredFlick(
    val uid: Long? = null,
    val filePath: String?,
    val offsetMS: Long,
    val durationMS: Long?
)
