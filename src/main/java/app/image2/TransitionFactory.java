/*
 * Chooses a ResourceTransition from whether the resource came from the memory cache and whether it
 * is the first one.
 */
package app.image2;

public interface TransitionFactory<R> {
    ResourceTransition<R> getTransition(
            boolean isFromMemoryCache,
            boolean isFirstResource
    );
}
