/*
 * Small SQLite helpers: one runs a single statement to its first step, and the other throws an
 * SQLException built from a result code and an optional message.
 */
package app.database

import android.database.SQLException

fun Connection.executeSql(sql: String) {
  // use closes the statement even when step throws.
  prepareStatement(sql).use { it.step() }
}

fun throwSqlError(resultCode: Int, message: String?): Nothing {
  val msgParts =
      buildString {
        append("Error code: $resultCode")
        if (message != null) {
          append(", message: $message")
        }
      }
  throw SQLException(msgParts)
}
