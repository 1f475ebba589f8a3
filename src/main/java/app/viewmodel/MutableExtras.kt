/*
 * Writable extras that start as a copy of another extras' map entries and then accept added or
 * replaced values by key.
 */
package app.viewmodel

class MutableExtras(initialExtras: ViewModelExtras = ViewModelExtras.EmptyExtras) : ViewModelExtras() {
    init {
        map.putAll(initialExtras.map)
    }

    override operator fun get(key: ViewModelExtras.ExtrasKey): Any? = map[key]

    operator fun set(key: ViewModelExtras.ExtrasKey, t: Any?) {
        map[key] = t
    }
}
