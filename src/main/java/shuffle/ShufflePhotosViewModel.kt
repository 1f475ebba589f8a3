/*
 * Builds the photo list for a shuffle screen and publishes it through the photos LiveData.
 * Construction starts loadData, which picks one source from feedType: a random sample from every
 * folder HM returns for type 0, with ratings attached from the file-meta DAO, or up to 100 random
 * file metas of media type 0 from ratingDatabase. Both loaders work on Dispatchers.IO and post one
 * freshly shuffled list.
 */
package shuffle

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.BaseViewModel
import com.elrerex.app.privacygallery.hide.HM
import com.elrerex.app.privacygallery.model.Folder
import com.elrerex.app.privacygallery.model.MediaFile
import com.elrerex.app.privacygallery.model.Photo
import com.elrerex.app.privacygallery.shuffle.ShuffleFilter
import com.elrerex.app.privacygallery.shuffle.ShuffleItem
import app.db.FileMeta
import app.log.BackNavigable
import app.log.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections
import kotlin.math.min

class ShufflePhotosViewModel(application: Application, val feedType: Int) :
    BaseViewModel(application),
    BackNavigable {
    override val tag: String = "ShufflePhotosVM"

    val photos = MutableLiveData<List<ShuffleItem>>()

    init {
        // Loading starts as soon as the view model exists, so observers of photos see no value
        // until the IO work posts one.
        viewModelScope.launch { loadData() }
    }

    private suspend fun loadFolderPhotos() {
        withContext(Dispatchers.IO) {
            AppLog.info(this@ShufflePhotosViewModel, "loadDataFeedAll: start.")
            @Suppress("UNCHECKED_CAST")
            val folders: List<Folder> = HM.getInstance(appContext()).getFoldersByType(0) as List<Folder>
            var totalPhotoCnt: Int = 0
            for (folder in folders) {
                totalPhotoCnt += folder.fileCount
            }
            // Share of each folder's files to pick, so that about 100 photos are sampled in total
            var folderRadio: Float = 0.0f
            if (totalPhotoCnt > 0) {
                // Example: 400 files give 0.25, so a quarter of each folder is picked; 50 files
                // give 2.0, capped to 1.0 so every file is taken. With zero files the ratio stays
                // 0 and nothing is picked.
                folderRadio = 100.0f / totalPhotoCnt
                if (folderRadio > 1.0f) {
                    folderRadio = 1.0f
                }
            }

            AppLog.info(this@ShufflePhotosViewModel, "totalFileCount : " + totalPhotoCnt + ", folderRadio : " + folderRadio)
            val shuffleItems = ArrayList<ShuffleItem>()
            for (folder in folders) {
                @Suppress("UNCHECKED_CAST")
                val files = HM.listInvisibleItems(appContext(), folder, true) as ArrayList<MediaFile>
                // A failing rating lookup is logged and skipped, so the folder still contributes
                // its files, just without ratings.
                try {
                    val fileMetas: List<FileMeta> =
                        database().fileMetaDao().getByPathPrefix(folder.folderPath, folder.mediaType)
                    applyRatings(files, fileMetas)
                } catch (th: Throwable) {
                    AppLog.error(this@ShufflePhotosViewModel, "loadMediaFiles: ", th)
                }
                // Truncates toward zero: 37 files at 0.25 give 9.25, so 9 are picked; small
                // folders can give 0, so the total often falls below 100.
                val pickCount: Int = (files.size * folderRadio).toInt()
                AppLog.debug(this@ShufflePhotosViewModel, "folder: " + folder.displayName + ", items: " + files.size + " -> " + pickCount)
                // Shuffling before taking the first pickCount makes each folder's pick a random subset.
                Collections.shuffle(files)
                var i: Int = 0
                while (i < pickCount && i < files.size) {
                    val shuffleFile = files[i]
                    val filePath = shuffleFile.filePath
                    val file = File(filePath)
                    // Files missing on disk are skipped, not replaced, so a folder can yield fewer
                    // than pickCount.
                    if (file.isFile) {
                        shuffleItems.add(ShuffleItem(Uri.fromFile(file), shuffleFile))
                    } else {
                        AppLog.info(this@ShufflePhotosViewModel, "file not exist: " + file.absolutePath)
                    }
                    i++
                }
            }
            // Items were appended folder by folder, so this second shuffle mixes them across
            // folders.
            Collections.shuffle(shuffleItems)
            // postValue is used because this runs on an IO thread, where setValue is not allowed.
            photos.postValue(shuffleItems)
        }
    }

    private suspend fun loadFavoritePhotos() {
        withContext(Dispatchers.IO) {
            AppLog.info(this@ShufflePhotosViewModel, "loadDataFeedFav: start.")
            val shuffleItems = ArrayList<ShuffleItem>()
            val fileMetas: List<FileMeta> =
                ratingDatabase().fileMetaDao().getAllByMediaType(0)
            for (fileMeta in fileMetas) {
                // Items come from metadata alone, a Photo holding path and rating, with no check
                // that the file still exists on disk.
                val shuffleFile: MediaFile = Photo()
                shuffleFile.filePath = fileMeta.filePath
                shuffleFile.rating = fileMeta.rating
                val filePath = fileMeta.filePath
                // A null filePath throws here, which ends the whole feed and is only logged by
                // loadData.
                shuffleItems.add(ShuffleItem(Uri.fromFile(File(filePath!!)), shuffleFile))
            }
            Collections.shuffle(shuffleItems)
            // subList is a view onto the shuffled list: 250 metas keep the first 100, 30 metas
            // keep all 30.
            val limitedItems = shuffleItems.subList(0, min(100, shuffleItems.size))
            photos.postValue(limitedItems)
        }
    }

    /**
     * Exactly one source is loaded, chosen by feedType. For an unsupported feed type photos is never set.
     */
    private fun loadData() {
        // The catch covers both loaders and logs the error, then its message again as a warning.
        viewModelScope.launch {
            try {
                if (ShuffleFilter.isAllPhotos(feedType)) {
                    loadFolderPhotos()
                } else if (ShuffleFilter.isFavorites(feedType)) {
                    loadFavoritePhotos()
                } else {
                    AppLog.warn(this@ShufflePhotosViewModel, "Error: unsupported folder: id=" + feedType)
                }
            } catch (th: Throwable) {
                AppLog.error(this@ShufflePhotosViewModel, "onViewCreated: error", th)
                th.message?.let { AppLog.warn(this@ShufflePhotosViewModel, it) }
            }
        }
    }

    /**
     * Compares every file with every meta; the first meta with an equal path sets the rating, and
     * unmatched files keep their current rating.
     */
    private fun applyRatings(shuffleFiles: ArrayList<MediaFile>, fileMetas: List<FileMeta>) {
        for (shuffleFile in shuffleFiles) {
            for (fileMeta in fileMetas) {
                if (shuffleFile.filePath == fileMeta.filePath) {
                    shuffleFile.rating = fileMeta.rating
                    break
                }
            }
        }
    }
}
