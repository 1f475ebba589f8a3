/*
 * Immutable data holder for one image-search result: identifiers, shard, URL, dimensions and
 * string-keyed size entries.
 */
package com.elrerex.app.privacygallery.imgsearch

data class ImageResponse(
    val cbir_id: String,
    val namespace: String,
    val sizes: Map<String, SizeInfo>,
    val height: Int,
    val width: Int,
    val image_shard: Long,
    val url: String,
    val image_id: String
)
