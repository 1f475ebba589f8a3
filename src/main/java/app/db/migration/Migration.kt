/*
 * Base for a schema step from startVersion to endVersion; migrate(b_2) accepts only an a_2
 * connection, throwing k_2 for any other, and passes what its e() returns to the abstract
 * migrate(c_2).
 */
package app.db.migration

import a4.c_2
import t8.k_2
import u3.a_2
import app.database.b_2

abstract class Migration(
    @JvmField public val startVersion: Int,
    @JvmField public val endVersion: Int,
) {
    public abstract fun migrate(db: c_2)

    public open fun migrate(connection: b_2) {
        if (connection !is a_2) {
            throw k_2(
                "Migration functionality with a provided SQLiteDriver requires overriding the " +
                    "migrate(SQLiteConnection) function.",
            )
        }
        val sqliteConnection = connection.e()
        migrate(sqliteConnection)
    }
}
