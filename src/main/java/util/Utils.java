package util;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

/** Small general helpers. */
public final class Utils {
    private Utils() {
    }

    /** Runs the task on the shared background executor. */
    public static void runInBackground(Runnable task) {
        BackgroundExecutor.execute(task);
    }

    /** The number the text holds (surrounding blanks allowed), or null when it holds none. */
    public static Integer parseInt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The element at index, or null when the list is null or the index is outside it. */
    public static Object safeGet(List list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }
}
