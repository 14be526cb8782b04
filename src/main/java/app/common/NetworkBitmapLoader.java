/*
 * Downloads and decodes an image from a URL on a shared executor, retrying failed attempts after a
 * half-second pause. loadBitmap submits a task that builds the URL and calls downloadBitmap in a
 * loop. The loop stops when a bitmap arrives or the attempt count passes maxRetries. The task's
 * result, possibly null, becomes the future's value.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import app.io.IoUtils;
import push.PushLog;
import app.concurrent.TaskExecutors;

public class NetworkBitmapLoader implements BitmapLoader {

    private static final String logTag = "nncje";

    /**
     * Number of extra attempts after the first; 0 means a single attempt.
     */
    private final int maxRetries;

    public NetworkBitmapLoader(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    private Bitmap downloadBitmap(URL url) {
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            stream = url.openStream();
            // decodeStream returns null for data it cannot decode, which the retry loop treats
            // like a failed download.
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            PushLog.logWithCause(logTag, "Failed to get image from url", e);
        } finally {
            IoUtils.closeQuietly(stream);
        }

        return bitmap;
    }

    @Override
    public Future<Bitmap> loadBitmap(Context context, final String uri) {
        return TaskExecutors.getExecutorService().submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Going through URI first means a malformed string throws from call, so future.get
                // reports it as an ExecutionException instead of returning null.
                final URL url = new URL(new URI(uri).toASCIIString());

                Bitmap bitmap;
                int tryCount = 0;

                do {
                    tryCount++;

                    bitmap = downloadBitmap(url);

                    if (bitmap != null)
                        break;

                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                    }
                } while (tryCount <= maxRetries);

                return bitmap;
            }
        });
    }
}
