package example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
 */
class WebSteps : ExampleSteps {
    private var webViewActivity: GamebaseWebViewActivity? = null

    private fun err(e: GamebaseException?) = if (e == null) "ok" else "error ${e.code} ${e.message}"

    /** The web view the user sees: the full-screen activity's, else the popup's over the game. */
    private fun page(game: Activity): WebView? {
        webViewActivity?.takeUnless { it.isFinishing }?.let { return it.findViewById(R.id.webview) }
        var found: WebView? = null
        fun walk(v: View) {
            if (v is WebView) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(game.window.decorView)
        return found
    }

    /** Creates the activity the game started for the web view, if it started one. */
    private fun startWebViewActivity(game: Activity) {
        val started = shadowOf(game).nextStartedActivityForResult ?: return
        webViewActivity = Robolectric.buildActivity(GamebaseWebViewActivity::class.java, started.intent).setup().get()
    }

    /** Hands a finished web view activity's result back to the SDK. */
    private fun forwardResult() {
        shadowOf(Looper.getMainLooper()).idle()
        val activity = webViewActivity ?: return
        if (activity.isFinishing) {
            webViewActivity = null
            Gamebase.onActivityResult(38290, shadowOf(activity).resultCode, null)
        }
    }

    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "webview" to { game, args, out ->
            Gamebase.WebView.showWebView(game, args.firstOrNull() ?: "", null, { e -> out("closed ${err(e)}") }, null, null)
            startWebViewActivity(game)
            page(game)?.let { out("showing ${shadowOf(it).lastLoadedUrl}") }
        },
        "webpage" to { game, args, out ->
            val view = page(game)
            if (view == null) out("no web view") else {
                val consumed = shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, com.pridalio.android.gamebase.webview.navigation(args.firstOrNull() ?: ""))
                forwardResult()
                out("handled=$consumed page=${shadowOf(view).lastLoadedUrl}")
            }
        },
        "closewebview" to { game, _, _ ->
            Gamebase.WebView.closeWebView(game)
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
            val configuration = GamebaseUpdateTermsConfiguration.newBuilder(args.getOrElse(0) { "0" }.toInt(), args.getOrElse(1) { "" }, contents).build()
            Gamebase.Terms.updateTerms(game, configuration) { e -> out(err(e)) }
        },
        "showterms" to { game, _, out ->
            Gamebase.Terms.showTermsView(game) { container, e -> out(if (e != null) err(e) else "${container?.data}") }
            page(game)?.let { out("showing ${shadowOf(it).lastLoadedUrl}") }
        },
        "isshowingterms" to { _, _, out -> out("${Gamebase.Terms.isShowingTermsView()}") },
        "contacturl" to { _, args, out ->
            val configuration = ContactConfiguration.newBuilder().apply { args.firstOrNull()?.let { setUserName(it) } }.build()
            Gamebase.Contact.requestContactURL(configuration) { url, e -> out(if (e != null) err(e) else "$url") }
        },
        "opencontact" to { game, _, out ->
            Gamebase.Contact.openContact(game) { e -> out("closed ${err(e)}") }
        },
        "showopened" to { game, _, out ->
            startWebViewActivity(game)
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
    )
}
