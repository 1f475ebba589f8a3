/*
 * Picks a transition for a result based on where its data came from.
 */
package app.transition;

import app.load.DataSource;

public interface TransitionFactory {
    Transition2 build(DataSource dataSource, boolean isFirstResource);
}
