package app.core;

/**
 * Posted on the event bus while a long test of large files runs; screens tell the user to wait.
 */
public class LargeFileTestEvent {
}
