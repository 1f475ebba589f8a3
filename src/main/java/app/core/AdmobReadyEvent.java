package app.core;

/**
 * Posted on the event bus once the ads SDK has finished initialising.
 */
public class AdmobReadyEvent {
}
