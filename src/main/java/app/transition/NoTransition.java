/*
 * Null-object transition that leaves the view untouched and returns false. One shared instance,
 * plus one factory that always returns it, serves every caller.
 */
package app.transition;

import app.load.DataSource;

public class NoTransition implements Transition2 {
    static final NoTransition INSTANCE = new NoTransition();
    private static final TransitionFactory FACTORY = new NoTransitionFactory();

    public static Transition2 getNoTransition() {
        return INSTANCE;
    }

    public static TransitionFactory getNoTransitionFactory() {
        return FACTORY;
    }

    @Override
    public boolean transition(Object data, ViewAdapter adapter) {
        // False signals that nothing was applied to the view.
        return false;
    }

    public static class NoTransitionFactory implements TransitionFactory {
        @Override
        public Transition2 build(DataSource dataSource, boolean isFirstResource) {
            return NoTransition.INSTANCE;
        }
    }
}
