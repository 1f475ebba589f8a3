/*
 * Builds FlickModel view models with the application, folder and feed type they need, which a
 * factory without arguments cannot supply.
 */
package flicks

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.flicks.FlickModel
import com.elrerex.app.privacygallery.model.Folder

class FlickModelFactory(
    private val application: Application,
    private val folder: Folder,
    private val feedType: Int
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class throws, so this factory serves only FlickModel and its
        // supertypes.
        if (modelClass.isAssignableFrom(FlickModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return FlickModel(application, folder, feedType) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
