/*
 * Plays the device's part in the posting flow through named script steps. Photos serves saved
 * screenshot files to the content resolver under the media authority. The screenshot step writes a
 * file and notifies its Uri, so any observer registered on it reacts. posting-submit finds the
 * writing page among the showing dialogs, posts, and then runs the upload service that Robolectric
 * only recorded. posting-init must run first: it registers Photos, grants the read permission,
 * listens for the posting result broadcasts and switches the shared printer used by that listener.
 */
package example

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetFileDescriptor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import app.config.ApiConfig
import app.config.Protocol
import app.screenshot.ScreenshotDetector
import app.ui.writing.WritingFragment
import com.navercorp.navergamesdk.nidadapter.b_2
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdk.posting.model.BasePostingData
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import javax.imageio.ImageIO

/**
 * Posting from the example host: a screenshot taken in the game offers to be posted, the
 * writing page takes a title and a text, and the posting service uploads the photo and writes the
 * feed. The device's part is played here: the gallery (Photos, a media provider), and starting the
 * service the page asked for (Robolectric records started services but runs none).
 *   posting-init LOUNGE CLIENT SECRET   NNGLink.initModule, with the results printed as they come
 *   posting-login                       portal sign-in (the stand-in adapter)
 *   posting-home                        NNGLink.startHome (registers the screenshot observer)
 *   posting-screenshot NAME             the game saves a screenshot (a PNG; another name is a text file)
 *   posting-screenshot-write            taps "write" on the screenshot dialog
 *   posting-write                       taps the write button of the feed list the lounge shows
 *   posting-submit TITLE | TEXT         fills the writing page and posts
 */
class PostingSteps : ExampleSteps {

    /** The device's media store: files under cache/photos, in the Screenshots folder. */
    class Photos : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns exactly one row for the Uri's last segment, ignoring projection,
         * selection and sort order. A reader therefore always sees a screenshot in
         * Pictures/Screenshots/ with its cache path as _data, even when no such file exists.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name", "relative_path", "_data")).apply {
                addRow(arrayOf(uri.lastPathSegment, "Pictures/Screenshots/", file(context!!, uri.lastPathSegment!!).path))
            }
        /**
         * Opened read-only whatever mode is asked for; a missing file makes
         * ParcelFileDescriptor.open throw FileNotFoundException.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(context!!, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        /** No typed opens: reads go through the plain stream that save registers (see there). */
        override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor =
            throw FileNotFoundException("no preview of $uri")
        /**
         * No MIME type, no inserts and no row changes: this gallery is only read, through query
         * and the streams.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            /**
             * Each call creates cacheDir/photos if needed, so save and query work before any photo
             * exists.
             */
            fun file(context: Context, name: String) = File(File(context.cacheDir, "photos").apply { mkdirs() }, name)

            /** Saves a photo as the game's screenshot would be; its content Uri in the media store. */
            fun save(context: Context, name: String, bytes: ByteArray): Uri {
                file(context, name).writeBytes(bytes)
                val uri = Uri.parse("content://media/external/images/media/$name")
                // openInputStream (the upload's body, an ImageView's preview) reads the file as a plain stream: closing
                // a ParcelFileDescriptor's stream needs java.io opened to Robolectric, which the tests don't do.
                shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { file(context, name).inputStream() }
                return uri
            }

            /** A 512 x 256 PNG (one colour), as a screenshot would be. */
            val png: ByteArray = ByteArrayOutputStream().also {
                // Encoded once when the companion loads; every PNG screenshot shares these same
                // bytes.
                ImageIO.write(BufferedImage(512, 256, BufferedImage.TYPE_INT_RGB), "png", it)
            }.toByteArray()
        }
    }

    /**
     * Starts as println and is replaced by posting-init's printer, so the broadcast receiver,
     * which outlives that step, prints with the host's prefix.
     */
    private var print: (String) -> Unit = ::println

    override val steps = mapOf<String, (Activity, List<String>, (String) -> Unit) -> Unit>(
        "posting-init" to { activity, args, out ->
            print = out
            val app = RuntimeEnvironment.getApplication()
            // The API host is overridden only when its property is set. The protocol falls back to
            // HTTP, and an unknown name makes valueOf throw IllegalArgumentException.
            System.getProperty("nng.api.host")?.let { ApiConfig.hostOverride = it }
            ApiConfig.protocol = Protocol.valueOf(System.getProperty("nng.api.protocol", "HTTP"))
            // Registered here rather than in the manifest, so the media Uris from save resolve
            // only after posting-init has run.
            Robolectric.setupContentProvider(Photos::class.java, "media")
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            // Prints each posting result broadcast, naming it by the action's last dotted segment,
            // so an action ending in .FAIL prints as posting FAIL. A missing data extra prints
            // null ids.
            app.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val data = intent.getParcelableExtra<BasePostingData>(NNGStepwiseTaskService.EXTRA_POSTING_DATA)
                    print("posting ${intent.action!!.substringAfterLast('.')}: board=${data?.boardId} feedId=${data?.feedId} " +
                        "message=${intent.getStringExtra(NNGStepwiseTaskService.EXTRA_MESSAGE)}")
                }
            }, IntentFilter().apply { listOf("SUCCESS", "FAIL", "CANCEL").forEach { addAction("navergame.sdk.posting.$it") } },
                Context.RECEIVER_NOT_EXPORTED)
            // Needs three arguments; fewer throw IndexOutOfBoundsException, which the host prints.
            NNGLink.initModule(activity, args[0], args[1], args[2])
            out("initialized ${args[0]}")
        },
        "posting-login" to { activity, _, out -> b_2.a.c(activity) { out("signed in: $it") } },
        "posting-home" to { activity, _, out ->
            NNGLink.startHome(activity)
            out("screenshot observer registered: ${ScreenshotDetector.observer != null}")
        },
        "posting-screenshot" to { activity, args, out ->
            val name = args[0]
            // Only names ending in .png get image bytes, e.g. note.txt stores a short text, so the
            // flow can be tried with a file that is no image.
            val uri = Photos.save(activity, name, if (name.endsWith(".png")) Photos.png else "not an image".toByteArray())
            // Writing the file notifies no one. Observers registered on this Uri or an ancestor
            // hear of the screenshot only through this call.
            activity.contentResolver.notifyChange(uri, null)
            out("saved $uri")
        },
        "posting-screenshot-write" to { _, _, out ->
            val dialog = ScreenshotDetector.dialog
            if (dialog == null) out("no screenshot dialog")
            else out("tapped write: ${dialog.findViewById<View>(res.R.id.nng_write_image)?.performClick()}")
        },
        "posting-write" to { _, _, out ->
            val button = ShadowDialog.getShownDialogs().filter { it.isShowing }
                .firstNotNullOfOrNull { it.window?.decorView?.findViewById<View>(resource.R.id.write_btn)?.takeIf { b -> b.isShown } }
            out(if (button == null) "no write button" else "tapped the feed list's write: ${button.performClick()}")
        },
        "posting-submit" to { activity, args, out ->
            // The page the user sees: the writing page in a dialog still showing (the lounge's, under the screenshot dialog).
            val page = ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { d -> d.window?.decorView?.let { find(it) } }
            if (page == null) out("no writing page")
            else {
                // Args are rejoined and split at the first |. `Hello | big world` gives title
                // Hello and body big world; without a | the whole text becomes the title and the
                // body is empty.
                val text = args.joinToString(" ")
                page.setTitle(text.substringBefore('|').trim())
                page.setBody(text.substringAfter('|', "").trim())
                page.post()
                val app = RuntimeEnvironment.getApplication()
                // Takes the next service intent recorded by startService and removes it, so each
                // post consumes one; null means the page started none.
                val started = shadowOf(app).nextStartedService
                // The service is built from that very intent and taken through onCreate and
                // onStartCommand, with flags 0 and start id 1.
                if (started != null) Robolectric.buildService(NNGStepwiseTaskService::class.java, started).create().startCommand(0, 1)
                out("posted: service started ${started != null}")
            }
        },
    )

    /**
     * Depth-first search for the first WritingFragment in the view tree; null when none is
     * attached.
     */
    private fun find(view: View): WritingFragment? = when (view) {
        is WritingFragment -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
}
