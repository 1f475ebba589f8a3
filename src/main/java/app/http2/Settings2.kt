package app.http2

/** Up to ten integer settings, each identified by its index and either set or unset. */
class Settings2 {
  /** Bit i is set when the setting with id i has a value. */
  private var presentFlags = 0
  private val values = IntArray(10)

  /** Returns the number of settings that have values. Between 0 and 10. */

  fun size(): Int = presentFlags.countOneBits()

  /** Returns the value of the setting [id], or 0 if unset. */

  fun valueAt(id: Int): Int = values[id]

  /** Returns -1 if unset. */

  fun getHeaderTableSize(): Int {
    // Only bit 1 counts; a value stored in the array while the bit is clear is never returned.
    return when {
      (presentFlags and (1 shl 1)) != 0 -> values[1]
      else -> -1
    }
  }

  /** Returns true if the setting [id] has a value. */
  fun isSet(id: Int): Boolean = ((1 shl id) and presentFlags) != 0

  fun set(id: Int, value: Int): Settings2 = apply {
    // Ids outside 0..9 are ignored, so the flag bits and the array never disagree.
    if (id in values.indices) {
      presentFlags = presentFlags or (1 shl id)
      values[id] = value
    }
  }

  /** Returns 65535 if unset. */
  fun getInitialWindowSize(): Int {
    return when {
      (presentFlags and (1 shl 4)) != 0 -> values[4]
      else -> 65535
    }
  }

  /** Returns [Int.MAX_VALUE] if unset. */
  fun getMaxConcurrentStreams(): Int {
    return when {
      (presentFlags and (1 shl 3)) != 0 -> values[3]
      else -> Int.MAX_VALUE
    }
  }

  /** Returns [defaultValue] if unset. */

  fun getMaxFrameSize(defaultValue: Int): Int =
    if ((presentFlags and (1 shl 5)) != 0) values[5] else defaultValue

  /**
   * Only settings set in [other] are copied; settings unset there keep their current value here.
   */
  fun merge(other: Settings2) {
    for (i in 0 until 10) {
      if (other.isSet(i)) {
        set(i, other.valueAt(i))
      }
    }
  }

  companion object
}
