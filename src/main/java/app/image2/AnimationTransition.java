/*
 * Plays an animation on the target's view each time a resource arrives. The AnimationFactory
 * builds a new Animation for every call.
 */
package app.image2;

import android.view.View;
import android.view.animation.Animation;

public class AnimationTransition<R> implements ResourceTransition<R> {
    private final AnimationFactory animationFactory;

    AnimationTransition(AnimationFactory animationFactory) {
        this.animationFactory = animationFactory;
    }

    @Override
    public boolean transition(R current, TransitionTarget target) {
        View view = target.getView();
        if (view != null) {
            // Any animation still running on the view is cleared before the new one starts. When
            // the view is null, nothing happens.
            view.clearAnimation();
            Animation animation = animationFactory.build();
            view.startAnimation(animation);
        }
        // Returns false whether or not it animated, because it never sets a drawable on the
        // target.
        return false;
    }

    interface AnimationFactory {
        Animation build();
    }
}
