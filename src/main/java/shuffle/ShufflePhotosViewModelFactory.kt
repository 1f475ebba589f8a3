package shuffle

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ShufflePhotosViewModelFactory(private val application: Application, private val feedType: Int) : ViewModelProvider.Factory {
    /**
     * Builds only ShufflePhotosViewModel or its supertypes, always with this feedType; any other
     * class throws IllegalArgumentException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ShufflePhotosViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ShufflePhotosViewModel(application, feedType) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
