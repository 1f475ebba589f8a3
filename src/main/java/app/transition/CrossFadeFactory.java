/*
 * Chooses how a loaded drawable appears. Results served from the memory cache appear without
 * animation, while every other source gets a cross-fade that is built once and shared by later
 * calls.
 */
package app.transition;

import app.load.DataSource;

public class CrossFadeFactory implements TransitionFactory {
    private final int durationMs;
    private final boolean crossFadeEnabled;
    private CrossFadeTransition crossFade;

    protected CrossFadeFactory(int durationMs, boolean crossFadeEnabled) {
        this.durationMs = durationMs;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    /**
     * Created on the first non-cache request and reused afterwards.
     */
    private Transition2 getCrossFade() {
        if (crossFade == null) {
            crossFade = new CrossFadeTransition(durationMs, crossFadeEnabled);
        }
        return crossFade;
    }

    @Override
    public Transition2 build(DataSource dataSource, boolean isFirstResource) {
        // Memory-cache hits get the shared no-op transition, which reports that nothing was
        // applied.
        if (dataSource == DataSource.MEMORY_CACHE) {
            return NoTransition.getNoTransition();
        }
        return getCrossFade();
    }

    /** A builder for producing {@link CrossFadeFactory}s. */
    public static class Builder {
        private final int durationMs;
        private boolean crossFadeEnabled;

        public Builder() {
            // The no-argument form uses a 300 ms fade.
            this(300);
        }

        public Builder(int durationMs) {
            this.durationMs = durationMs;
        }

        public CrossFadeFactory build() {
            return new CrossFadeFactory(durationMs, crossFadeEnabled);
        }
    }
}
