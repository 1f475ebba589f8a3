/*
 * Implements a DataStore corruption handler that replaces unreadable data with whatever the
 * supplied function builds from the exception.
 */
package datastore

import androidx.datastore.core.CorruptionException

class ReplacingCorruptionHandler<T>(private val produceNewData: (CorruptionException) -> T) :
    androidx.datastore.core.CorruptionHandler<T> {
    override suspend fun handleCorruption(ex: CorruptionException): T {
        return produceNewData(ex)
    }
}
