package shuffle

import android.app.Application
import androidx.lifecycle.u0_2
import androidx.lifecycle.x0_2

class ShufflePhotosViewModelFactory(private val application: Application, private val folderId: Int) : x0_2.c_2 {
    /**
     * Builds only ShufflePhotosViewModel or its supertypes, always with this folderId; any other
     * class throws IllegalArgumentException.
     */
    override fun <T : u0_2> a(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ShufflePhotosViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ShufflePhotosViewModel(application, folderId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
