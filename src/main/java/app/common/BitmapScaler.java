/*
 * Scales a bitmap to a square icon of 64 density-independent pixels, passing null through.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapScaler {

    public static Bitmap scaleToIconSize(final Context context, final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The cast truncates: density 2.0 gives 128, and density 1.33 gives 85.12, so 85.
        int iconSize = (int) (context.getResources().getDisplayMetrics().density * 64.0);
        // Width and height are equal, so a non-square source is stretched, not letterboxed.
        return Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
    }
}
