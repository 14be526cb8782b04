/*
 * Hands out cross-fade transitions for drawable loads. One duration is used both for the
 * cross-fade and for the fade-in shown when the target has nothing yet. Memory-cache hits get
 * NoTransition. Other loads get one of two lazily built CrossFadeTransition instances, which
 * differ only in the transition they wrap, obtained from an AnimationTransitionFactory.
 */
package app.image2;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class CrossFadeTransitionFactory<T extends Drawable> implements TransitionFactory<T> {
    private final int durationMillis;
    private final AnimationTransitionFactory<T> animationTransitionFactory;

    private CrossFadeTransition<T> crossFadeTransition;
    private CrossFadeTransition<T> crossFadeTransitionNoCache;

    public CrossFadeTransitionFactory() {
        // Defaults to 300 ms for both the cross-fade and the fade-in.
        this(300);
    }

    public CrossFadeTransitionFactory(final int durationMillis) {
        this(
                new AnimationTransitionFactory<T>(new FadeAnimationBuilder(durationMillis)),
                durationMillis
        );
    }

    CrossFadeTransitionFactory(
            final AnimationTransitionFactory<T> animationTransitionFactory,
            final int durationMillis) {
        this.animationTransitionFactory = animationTransitionFactory;
        this.durationMillis = durationMillis;
    }

    @Override
    public ResourceTransition<T> getTransition(
            final boolean isLoadedFromMemoryCache, final boolean isFirstResource
    ) {
        // Example: (true, any) gives NoTransition; (false, true) gives the cross-fade that wraps a
        // fade-in; (false, false) gives the cross-fade that wraps NoTransition.
        return isLoadedFromMemoryCache
                ? NoTransition.<T>getNoTransition()
                : (isFirstResource ? getCrossFadeTransition() : getCrossFadeTransitionNoCache());
    }

    private ResourceTransition<T> getCrossFadeTransition() {
        if (crossFadeTransition == null) {
            // Asking the animation factory for (false, true) yields its AnimationTransition, so a
            // first resource with no previous drawable still fades in.
            ResourceTransition<T> resourceTransition = animationTransitionFactory
                    .getTransition(false, true);
            crossFadeTransition = new CrossFadeTransition<T>(resourceTransition, durationMillis);
        }
        return crossFadeTransition;
    }

    private ResourceTransition<T> getCrossFadeTransitionNoCache() {
        if (crossFadeTransitionNoCache == null) {
            // Asking for (false, false) yields NoTransition. A later resource with no previous
            // drawable therefore gets no animation, and this transition does not set it on the
            // target.
            ResourceTransition<T> resourceTransition = animationTransitionFactory
                    .getTransition(false, false);
            crossFadeTransitionNoCache = new CrossFadeTransition<T>(resourceTransition, durationMillis);
        }
        return crossFadeTransitionNoCache;
    }

    private static class FadeAnimationBuilder implements AnimationTransition.AnimationFactory {
        private final int durationMillis;

        FadeAnimationBuilder(int durationMillis) {
            this.durationMillis = durationMillis;
        }

        @Override
        public Animation build() {
            // Each call returns a new alpha animation from fully transparent to fully opaque, so
            // no Animation object is shared between views.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(durationMillis);
            return animation;
        }
    }
}
