/*
 * Builds a feed of short clips ("flicks") cut from video files, or read back from starred rows in
 * the database, and drives its playback. The init block first creates three looping ExoPlayers and
 * then starts loading. Shuffle loading posts a small first batch to flicksData and appends the
 * rest later on the main thread. Star loading posts every starred row at once. Setting
 * currentIndex selects the current flick. Starring and unstarring write to the database on IO and
 * track starred positions by index into flicksData.
 */
package app.flicks

import android.app.Application
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.upstream.DefaultAllocator
import app.core.BaseViewModel
import app.db.StarredFlick
import app.log.BackNavigable
import app.log.AppLog
import com.elrerex.app.privacygallery.R
import com.elrerex.app.privacygallery.hide.HM
import com.elrerex.app.privacygallery.model.Folder
import com.elrerex.app.privacygallery.model.MediaFile
import com.elrerex.app.privacygallery.shuffle.ShuffleFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections
import kotlin.math.min
import kotlin.random.Random

/**
 * folder decides which loader runs in loadFeed, and in shuffle mode feedType decides whether
 * videos come from the database or from loadAllHiddenVideos.
 */
class FlickModel(application: Application, val folder: Folder, val feedType: Int) :
    BaseViewModel(application),
    BackNavigable {
    /**
     * Loaders post one list here, and appendFlicks later grows that same list. currentIndex,
     * starredPaths and starredMomentOffsets all hold positions in it.
     */
    val flicksData = MutableLiveData<MutableList<Flick>>()
    val currentIndex = MutableLiveData<Int>()
    /**
     * Recomputed only when currentIndex changes, so a later change to flicksData alone does not
     * emit a new flick. flickAt gives null when no list is posted or the index is out of range,
     * such as -1, or 5 in a five-item list.
     */
    val currentFlick: LiveData<Flick?> = currentIndex.map { flickAt(it) }

    // indices of starred flicks in flicksData
    val starredPaths: MutableSet<Int> = Collections.synchronizedSet(mutableSetOf())

    // offsets stored for moments starred at another position than their flick's own offset, by index
    private val starredMomentOffsets: MutableMap<Int, Long> = Collections.synchronizedMap(mutableMapOf())

    /**
     * Both start at -1, a value flickAt treats as no flick.
     */
    var previousIndex = -1
    var pendingIndex = -1

    /**
     * init puts each of its three players in here with a null value.
     */
    val players = mutableMapOf<Player, Int?>()

    var shuffleQueue = listOf(-1)

    /**
     * Uses the LiveData value setter, so it must be called on the main thread.
     */
    fun setCurrentIndex(index: Int) {
        currentIndex.value = index
    }

    /**
     * Posts a first small batch of flicks, then appends the flicks of the remaining videos.
     */
    private suspend fun loadShuffleData(): Unit = withContext(Dispatchers.IO) {
        AppLog.log(
            this@FlickModel,
            "loadShuffleData: start with feedType ${if (ShuffleFilter.isShuffleAll(feedType)) "ALL" else "FAV"}"
        )

        val list: MutableList<File>

        // Database rows of media type 1 supply the paths in one mode; otherwise every listed
        // folder is walked for its files.
        if (ShuffleFilter.isFromDatabase(feedType)) {
            list = database().fileMetaDao().getAllByMediaType(1)
                .map { File(it.filePath) }.toMutableList()
        } else {
            list = loadAllHiddenVideos()
        }
        // remove deleted single media data
        list.removeAll {
            // isFile is false for missing paths and for directories. Dropping them here keeps
            // later duration probing and clip cutting to real files.
            if (!it.isFile) {
                AppLog.log(this@FlickModel, "loadShuffleData: deleted non-existing ${it.absolutePath}")
                true
            } else false
        }

        // Shuffled before batching, so the first batch comes from random videos.
        list.shuffle()


        // Only the first batch is probed and cut before anything is posted, which keeps the wait
        // before the first flicks short.
        val batchSize = 4

        // With 10 files, firstCount is 4 and hasRemaining is true. With 3 files, firstCount is 3
        // and nothing is left for a second pass.
        val firstCount = min(batchSize, list.size)
        val hasRemaining = list.size > firstCount
        var batchLast: List<Flick> = ArrayList()

        // Inclusive end index. For an empty list it is -1, so both calls below see an empty range
        // and an empty list is posted.
        val bEnd1 = firstCount - 1
        updateDurationMap(list, 0, bEnd1)
        var loadedData = generateFlicks(list, 0, bEnd1)


        // handle first batch. set to flicksData
        // the first batch shows at most 5 flicks
        val end = min(5, loadedData.size)

        // Clips past the fifth are held back only when a second pass will append them. Example: 10
        // files whose first 4 videos give 9 clips post 5 now and keep 4 in batchLast. With no
        // later pass, all first-batch clips are posted.
        if (hasRemaining && end < loadedData.size) {
            AppLog.verbose(this@FlickModel, "loadShuffleData: 需要二次添加第一次剩余flicks")
            batchLast = loadedData.subList(end, loadedData.size)
            loadedData = loadedData.subList(0, end)
        }
        // 加载第一个batch
        AppLog.log(this@FlickModel, "loadShuffleData: 第一次 loaded ${loadedData.size}.")
        // postValue because this runs on the IO dispatcher.
        flicksData.postValue(loadedData)

        if (hasRemaining) {
            // Runs as its own coroutine, so loadShuffleData returns right after posting the first
            // batch.
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    AppLog.log(this@FlickModel, "loadShuffleData: handle remaining flicks")

                    val batchRemainTo = list.size - 1
                    updateDurationMap(list, firstCount, batchRemainTo)
                    val batchRemainFlicks = generateFlicks(list, firstCount, batchRemainTo)
                    AppLog.verbose(this@FlickModel, "第二批生成" + batchRemainFlicks.size + "，第一批剩下" + batchLast.size)
                    // Held-back first-batch clips go after the second batch's shuffled clips.
                    batchRemainFlicks.addAll(batchLast)
                    // Switches to Main because appendFlicks uses the value getter and setter.
                    withContext(Dispatchers.Main) { appendFlicks(batchRemainFlicks) }
                }
            }
        }
    }


    /**
     * Keeps only paths that are regular files for every folder getFoldersByType(1) returns, and
     * logs each one skipped.
     */
    private fun loadAllHiddenVideos(): MutableList<File> {
        AppLog.log(this, "loadAllHiddenVideos: ")
        @Suppress("UNCHECKED_CAST")
        val folders = HM.getInstance(context()).getFoldersByType(1) as List<Folder>
        val files = mutableListOf<File>()
        folders.forEach { request: Folder ->
            @Suppress("UNCHECKED_CAST")
            val requestInList =
                HM.listInvisibleItems(context(), request, true) as List<MediaFile>
            requestInList.forEach { mediaFile: MediaFile ->
                val file = File(mediaFile.filePath)
                if (file.isFile) {
                    files.add(file)
                } else {
                    AppLog.log(this, "file not exist: ${file.absolutePath}")
                }
            }
        }

        AppLog.log(this, "loadAllHiddenVideos: loaded #" + files.size)
        return files
    }

    /**
     * Picks a loader from the folder flags. A throw from either loader is caught and logged
     * instead of failing the scope.
     */
    private fun loadFeed() {
        viewModelScope.launch {
            try {
                AppLog.log(this@FlickModel, "folder : $folder")
                if (folder.isShuffleFolder) {
                    // all or fav
                    loadShuffleData()
                } else if (folder.isStarredFlicksFolder) {
                    loadStarredData()
                } else {
                    // An unsupported folder leaves flicksData unset.
                    AppLog.warn(this@FlickModel, "Error: unsupported folder: id=${folder.id}")
                    return@launch
                }
            } catch (th: Throwable) {
                AppLog.error(this@FlickModel, "onViewCreated: error", th)
                th.message?.let { AppLog.warn(this@FlickModel, it) }
            }
        }
    }

    /**
     * Cuts each video of [list] in the range [start]..[endInclusive] into flicks at several offsets.
     * A video shorter than the step gives one flick, starting at 0 when it is at most 5 minutes long.
     */
    private fun generateFlicks(list: List<File>, start: Int, endInclusive: Int): MutableList<Flick> {
        AppLog.log(this, "generateFlicks: $start -> $endInclusive")

        val result = mutableListOf<Flick>()
        val subset = list.subList(start, endInclusive + 1)
        // Chosen once per call, so every video in the range shares one step of 5 to 9 whole
        // minutes, because nextInt's upper bound is exclusive.
        val step = 1000 * 60 * Random.nextInt(5, 10).toLong()

        val iterator = subset.listIterator()
        while (iterator.hasNext()) {
            val videoFile = iterator.next()
            val videoPath = videoFile.absolutePath
            // Skips videos with no cached duration as well as those cached as null, meaning
            // unreadable.
            var offset = durationCache[videoPath] ?: continue
            val length = offset

            // first element
            offset -= step

            // duration shorter than the step
            if (offset < 0) {
                if (length > 300000) {
                    // 处理 5 min + 开头的视频
                    val newOffset = Random.nextInt(2, 6).toLong() * 60 * 1000
                    result.add(Flick(Uri.fromFile(File(videoPath)), newOffset, length))
                } else {
                    result.add(Flick(Uri.fromFile(File(videoPath)), 0, length))
                }
            }

            // Offsets count back from length minus step in 5-minute strides. Example: a 20-minute
            // video (1,200,000 ms) with a 7-minute step gives clips at 780,000, 480,000 and
            // 180,000. The loop stops at -120,000.
            while (offset > 0) {
                result.add(Flick(Uri.fromFile(File(videoPath)), offset, length))
                offset -= 300000
            }
        }

        // Mixes clips from different videos.
        result.shuffle()

        AppLog.log(this, "generateFlicks: end. ${result.size}")
        return result
    }

    /**
     * updateDurationMap must fill this for a range before generateFlicks reads it. A null value
     * marks a video whose duration could not be read.
     */
    private val durationCache = mutableMapOf<String, Long?>()

    /**
     * Shares one retriever for the whole inclusive range and releases it afterwards. The range is
     * empty when endInclusive is below start.
     */
    private fun updateDurationMap(
        list: List<File>, start: Int, endInclusive: Int,
    ) {
        AppLog.verbose(this, "updateDurationMap: $start -> $endInclusive")
        val retriever = MediaMetadataRetriever()
        for (i in start..endInclusive) {
            val file = list[i]
            val path = file.absolutePath
            val duration: Long? = getVideoDuration(path, retriever)
            durationCache[path] = duration
        }
        retriever.release()
        AppLog.verbose(this, "updateDurationMap: end. size:${endInclusive - start + 1}")
    }

    /**
     * Returns the METADATA_KEY_DURATION value in milliseconds. Non-files, absent metadata and any
     * throw, such as a bad source or a non-numeric string, all give null.
     */
    private fun getVideoDuration(path: String, retriever: MediaMetadataRetriever): Long? {
        AppLog.verbose(this, "getVideoDuration: $path")
        val start = System.currentTimeMillis()
        try {
            if (!File(path).isFile) {
                return null
            }
            retriever.setDataSource(path)
            val duration: String? =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            AppLog.verbose(
                this,
                "getVideoDuration: $duration, cost ${System.currentTimeMillis() - start}"
            )
            return duration?.toLong()
        } catch (th: Throwable) {
            AppLog.error(this, "getVideoDuration: ", th)
        }
        return null
    }

    /**
     * Turns each starred row into a flick at its saved offset. Rows whose file is gone are not
     * shown, and each missing path is then deleted from the table once.
     */
    private suspend fun loadStarredData(): Unit = withContext(Dispatchers.IO) {
        AppLog.log(this@FlickModel, "loadStarredData: start.")
        val starredList = database().starredFlickDao().getAll()

        val missingPaths = mutableSetOf<String>()
        val flickList: MutableList<Flick> = starredList.mapNotNull {
            val path = it.filePath ?: ""
            if (File(path).isFile) {
                Flick(Uri.fromFile(File(path)), it.offsetMS)
            } else {
                // delete it
                if (!missingPaths.contains(path)) {
                    missingPaths.add(path)
                }
                null
            }
        }.toMutableList()
        AppLog.log(
            this@FlickModel,
            "loadStarredData: 删除不存在的文件#: " + missingPaths.size
        )
        missingPaths.forEach {
            database().starredFlickDao().deleteByPath(it)
            AppLog.log(this@FlickModel, "loadStarredData: deleted $it")
        }
        flickList.shuffle()
        AppLog.log(this@FlickModel, "loadStarredData: loaded ${flickList.size}.")
        // Every loaded flick is starred, so after the shuffle the indices 0 until size are marked.
        // For example, 3 rows give {0, 1, 2}.
        starredPaths.addAll(0 until flickList.size)
        flicksData.postValue(flickList)
    }

    private fun appendFlicks(flicks: List<Flick>) {
        AppLog.log(this, "appendFlicks: ${flicks.size}")
        // Appending mutates the posted list in place, which keeps earlier indices in starredPaths
        // valid. Callers run it on the main thread, where the UI reads the list.
        val currentFlicks = flicksData.value ?: ArrayList()
        currentFlicks.addAll(flicks)
        // Setting the same list instance again still notifies observers, which is how they see the
        // appended items.
        flicksData.value = currentFlicks
    }

    /**
     * Checks by position in flicksData, not by path and offset. A null index gives false.
     */
    fun isStarred(): Boolean {
        return if (currentIndex.value != null) {
            starredPaths.contains(currentIndex.value)
        } else {
            false
        }
    }

    fun removeStar() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { runCatching {
                checkNotNull(currentFlick.value?.videoUri?.path) { "currentFlick.value?.videoUri?.path == null" }
                val path = currentFlick.value?.videoUri?.path!!
                // Prefers the moment offset saved for this index by addStar, then the flick's own
                // offset, so the lookup matches the row that addStar wrote.
                val offset = starredMomentOffsets[currentIndex.value] ?: currentFlick.value?.offset ?: 0
                // Counts first, so an unstarred flick changes neither the table, the index sets
                // nor the star events.
                database().starredFlickDao().countByPathAndOffset(
                    path,
                    offset
                ).let { size ->
                    if (size < 1) {
                        AppLog.log(
                            this@FlickModel,
                            "removeStar: not starred yet " + currentFlick.value
                        )
                    } else {
                        database().starredFlickDao().deleteByPathAndOffset(
                            path,
                            offset
                        )
                        // Drops the index from both starredPaths and starredMomentOffsets so a
                        // later isStarred or removeStar at this position is consistent.
                        starredPaths.remove(currentIndex.value!!)
                        starredMomentOffsets.remove(currentIndex.value!!)
                        AppLog.log(this@FlickModel, "addStar: deleted from db " + currentFlick.value)
                        events().starChanges().put(true)
                    }
                }
            }.onFailure { AppLog.error(this@FlickModel, "removeStar: ", it) } }
        }
    }

    /**
     * newOffset lets a caller star a moment other than the clip start. Example: for a flick at
     * 480,000, addStar(500,000) stores a row at 500,000 and maps this index to 500,000, while
     * addStar(480,000) stores the row but adds no map entry.
     */
    fun addStar(newOffset: Long? = null) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { runCatching {
                checkNotNull(currentFlick.value?.videoUri?.path) { "currentFlick.value?.videoUri?.path == null" }
                val path = currentFlick.value?.videoUri?.path!!
                val offset = newOffset ?: currentFlick.value?.offset ?: 0
                val videoLength = currentFlick.value?.videoLength
                database().starredFlickDao().countByPathAndOffset(
                    path,
                    offset
                ).let { size ->
                    if (size < 1) {
                        database().starredFlickDao().insertAll(
                            StarredFlick(
                                filePath = path,
                                offsetMS = newOffset ?: offset,
                                durationMS = videoLength
                            )
                        )
                        starredPaths.add(currentIndex.value!!)
                        if (newOffset != null && newOffset != currentFlick.value?.offset) {
                            starredMomentOffsets[currentIndex.value!!] = newOffset
                        }
                        AppLog.log(this@FlickModel, "addStar: saved to db ${currentFlick.value}")
                        events().starChanges().put(true)
                        AppLog.toast(this@FlickModel, getString(R.string.msg_is_starred))

                    } else {
                        AppLog.log(
                            this@FlickModel,
                            "addStar: already starred " + currentFlick.value
                        )
                    }
                }
            }.onFailure { AppLog.error(this@FlickModel, "addStar: ", it) } }
        }
    }

    /**
     * Releases every player built in init.
     */
    override fun onCleared() {
        super.onCleared()
        AppLog.log(this, "onCleared: release players")
        playerList.forEach { it.release() }
    }

    /**
     * Must stay declared above the init block, because initializers and init run in declaration
     * order and init adds to this list.
     */
    private val playerList: MutableList<ExoPlayer> = mutableListOf()

    /**
     * Built on viewModelScope, so on the main thread, and before loadFeed starts. REPEAT_MODE_ONE
     * makes each player loop its current item.
     */
    init {
        viewModelScope.launch {
            for (i in 0 until 3) {
                playerList.add(
                    ExoPlayer.Builder(application).setLoadControl(buildLoadControl())
                        .build()
                )
                playerList[i].repeatMode = Player.REPEAT_MODE_ONE

                players[playerList[i]] = null
            }
            loadFeed()
        }
    }

    /**
     * Short buffers for each of the three players: 500 ms minimum, 3000 ms maximum, 250 ms before
     * playback starts and 500 ms after a rebuffer. A target of -1 leaves the byte target unset, so
     * the library computes it, and time thresholds take priority over size.
     */
    private fun buildLoadControl(): LoadControl {
        return DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
            .setBufferDurationsMs(500, 3000, 250, 500)
            .setTargetBufferBytes(
                -1
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    override val tag = "FlickModel"

    private fun flickAt(flickIndex: Int?): Flick? {
        val curList = flicksData.value ?: return null
        return if (flickIndex != null && flickIndex > -1 && flickIndex < curList.size) {
            curList[flickIndex]
        } else {
            null
        }
    }
}
