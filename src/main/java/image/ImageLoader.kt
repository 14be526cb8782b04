package image

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import okhttp3.OkHttpClient
import okhttp3.Request
import res.DrawableIds
import java.util.concurrent.Executors

/**
 * Loads a picture from its URL into an image view: the placeholder shows until the picture
 * arrives, and stays when it cannot be had. A view reused for another URL before the picture
 * arrives is left alone.
 */
object ImageLoader {
    private val client = OkHttpClient()
    /**
     * Two threads: at most two downloads run at once, and the rest wait in the queue.
     */
    private val executor = Executors.newFixedThreadPool(2)
    private val main = Handler(Looper.getMainLooper())

    /** With fade, the picture fades in when it arrives. */
    fun load(activity: Activity?, url: String?, imageView: ImageView, fade: Boolean) {
        imageView.setImageResource(DrawableIds.placeholder)
        // The tag records the URL this view wants now; the check on the main thread compares it,
        // so a late picture for an old URL is dropped.
        imageView.tag = url
        // The placeholder and tag are set before this return, so a null or empty URL still
        // replaces an earlier picture.
        if (url.isNullOrEmpty() || activity == null) return
        executor.execute {
            val bitmap = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) response.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } else null
                }
            } catch (e: Exception) {
                null
            } ?: return@execute
            main.post {
                if (activity.isFinishing || imageView.tag != url) return@post
                imageView.setImageBitmap(bitmap)
                if (fade) {
                    imageView.alpha = 0f
                    // The fade runs from fully transparent to opaque over 200 ms.
                    imageView.animate().alpha(1f).setDuration(200).start()
                }
            }
        }
    }
}
