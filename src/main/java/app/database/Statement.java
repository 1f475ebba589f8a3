/*
 * Prepared statement contract: bind values, step, read columns by index, reset and close.
 */
package app.database;

public interface Statement extends AutoCloseable {

    boolean step();

    void reset();

    void bindString(int index, String value);

    void bindLong(int index, long value);

    void bindNull(int index);

    int getColumnCount();

    String getColumnName(int index);

    default boolean getBoolean(int index) {
        // Any nonzero long counts as true.
        return getLong(index) != 0L;
    }

    String getString(int index);

    long getLong(int index);

    boolean isNull(int index);

    @Override
    void close();
}
