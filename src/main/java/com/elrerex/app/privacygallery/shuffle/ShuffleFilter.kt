package com.elrerex.app.privacygallery.shuffle

/**
 * The two shuffle feeds, for photos and for flicks alike: every hidden item, or only the
 * favourite (rated) ones, which are read from the database.
 */
object ShuffleFilter {
    const val ALL = 0
    const val FAV = 1

    @JvmStatic
    fun isShuffleAll(feedType: Int): Boolean = feedType == ALL

    @JvmStatic
    fun isShuffleFav(feedType: Int): Boolean = feedType == FAV

    @JvmStatic
    fun isAllPhotos(feedType: Int): Boolean = isShuffleAll(feedType)

    @JvmStatic
    fun isFavorites(feedType: Int): Boolean = isShuffleFav(feedType)

    /**
     * Ratings live in the database, so the favourite feed lists its items from there.
     */
    @JvmStatic
    fun isFromDatabase(feedType: Int): Boolean = isShuffleFav(feedType)
}
