/*
 * Loads a bitmap from an app asset or a drawable resource, synchronously on the calling thread,
 * and wraps it in an already completed future. loadFromUri chooses the source from the URI prefix.
 * Resource names are resolved through NotificationUtils.getResourceId.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import java.io.IOException;
import java.util.concurrent.Future;

import push.PushLog;
import app.concurrent.CompletedFutures;

public class ResourceBitmapLoader implements BitmapLoader {

    private static final String logTag = "nncjd";

    private Bitmap loadFromUri(final Context context, final String uri) {
        if (uri.startsWith("file:///android_asset/")) {
            final String fileName = uri.replace("file:///android_asset/", "");
            return loadFromAssets(context, fileName);
        } else {
            return loadFromResources(context, uri);
        }
    }

    private Bitmap loadFromAssets(final Context context, final String fileName) {
        Bitmap bitmap = null;
        try {
            // An undecodable file gives null. A missing file raises IOException, which is logged
            // and also gives null.
            bitmap = BitmapFactory.decodeStream(context.getAssets().open(fileName));
        } catch (IOException e) {
            PushLog.logWithCause(logTag, "Failed to create image from assets", e);
        }
        return bitmap;
    }

    private Bitmap loadFromResources(final Context context, final String text) {
        Bitmap bitmap = null;
        // A name that matches nothing yields 0, and getDrawable(0) throws
        // Resources.NotFoundException. That exception escapes loadBitmap and is caught by
        // BitmapRequest.load.
        int drawableId = NotificationUtils.getResourceId(context, text, "drawable");
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(drawableId, null);
        } else {
            drawable = context.getResources().getDrawable(drawableId);
        }

        if (drawable instanceof BitmapDrawable) {
            // This is the drawable's own bitmap, not a copy.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (drawable instanceof VectorDrawable) {
                // A vector drawable has no backing bitmap, so it is drawn onto a new ARGB_8888
                // bitmap at its intrinsic size. Any other drawable type leaves the result null.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
        }
        return bitmap;
    }

    @Override
    public Future<Bitmap> loadBitmap(Context context, String uri) {
        Bitmap bitmap = loadFromUri(context, uri);
        return CompletedFutures.completed(bitmap);
    }
}
