/*
 * Creates SimilarImagesViewModel instances that receive the given Application, for a
 * ViewModelProvider.
 */
package similarimages

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SimilarImagesViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: java.lang.Class<T>): T {
        // A request for SimilarImagesViewModel or any supertype gets one; every other class
        // throws.
        if (modelClass.isAssignableFrom(SimilarImagesViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SimilarImagesViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
