/*
 * Groups a Glide bitmap pool, memory cache and decode format, all fixed at construction, with a
 * Handler bound to the main looper.
 */
package app.image;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.engine.cache.MemoryCache;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class DecodeSettings {
    private final BitmapPool pool;
    private final MemoryCache cache;
    private final DecodeFormat decodeFormat;
    /**
     * The Handler is bound to the main looper explicitly, so an instance can be built on any
     * thread and its Handler still targets the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DecodeSettings(BitmapPool pool, MemoryCache cache, DecodeFormat decodeFormat) {
        this.pool = pool;
        this.cache = cache;
        this.decodeFormat = decodeFormat;
    }
}
