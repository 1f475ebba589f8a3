/*
 * A callback interface for HTTP/2 stream events: headers, data, settings and stream resets. NONE
 * is one shared no-op instance that accepts every call. It skips each data payload so that the
 * source moves past those bytes.
 */
package app.http2

import okhttp3.internal.http2.ErrorCode
import okio.BufferedSource

/** Receives headers, data and resets for HTTP/2 streams. */
interface Http2Listener {
  fun onHeaders(streamId: Int, requestHeaders: List<*>): Boolean

  fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

  fun onSettings(streamId: Int, responseHeaders: List<*>, clearPrevious: Boolean): Boolean

  fun onRstStream(streamId: Int, errorCode: ErrorCode)

  companion object {
    // @JvmField exposes NONE to Java callers as a plain static field, with no getter.
    @JvmField
    val NONE: Http2Listener = NoOpListener()

    /** A [Http2Listener] that accepts everything and skips all data it is given. */
    private class NoOpListener : Http2Listener {
      override fun onHeaders(streamId: Int, requestHeaders: List<*>): Boolean {
        return true
      }

      override fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean):
        Boolean {
        // Skipping exactly length bytes consumes the frame payload, even though nothing reads it.
        source.skip(length.toLong())
        return true
      }

      override fun onSettings(streamId: Int, responseHeaders: List<*>, clearPrevious: Boolean):
        Boolean {

        return true
      }

      override fun onRstStream(streamId: Int, errorCode: ErrorCode) {}
    }
  }
}
