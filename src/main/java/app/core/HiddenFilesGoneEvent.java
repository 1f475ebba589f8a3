package app.core;

/**
 * Posted on the event bus when hidden files are found missing; {@code path} is where they were.
 */
public class HiddenFilesGoneEvent {
    public String path;

    public HiddenFilesGoneEvent(String path) {
        this.path = path;
    }
}
