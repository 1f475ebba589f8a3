/*
 * Creates a view model through a factory, falling back to older create overloads when the
 * factory's class does not implement the newer one.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

fun createViewModel(
    factory: ViewModelProvider.Factory,
    modelClass: KClass<out ViewModel>,
    extras: ViewModelExtras
): ViewModel {
  try {
    return factory.create(modelClass, extras)
  } catch (e: AbstractMethodError) {
    try {
      return factory.create(modelClass.java, extras)
    } catch (e: AbstractMethodError) {
      // The last fallback passes no extras, so a key added by the caller is not seen by the
      // factory.
      return factory.create(modelClass.java)
    }
  }
}
