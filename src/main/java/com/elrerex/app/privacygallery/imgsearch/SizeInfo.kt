package com.elrerex.app.privacygallery.imgsearch

/**
 * One stored size of the uploaded image, as the search service lists it under "sizes".
 */
data class SizeInfo(
    val width: Int,
    val height: Int,
    val path: String?
)
