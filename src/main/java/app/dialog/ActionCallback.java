package app.dialog;

/**
 * Runs once the user has acknowledged a tip (or at once when the tip was already seen).
 */
public interface ActionCallback {
    void onAction();
}
