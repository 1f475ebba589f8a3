/*
 * Base for the key-value extras handed to view model factories, keyed by any ExtrasKey
 * implementation.
 */
package app.viewmodel

abstract class ViewModelExtras {
    val map = mutableMapOf<ExtrasKey, Any?>()

    abstract operator fun get(key: ExtrasKey): Any?

    object EmptyExtras : ViewModelExtras() {
        // Returns null for every key, whatever its map holds.
        override operator fun get(key: ExtrasKey) = null
    }

    interface ExtrasKey
}
