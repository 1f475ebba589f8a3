/*
 * Closable connection that prepares statements from SQL; close declares no checked exception.
 */
package app.database;

public interface Connection extends AutoCloseable {

    @Override
    void close();

    Statement prepareStatement(String sql);
}
