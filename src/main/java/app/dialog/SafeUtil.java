package app.dialog;

import java.util.List;

/**
 * Reads that return null instead of throwing.
 */
public abstract class SafeUtil {

    /**
     * The element at index, or null when the list is null or the index is out of range.
     */
    public static <T> T getOrNull(List list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return (T) list.get(index);
    }
}
