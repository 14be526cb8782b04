/*
 * Picks a bitmap loader from the URL's scheme once, at construction. Each load call delegates to
 * that loader and turns a synchronous failure into a completed future holding null.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.concurrent.Future;

import app.concurrent.CompletedFutures;

public class BitmapRequest {

    private final String url;
    private BitmapLoader loader;

    public BitmapRequest(final String url) {
        this.url = url;

        String scheme = Uri.parse(url).getScheme();

        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            loader = new NetworkBitmapLoader(2);
        } else {
            loader = new ResourceBitmapLoader();
        }
    }

    public Future<Bitmap> load(Context context) {
        Future<Bitmap> future = null;
        try {
            future = loader.loadBitmap(context, url);
        } catch (Exception e) {
            // Only failures thrown while starting the load land here, such as a missing drawable
            // in the resource loader. Errors inside a network task surface later from the future's
            // get.
            return CompletedFutures.completed(null);
        }

        return future;
    }
}
