/*
 * Opens a Connection for the database at the given path string.
 */
package app.database;

public interface ConnectionFactory {
    Connection open(String dbPath);
}
