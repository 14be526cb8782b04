/*
 * Provides a do-nothing transition and a factory that always returns it. Each is held as one
 * shared instance and handed out under any type parameter through an unchecked cast.
 */
package app.image2;

public class NoTransition<R> implements ResourceTransition<R> {
    private static final NoTransition<?> NO_TRANSITION = new NoTransition<Object>();

    private static final TransitionFactory<?> NO_TRANSITION_FACTORY
            = new NoTransitionFactory<Object>();

    public static <R> ResourceTransition<R> getNoTransition() {
        // Generic casts are erased, so this does no runtime check. Because transition never reads
        // current, one instance serves every R.
        return (ResourceTransition<R>) NO_TRANSITION;
    }

    public static <R> TransitionFactory<R> getNoTransitionFactory() {
        return (TransitionFactory<R>) NO_TRANSITION_FACTORY;
    }

    @Override
    public boolean transition(Object current, TransitionTarget adapter) {
        // Leaves the target unchanged and reports false.
        return false;
    }

    public static class NoTransitionFactory<R> implements TransitionFactory<R> {
        @Override
        public ResourceTransition<R> getTransition(
                boolean isFromMemoryCache, boolean isFirstResource
        ) {
            return NoTransition.getNoTransition();
        }
    }
}
