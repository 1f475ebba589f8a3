package app.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last lines of notable events in memory; flush() hands them to the crash reporter as
 * breadcrumbs and clears the buffer.
 */
public final class RemoteLog {
    private static final int MAX_LINES = 200;
    private static final List<String> lines = new ArrayList<>();

    private RemoteLog() {
    }

    public static synchronized void log(String line) {
        if (lines.size() >= MAX_LINES) {
            lines.remove(0);
        }
        lines.add(System.currentTimeMillis() + " " + line);
    }

    public static void flush() {
        List<String> pending;
        synchronized (RemoteLog.class) {
            pending = new ArrayList<>(lines);
            lines.clear();
        }
        for (String line : pending) {
            CrashReporter.log(line);
        }
    }
}
