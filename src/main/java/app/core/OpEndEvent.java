package app.core;

/**
 * Posted on the EventBus when a hide or unhide operation ends, after Label (start) and the
 * Caption events (one per processed file) that HM posts on the way.
 */
public class OpEndEvent {
}
