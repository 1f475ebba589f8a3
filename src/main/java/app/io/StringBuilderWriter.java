/*
 * Writer that collects text in an in-memory StringBuilder, read back with toString; close and
 * flush do nothing, so the text stays readable after closing.
 */
package app.io;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer
        implements Serializable {
    private final StringBuilder buffer;

    public StringBuilderWriter(int initialSize) {
        this.buffer = new StringBuilder(initialSize);
    }

    @Override
    public void write(String value) {
        // Null strings are skipped, whereas append with a null CharSequence adds "null" through
        // StringBuilder.
        if (value != null) {
            this.buffer.append(value);
        }
    }

    @Override
    public void close() {}

    @Override
    public void flush() {}

    @Override
    public void write(char[] value, int offset, int length) {
        if (value != null) {
            // An offset or length outside the array makes StringBuilder throw
            // IndexOutOfBoundsException.
            this.buffer.append(value, offset, length);
        }
    }

    public Writer append(char value) {
        this.buffer.append(value);
        return this;
    }

    public Writer append(CharSequence value) {
        this.buffer.append(value);
        return this;
    }

    public Writer append(CharSequence value, int start, int end) {
        this.buffer.append(value, start, end);
        return this;
    }

    public String toString() {
        return this.buffer.toString();
    }
}
