/*
 * Stores one chosen cover image path per folder in app preferences. The entry is keyed by the
 * folder's cover parent path and its media kind, and all favourite folders of one kind share a
 * single key. Each key is hashed into a fixed ten-character printable string and given a prefix
 * before it reaches preferences. A read checks that the stored file still exists and removes the
 * entry when it does not, so callers get either an existing file path or null.
 */
package app.bean

import android.content.Context
import app.log.BackNavigable
import app.log.AppLog
import app.ui.PrefsHelper
import com.elrerex.app.privacygallery.model.Folder
import java.io.File

abstract class FolderCoverStore {

    /**
     * Supplies logTag as its tag, and is passed as the log source when a stale entry is removed.
     */
    companion object FolderCoverRepository : BackNavigable {
        private val keyPrefix = "FC_"

        private val logTag = "FolderCoverUtil"

        override val tag: String
            get() = logTag
        fun clearCover(ctx: Context, folder: Folder) {
            buildKey(folder)?.let { key ->
                PrefsHelper.getInstance(ctx).removeKey(prefixedKey(key))
            }
        }

        @JvmStatic
        fun getCoverPath(ctx: Context, folder: Folder): String? {
            buildKey(folder)?.let { key ->
                readCoverPath(ctx, key)?.let { path ->
                    if (File(path).isFile) {
                        return path
                    }
                    // Removing the entry means a later call finds nothing stored and returns null
                    // without checking the file again.
                    AppLog.e(this, "删掉不存在文件的记录 $path")
                    clearCover(ctx, folder)
                }
            }
            return null
        }

        @JvmStatic
        fun setCoverPath(ctx: Context, folder: Folder, newCoverPath: String): Boolean {
            buildKey(folder)?.let { key ->
                writeCoverPath(ctx, key, newCoverPath)
                // The return value reports only that a key was built, not whether the preference
                // write took effect.
                return true
            }
            return false
        }

        /**
         * For example, an image folder whose coverPhotoParentPath is "/a/b" gives "/a/b_img", and
         * any favourite video folder gives "fav_vid" whatever its path.
         */
        private fun buildKey(folder: Folder): String? {
            val type = if (folder.isImgType) "img" else "vid"
            if (folder.isFavFolder) {
                return "fav_$type"
            }

            return "${folder.coverPhotoParentPath}_$type"
        }

        private fun readCoverPath(context: Context, key: String): String? {
            return PrefsHelper.getInstance(context).getPrefs().getString(prefixedKey(key), null)
        }


        private fun writeCoverPath(context: Context, key: String, value: String) {
            PrefsHelper.getInstance(context).putString(prefixedKey(key), value)
        }

        /**
         * Folder keys that hash to the same value map to the same preference entry and so share
         * one cover.
         */
        private fun prefixedKey(key: String): String = keyPrefix + encodeKey(key)

        private fun encodeKey(key: String, targetLength: Int = 10): String {
            // A polynomial hash kept non-negative, so character order changes it.
            var hash = 0L
            for (char in key) {
                // The mask clears the sign bit after overflow, so the remainder taken below is
                // never negative.
                hash = (hash * 31 + char.code) and Long.MAX_VALUE
            }

            // Emits base-94 digits, least significant first, as characters 33..126; ten digits hold
            // any non-negative Long. For example, "ab" gives 97*31+98=3105, giving '$' (33+3), then
            // 'B' (33+33), then eight '!' once the value reaches 0.
            val sb = StringBuilder()
            var currentHash = hash

            // 2. 循环转换
            for (i in 0 until targetLength) {

                // 3. 精髓所在：取余操作
                // 不断将当前数字对 94 取余，把结果转为字符
                // 94 = 可见ASCII字符的总数 
                // 33 = 可见ASCII字符的起始偏移量（即从!开始）。
                val index = (currentHash % 94).toInt()
                // The remainder lies in 0..93, so each character falls within 33..126.
                val encryptChar = 33  + index

                // 完整的可见ASCII字符范围是从 33 到 126
                // 总数为 126 - 33 + 1 = 94 个字符。

                // 4. 准备下一轮
                // 将数字除以 94（整数除法），抛弃最低位，准备处理高位
                currentHash /= 94

                // 5. 转换为字符并写入
                sb.append(encryptChar.toChar())
            }
            // The result always has exactly targetLength characters, padded with '!' once the hash
            // is used up.
            return sb.toString()

        }
    }
}
