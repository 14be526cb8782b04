/*
 * Picks either an animated transition or the shared NoTransition from the two load flags. It
 * creates one AnimationTransition lazily and returns that same instance on every later animated
 * call.
 */
package app.image2;

public class AnimationTransitionFactory<R> implements TransitionFactory<R> {

    private ResourceTransition<R> cachedTransitionWithDisabledCache;
    private final AnimationTransition.AnimationFactory animationFactory;

    AnimationTransitionFactory(AnimationTransition.AnimationFactory animationFactory) {
        this.animationFactory = animationFactory;
    }

    @Override
    public ResourceTransition<R> getTransition(
            boolean fromMemoryCache, boolean isFirstResource
    ) {
        // Only a first resource that did not come from the memory cache animates. (false, true)
        // gives the animation, while (true, true) or (false, false) gives NoTransition.
        boolean shouldUseAnimation = !fromMemoryCache && isFirstResource;
        return (shouldUseAnimation) ? getAnimationTransition() : NoTransition.<R>getNoTransition();
    }

    private ResourceTransition<R> getAnimationTransition() {
        // Created on first use and then kept, so every animated load from this factory shares one
        // instance that holds only the animation factory.
        if (cachedTransitionWithDisabledCache == null) {
            cachedTransitionWithDisabledCache = new AnimationTransition<R>(animationFactory);
        }
        return cachedTransitionWithDisabledCache;
    }
}
