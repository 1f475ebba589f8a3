package app.core

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.elrerex.app.privacygallery.room.AppDb
import org.androidannotations.api.sharedpreferences.BooleanPrefField

/**
 * Base of the app's view models: the application, its database and the app-wide change flags.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val app: Application = application

    private val db: AppDb by lazy { AppDb.create(app) }

    fun appContext(): Context = app.applicationContext

    fun context(): Context = app

    fun database(): AppDb = db

    /**
     * Ratings are kept in the same database as the other file data.
     */
    fun ratingDatabase(): AppDb = db

    fun events(): Events = Events(AppPrefs(app))

    fun getString(resId: Int): String = app.getString(resId)

    /**
     * Flags other screens read to learn that something they show has changed.
     */
    class Events(private val prefs: AppPrefs) {
        /**
         * A flick was starred or unstarred, so the folder list's starred-flicks tile is stale.
         */
        fun starChanges(): BooleanPrefField = prefs.changeOfFolderListOccured
    }
}
