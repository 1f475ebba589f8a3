/*
 * Looks up a view model in a store by key and creates one when the store holds nothing of the
 * requested class. A cached instance of the right class is returned as is, after a requery
 * callback if the factory supports one. Otherwise a new instance is built with the extras plus its
 * key and replaces whatever was stored under that key.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.lifecycle.ViewModelKeys
import kotlin.reflect.KClass

class ViewModelResolver(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: ViewModelExtras
) {
    fun getOrCreateViewModel(
        modelClass: KClass<out ViewModel>,
        key: String = ViewModelKeys.getDefaultKey(modelClass)
    ): ViewModel {
        var cachedViewModel: ViewModel? = store[key]
        // isInstance is false for null, so a missing entry and an entry of the wrong type both
        // lead to creation.
        if (modelClass.isInstance(cachedViewModel)) {
          if (factory is ViewModelProvider.OnRequeryFactory) {
            factory.onRequery(cachedViewModel!!)
          }
            return cachedViewModel!!
        } else {
            // The copy keeps the resolver's own extras unchanged when the key is added.
            val extras = MutableExtras(extras)
            extras[ViewModelKeys.ViewModelKey] = key
            cachedViewModel = createViewModel(factory, modelClass, extras)
            store.put(key, cachedViewModel)
            return cachedViewModel
        }
    }
}
