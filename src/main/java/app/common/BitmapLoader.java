/*
 * Contract for starting an asynchronous bitmap load from a URI string.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Future;

public interface BitmapLoader {

    Future<Bitmap> loadBitmap(Context context, String uri);
}
