/*
 * Cross-fades from the drawable the target currently shows to the new one. When there is nothing
 * to fade from, it falls back to the wrapped transition.
 */
package app.image2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition<T extends Drawable> implements ResourceTransition<T> {
    private final ResourceTransition<T> wrappedTransition;
    private final int durationMillis;

    public CrossFadeTransition(ResourceTransition<T> wrappedTransition, int durationMillis) {
        this.wrappedTransition = wrappedTransition;
        this.durationMillis = durationMillis;
    }

    @Override
    public boolean transition(T current, ResourceTransition.TransitionTarget adapter) {
        Drawable previous = adapter.getCurrentDrawable();
        // With a previous drawable, both drawables are layered in a TransitionDrawable that fades
        // the old one out while the new one fades in over durationMillis. Returning true signals
        // that the target's drawable was set here.
        if (previous != null) {
            TransitionDrawable transitionDrawable = new TransitionDrawable(
                    new Drawable[]{previous, current});
            transitionDrawable.setCrossFadeEnabled(true);
            transitionDrawable.startTransition(durationMillis);
            adapter.setDrawable(transitionDrawable);
            return true;
        }

        // With no previous drawable, only the wrapped transition handles the new resource, and
        // false is returned whatever the wrapped transition reports.
        wrappedTransition.transition(current, adapter);
        return false;
    }
}
