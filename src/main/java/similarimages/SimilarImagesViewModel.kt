/*
 * Runs a reverse image search: the picture is copied into the app cache, compressed, uploaded to
 * the search service, and the id in the JSON reply becomes a search page URL. All steps run in one
 * coroutine on the IO dispatcher, so the URL reaches observers through postValue on the LiveData
 * from getSearchResult. A failing step logs, reports through AppLog, posts an ErrorMessageEvent on
 * the default EventBus, and ends the pipeline. The base URL is read from shared preferences on
 * each use, so a changed setting applies to the next request.
 */
package similarimages

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.bean.ErrorMessageEvent
import app.core.BaseViewModel
import com.elrerex.app.privacygallery.imgsearch.ImageResponse
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import id.zelory.compressor.Compressor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.BackNavigable
import app.log.AppLog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

class SimilarImagesViewModel(application: Application) : BaseViewModel(application), BackNavigable {
    private val TAG = "SimilarImagesVM"
    /**
     * Holds the latest search page URL; the value is written only with postValue because it is set
     * from an IO thread.
     */
    private val searchResult = MutableLiveData<String>()
    private var searchInProgress = false

    /**
     * Copies under the same file name into cacheDir and overwrites an earlier copy with that name;
     * an IOException becomes null so the caller can stop the search.
     */
    private fun copyToCache(file: File): File? {
        return try {
            val cacheFile = File(app.cacheDir, file.name)
            AppLog.log(this, "Copying file to cache: ${file.path} -> ${cacheFile.path}")
            file.copyTo(cacheFile, overwrite = true)
            cacheFile
        } catch (e: IOException) {
            AppLog.logError(this, "Error copying file to cache: ${e.message}", e)
            AppLog.reportError(this, "Error copying file to cache: ${e.message}")
            null
        }
    }


    fun getSearchResult(): MutableLiveData<String> {
        return searchResult
    }

    fun searchImages(imageFile: File) {
        AppLog.log(this, "searchImages: $imageFile")
        if (AppLog.DEBUG && searchInProgress) {
            AppLog.logWarning(this, "开发阶段测试用。 避免反复上传新图片。")
            searchResult.postValue("https://yandex.com/images/search?rpt=imageview&cbir_page=similar&cbir_id=1068469/Cqyn8lHQHsG5MwdsYonOag486")
            return
        }
        // The coroutine belongs to viewModelScope, so it is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            // Copying, compressing and the blocking execute() call all need to stay off the main
            // thread.
            withContext(Dispatchers.IO) {
                val localFile = copyToCache(imageFile)
                if (localFile == null) {
                    AppLog.log(this@SimilarImagesViewModel, "Failed to copy file to local cache")
                    reportFailure("Error copying file to local cache")
                    // This leaves only the IO block, but nothing follows it inside launch, so the
                    // search ends here.
                    return@withContext
                }
                //压缩图片文件
                val compressedFile = try {
                    // The compressed file, not localFile, is what gets uploaded below.
                    val compressedFile = Compressor.compress(app, localFile)
                    AppLog.log(this@SimilarImagesViewModel, "Compressed image file: ${compressedFile.path}")
                    compressedFile
                } catch (e: Throwable) {
                    AppLog.logError(this@SimilarImagesViewModel, "compress error", e)
                    reportFailure("Error compressing image file: ${e.message}")
                    return@withContext
                }

                val client = OkHttpClient()
                val requestBody =
                    File(compressedFile.path).asRequestBody("application/octet-stream".toMediaType())
                // serviceBaseUrl() strips trailing slashes, so a stored base ending in "/" still
                // joins the path with exactly one slash.
                val request: Request = Request.Builder()
                    .url("${serviceBaseUrl()}/images-apphost/image-download?cbird=117&images_avatars_size=preview&images_avatars_namespace=images-cbir")
                    .post(requestBody)
                    .header("Content-Type", "image/jpeg")
                    .header(
                        "User-Agent",
                        "Mozilla/5.0 (Linux; Android 13; SM-G981B) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/140.0.0.0 Mobile Safari/537.36 Edg/140.0.0.0"
                    )
                    .build()
                try {
                    // execute() blocks this IO thread until a reply arrives or an exception is
                    // thrown.
                    val response = client.newCall(request).execute()
                    if (response.isSuccessful) {
                        val bodyContent = response.body.string()
                        // Only the cbir_id field of the parsed ImageResponse is used.
                        val imageResponse =
                            Gson().fromJson(bodyContent, ImageResponse::class.java)
                        val cbirId = imageResponse.cbir_id

                        // The result page uses the same base URL as the upload, so both requests
                        // go to one service.
                        val searchUrl =
                            "${serviceBaseUrl()}/images/search?rpt=imageview&cbir_page=similar&cbir_id=$cbirId"
                        AppLog.log(
                            this@SimilarImagesViewModel,
                            "Upload to Yandex done -> cbirId: $cbirId \nSearch URL: $searchUrl"
                        )
                        searchResult.postValue(searchUrl)
                    } else {
                        AppLog.log(
                            this@SimilarImagesViewModel,
                            "Upload image to Yandex failed: ${response.message}"
                        )
                        // A reply outside the 2xx range is reported with its status message.
                        reportFailure("Error searching with image file: ${response.message}")
                    }
                } catch (e: Throwable) {
                    // Network errors and JSON parsing failures both end up here.
                    AppLog.logError(this@SimilarImagesViewModel, "searchImages: failed to get response", e)
                    reportFailure("Error searching with image: ${e.message}")
                }
            }
        }
    }

    /** Reports a failed search and shows it on the search screen, which listens on the event bus. */
    private fun reportFailure(message: String) {
        AppLog.reportError(this, message)
        EventBus.getDefault().post(ErrorMessageEvent(message))
    }

    override val tag: String
        get() = TAG

    /**
     * The search service's base URL: the setting SERVICE_BASE_URL_KEY in the SETTINGS_FILE preferences, or the
     * service the app was made for.
     */
    private fun serviceBaseUrl(): String {
        // When the key is absent the default is returned, which is what keeps the non-null
        // assertion from failing.
        return app.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE)
            .getString(SERVICE_BASE_URL_KEY, DEFAULT_SERVICE_BASE_URL)!!.trimEnd('/')
    }

    /**
     * Names the preferences file and key that can override the search service, plus the fallback
     * base URL.
     */
    companion object {
        const val SETTINGS_FILE = "image_search"
        const val SERVICE_BASE_URL_KEY = "service_base_url"
        const val DEFAULT_SERVICE_BASE_URL = "https://yandex.com"
    }
}
