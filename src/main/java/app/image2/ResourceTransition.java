/*
 * Contract for applying a newly loaded resource to a target that exposes its view, its current
 * drawable and a drawable setter.
 */
package app.image2;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ResourceTransition<R> {
    boolean transition(R current, TransitionTarget target);

    interface TransitionTarget {
        View getView();

        Drawable getCurrentDrawable();

        void setDrawable(Drawable drawable);
    }
}
