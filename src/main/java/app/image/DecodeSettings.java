package app.image;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;

import s3.c_2;

import t3.h_2;

public final class DecodeSettings {
    private final h_2 pool;
    private final c_2 cache;
    private final DecodeFormat decodeFormat;
    /**
     * The handler is bound to the main looper, so anything posted through it runs on the UI thread
     * whichever thread built this object.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DecodeSettings(h_2 pool, c_2 cache, DecodeFormat decodeFormat) {
        this.pool = pool;
        this.cache = cache;
        this.decodeFormat = decodeFormat;
    }
}
