package com.elrerex.app.privacygallery.shuffle

import android.net.Uri
import com.elrerex.app.privacygallery.model.MediaFile
import com.elrerex.app.privacygallery.model.Photo

/**
 * One photo of the shuffle feed: the uri it is shown from and the hidden file it stands for.
 */
data class ShuffleItem(val uri: Uri, val file: MediaFile) {
    val isGif: Boolean
        get() = file is Photo && file.isGif
}
