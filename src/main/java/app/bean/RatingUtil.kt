/*
 * Records a user rating for a media item on one shared background thread, updating the item and
 * then writing or removing its database row. A non-zero rating inserts a row with the path, the
 * rating and a media type of 0 for photos or 1 otherwise. A rating of zero deletes the row
 * instead.
 */
package app.bean

import app.db.FileMeta
import com.elrerex.app.privacygallery.GalleryActivity
import com.elrerex.app.privacygallery.model.MediaFile
import com.elrerex.app.privacygallery.model.Photo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

abstract class RatingUtil {

    companion object RatingUpdater {
        /**
         * Because a single thread handles every write, rating changes apply in the order they were
         * requested.
         */
        private val writeDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        @JvmStatic
        fun setRating(act: GalleryActivity, item: MediaFile, rating: Int) {
            // Runs on a single background thread in call order, so the database write never blocks the caller's thread.
            CoroutineScope(writeDispatcher).launch {
                // This assignment runs on the background thread, so the item's rating may still
                // hold its old value when setRating returns.
                item.rating = rating
                val meta = FileMeta()
                meta.filePath = item.filePath
                meta.rating = rating
                meta.mediaType = if (item is Photo) 0 else 1
                // 评分为 0 时删除记录
                if (rating != 0) {
                    act.getDatabase().fileMetaDao().insert(meta)
                } else {
                    act.getDatabase().fileMetaDao().delete(meta)
                }
            }
        }
    }
}
