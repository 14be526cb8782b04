package example

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebViewActivity
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.solvalix.SolvaLixConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The web part's facade calls: web view (open, a page navigating to a URL, close), terms (query,
 * update, show, is showing), contact (URL, open), community (open) and image notices (show, a click
 * on the notice page, close). The host's part: a web view activity the game starts is created, and
 * its result is handed back to the SDK as the game's activity would (Gamebase.onActivityResult).
 *   fileinput ACCEPT [capture]   the web engine hands the showing page's file input to its chrome client
 *   pickimage [NAME]             the user picks NAME from the media store in the chooser started (none: backs out)
 */
class WebSteps : ExampleSteps {
    /**
     * The full-screen web view activity created for the game; cleared once its result has been
     * handed to the SDK.
     */
    private var webViewActivity: GamebaseWebViewActivity? = null

    private fun err(e: GamebaseException?) = if (e == null) "ok" else "error ${e.code} ${e.message}"

    /** The web view the user sees: the full-screen activity's, else the popup's over the game. */
    private fun page(game: Activity): WebView? {
        // A finishing activity is no longer what the user sees, so the popup search runs instead.
        webViewActivity?.takeUnless { it.isFinishing }?.let { return it.findViewById(R.id.webview) }
        var found: WebView? = null
        // Depth-first over the whole tree; the last web view found wins.
        fun walk(v: View) {
            if (v is WebView) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(game.window.decorView)
        return found
    }

    /** Creates the activity the game started for the web view, if it started one. */
    private fun startWebViewActivity(game: Activity) {
        // Consumes the started intent; with none started, nothing is created and the current
        // reference stays.
        val started = shadowOf(game).nextStartedActivityForResult ?: return
        // setup() takes the activity through create, start and resume, as a launch would.
        webViewActivity = Robolectric.buildActivity(GamebaseWebViewActivity::class.java, started.intent).setup().get()
    }

    /** Hands a finished web view activity's result back to the SDK. */
    private fun forwardResult() {
        // Idling first lets a finish posted by the page take effect before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val activity = webViewActivity ?: return
        if (activity.isFinishing) {
            // Cleared first, so each activity's result is forwarded once.
            webViewActivity = null
            // Only the result code is passed on; the data intent is always null here.
            Gamebase.onActivityResult(38290, shadowOf(activity).resultCode, null)
        }
    }

    /** Who started the page's chooser: the full-screen web view activity, else the game (for the popup). */
    private fun opener(game: Activity): Activity = webViewActivity?.takeUnless { it.isFinishing } ?: game

    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "webview" to { game, args, out ->
            Gamebase.WebView.showWebView(game, args.firstOrNull() ?: "", null, { e -> out("closed ${err(e)}") }, null, null)
            // The SDK may open the page as its own activity; creating it here lets page() find
            // that web view, else the popup's.
            startWebViewActivity(game)
            // Nothing is printed when no web view is found.
            page(game)?.let { out("showing ${shadowOf(it).lastLoadedUrl}") }
        },
        "webpage" to { game, args, out ->
            val view = page(game)
            if (view == null) out("no web view") else {
                // The URL goes through the web view client as a page navigation would; true means
                // the SDK handled it instead of loading it.
                val consumed = shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, com.pridalio.android.gamebase.webview.navigation(args.firstOrNull() ?: ""))
                // A URL that closes the page finishes the activity; its result is forwarded before
                // printing.
                forwardResult()
                out("handled=$consumed page=${shadowOf(view).lastLoadedUrl}")
            }
        },
        "closewebview" to { game, _, _ ->
            Gamebase.WebView.closeWebView(game)
            // Closing finishes the activity, whose result is then handed to the SDK.
            forwardResult()
        },
        "queryterms" to { game, _, out ->
            Gamebase.Terms.queryTerms(game) { r, e ->
                out(if (e != null) err(e) else "seq=${r.termsSeq} version=${r.termsVersion} " +
                    r.contents.joinToString(" ") { "${it.termsContentSeq}:${it.name}:${if (it.agreed) "agreed" else "-"}" })
            }
        },
        "updateterms" to { game, args, out ->
            // updateterms SEQ VERSION contentSeq:true|false ...
            val contents = args.drop(2).map { GamebaseTermsContent(it.substringBefore(':').toInt(), it.substringAfter(':') == "true") }
            // Missing SEQ parses as 0, missing VERSION as empty; a non-numeric SEQ or content seq
            // throws. For "updateterms 3 1.0 5:true 6:x", content 5 is agreed and 6 is not.
            val configuration = GamebaseUpdateTermsConfiguration.newBuilder(args.getOrElse(0) { "0" }.toInt(), args.getOrElse(1) { "" }, contents).build()
            Gamebase.Terms.updateTerms(game, configuration) { e -> out(err(e)) }
        },
        "showterms" to { game, _, out ->
            Gamebase.Terms.showTermsView(game) { container, e -> out(if (e != null) err(e) else "${container?.data}") }
            // Nothing is printed when no web view is found.
            page(game)?.let { out("showing ${shadowOf(it).lastLoadedUrl}") }
        },
        "isshowingterms" to { _, _, out -> out("${Gamebase.Terms.isShowingTermsView()}") },
        "contacturl" to { _, args, out ->
            val configuration = ContactConfiguration.newBuilder().apply { args.firstOrNull()?.let { setUserName(it) } }.build()
            // Without an argument setUserName is never called, so the builder's default stands.
            Gamebase.Contact.requestContactURL(configuration) { url, e -> out(if (e != null) err(e) else "$url") }
        },
        "opencontact" to { game, _, out ->
            Gamebase.Contact.openContact(game) { e -> out("closed ${err(e)}") }
        },
        "showopened" to { game, _, out ->
            startWebViewActivity(game)
            // Creates the activity if the game started one since the last look, then reports the
            // page.
            out(page(game)?.let { "showing ${shadowOf(it).lastLoadedUrl}" } ?: "no web view")
        },
        "opencommunity" to { game, _, out ->
            Gamebase.Community.openCommunity(game, CommunityConfiguration.newBuilder().build()) { e -> out("closed ${err(e)}") }
        },
        "imagenotices" to { game, _, out ->
            Gamebase.SolvaLix.showImageNotices(game, SolvaLixConfiguration.newBuilder().setTimeout(60_000).build(),
                { e -> out("closed ${err(e)}") }, { scheme, _ -> out("clicked $scheme") })
        },
        "closeimagenotices" to { game, _, _ -> Gamebase.SolvaLix.closeImageNotices(game) },
        "fileinput" to { game, args, out ->
            val view = page(game)
            if (view == null) out("no web view") else {
                val handled = shadowOf(view).webChromeClient.onShowFileChooser(view, pageCallback(game, out),
                    FileInput(args.getOrElse(0) { "*/*" }, args.getOrNull(1) == "capture"))
                // Only peeked, so the chooser stays on the list for pickimage to answer.
                val started = shadowOf(opener(game)).peekNextStartedActivityForResult()
                out("handled=$handled " + (started?.let { "started ${it.intent.action} for ${it.requestCode}" } ?: "started nothing"))
            }
        },
        "pickimage" to { game, args, out ->
            val opener = opener(game)
            // Takes the chooser off the opener's list; with none, the loop below never runs.
            var chooser = shadowOf(opener).nextStartedActivityForResult
            if (chooser == null) out("no chooser open")
            var name = args.firstOrNull()
            // The top chooser gets the pick; one still open under it (a page that asked twice) is backed out of.
            while (chooser != null) {
                // Only the first chooser gets NAME; name is cleared at the end, so later ones are
                // backed out of.
                val (code, data) = pickedImage(game, name)
                out("answered ${chooser.requestCode}: ${data?.data ?: "cancelled"}")
                // The web view activity gets its own result; the popup's goes to the game, which hands it to the SDK.
                if (opener === game) Gamebase.onActivityResult(chooser.requestCode, code, data)
                else shadowOf(opener).receiveResult(chooser.intent, code, data)
                val requestCode = chooser.requestCode
                // Only a chooser with the same request code counts as still open; any other
                // started activity is left on the list.
                chooser = shadowOf(opener).peekNextStartedActivityForResult()?.takeIf { it.requestCode == requestCode }
                    ?.let { shadowOf(opener).nextStartedActivityForResult }
                name = null
            }
        },
    )
}

/** A page's file input as the web engine describes it to the chrome client: its accept type, and whether it asks for the camera. */
internal class FileInput(private val accept: String, private val capture: Boolean) : WebChromeClient.FileChooserParams() {
    /**
     * A single-file input.
     */
    override fun getMode() = MODE_OPEN
    override fun getAcceptTypes() = arrayOf(accept)
    override fun isCaptureEnabled() = capture
    override fun getTitle(): CharSequence? = null
    override fun getFilenameHint(): String? = null
    /**
     * The intent the chrome client may start: any openable content of the accept type.
     */
    override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(accept)
}

/** The page's side: prints the files its input receives, each read as the page's upload would read it. */
internal fun pageCallback(context: Context, out: (String) -> Unit) = ValueCallback<Array<Uri>> { uris ->
    out(if (uris == null) "page got none" else "page got " + uris.joinToString {
        "$it (${context.contentResolver.openInputStream(it)?.use { s -> s.readBytes().size }} bytes)" })
}

/**
 * The user's answer to a chooser: NAME picked from the media store (PostingSteps.Photos, a PNG), or, with none, backed
 * out. The Uri comes as data and clip data, as the photo picker answers (a bare data Uri needs the web engine's parser).
 */
internal fun pickedImage(context: Context, name: String?): Pair<Int, Intent?> {
    // No name means backed out, with no data intent.
    if (name == null) return Activity.RESULT_CANCELED to null
    Robolectric.setupContentProvider(PostingSteps.Photos::class.java, "media")
    val uri = PostingSteps.Photos.save(context, name, PostingSteps.Photos.png)
    // Data and clip data carry the same Uri.
    return Activity.RESULT_OK to Intent().setData(uri).apply { clipData = ClipData.newRawUri(null, uri) }
}
