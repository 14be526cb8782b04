package example

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.dialog.AppState
import app.auth.dialog.ShowDialogAction2
import com.navercorp.navergamesdk.nidadapter.b_2
import com.navercorp.nng.android.sdk.NNGCallbackListener
import com.navercorp.nng.android.sdk.NNGLink
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import res.ErrorViewIds

/**
 * The community SDK's facade calls (NNGLink) and what a player does on its screens:
 *   lounge_init LOUNGE CLIENT SECRET   NNGLink.initModule
 *   lounge_listener                    NNGLink.setSdkLoadListener: the game's listener prints each call
 *   lounge_home                        NNGLink.startHome (the banners)
 *   banner IMAGE_URL                   taps a home banner (its landing: a feed, a board, a game menu)
 *   board ID                           opens a board's feed list (as a board banner does)
 *   pick NAME                          taps the list's title and picks a board by name
 *   tap TITLE                          taps a feed row (opens its page)
 *   page_loaded                        the web engine finished loading the top page
 *   show                               prints what the lounge shows now, and a question shown over it
 *   answer yes|no                      answers the question shown over the lounge
 *   signin / signout                   the portal sign-in
 *   join                               asks to join the lounge and accepts
 *   lounge_close                       NNGLink.finishSdk
 *   page_file ACCEPT                   the web engine hands the top page's file input to its chrome client
 *   page_pick [NAME]                   picks NAME from the device's photos in the chooser started (none: backs out)
 * The host points the SDK at the community API stand-in (system properties nng.api.host/protocol).
 */
class CommunitySteps : ExampleSteps {

    /**
     * A null dialog gives an empty list, so steps print "not found" instead of failing.
     */
    private fun views(dialog: Dialog?): List<View> {
        val found = ArrayList<View>()
        fun walk(v: View) {
            if (v.isShown) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        dialog?.window?.decorView?.let { walk(it) }
        return found
    }

    private var lastToast: String? = null

    /**
     * A lounge that is no longer showing counts as no lounge.
     */
    private fun lounge(): Dialog? = AppState.currentFragment.takeIf { it?.isShowing == true }

    /** A question dialog (text and buttons) shown over the lounge. */
    private fun question(): Dialog? = ShadowDialog.getLatestDialog()
        ?.takeIf { it !== lounge() && it.isShowing && views(it).any { v -> v.id == ErrorViewIds.buttonDefaultPositive } }

    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "lounge_init" to { activity, args, out ->
            NNGLink.initModule(activity, args.getOrElse(0) { "" }, args.getOrElse(1) { "" }, args.getOrElse(2) { "" })
            out("initialized")
        },
        "lounge_listener" to { _, _, out ->
            NNGLink.setSdkLoadListener(object : NNGCallbackListener {
                override fun onSdkDidLoaded() = out("loaded")
                override fun onSdkDidUnloaded() = out("unloaded")
                override fun onCallInGameMenuCode(inGameMenuCode: String) = out("in-game menu code $inGameMenuCode")
            })
            out("listening")
        },
        "lounge_home" to { activity, _, out ->
            NNGLink.startHome(activity)
            out(if (lounge() != null) "lounge open" else "lounge not open")
        },
        "board" to { activity, args, out ->
            AppState.currentActivity = activity
            // A missing or non-numeric id opens board 0.
            AppState.RestrictionChecker.runOnMain(ShowDialogAction2(activity, args.firstOrNull()?.toIntOrNull() ?: 0))
            out(if (lounge() != null) "feed list open" else "lounge not open")
        },
        "banner" to { _, args, out ->
            fun find() = views(lounge()).firstOrNull { it is ImageView && it.tag == args.firstOrNull() }
            // The banner list is only scrolled when the banner is not already shown.
            var banner = find()
            // the player scrolls the banner list down to a banner below the screen
            views(lounge()).filterIsInstance<RecyclerView>().forEach { list ->
                while (banner == null && list.canScrollVertically(1)) { list.scrollBy(0, maxOf(list.height, 1)); banner = find() }
            }
            banner?.performClick()
            out(if (banner != null) "tapped banner ${args[0]}" else "no banner ${args.firstOrNull()}")
        },
        "pick" to { _, args, out ->
            val name = args.joinToString(" ")
            views(lounge()).firstOrNull { it.id == resource.R.id.header_title_button }?.performClick()
            // After the title tap, the picker is the latest dialog.
            val row = views(ShadowDialog.getLatestDialog()).filterIsInstance<TextView>().firstOrNull { it.text.toString() == name }
            row?.performClick()
            out(if (row != null) "picked $name" else "no board '$name' in the picker")
        },
        "tap" to { _, args, out ->
            val title = args.joinToString(" ")
            // Only feed title views are matched, so a header or board name with the same text is
            // not tapped.
            val row = views(lounge()).filterIsInstance<TextView>().firstOrNull { it.id == ErrorViewIds.nng_title_text && it.text.toString() == title }
            // The row is the first ancestor with a click listener; first() throws if there is
            // none.
            row?.let { generateSequence(it as View) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() }.performClick() }
            out(if (row != null) "tapped $title" else "no feed '$title' on the list")
        },
        "show" to { _, _, out ->
            val shown = views(lounge())
            if (shown.isEmpty()) out("nothing open")
            shown.filterIsInstance<ImageView>().filter { it.id == ErrorViewIds.BANNER_IMAGE }.forEach { out("banner ${it.tag}") }
            shown.filterIsInstance<RecyclerView>().forEach { out("list of ${it.adapter?.itemCount} items") }
            shown.filterIsInstance<TextView>().filter { it.id == resource.R.id.header_title }.forEach { out("board ${it.text}") }
            shown.filterIsInstance<TextView>().filter { it.id == ErrorViewIds.nng_title_text }.forEach { out("feed ${it.text}") }
            shown.filterIsInstance<WebView>().forEach { out("page ${shadowOf(it).lastLoadedUrl}") }
            // The latest toast stays the same until another one shows, so a toast is printed only
            // when it differs from the last printed one.
            ShadowToast.getTextOfLatestToast()?.takeIf { it != lastToast }?.let { lastToast = it; out("toast $it") }
            question()?.let { q ->
                val texts = views(q).filterIsInstance<TextView>()
                // Newlines are replaced so a question prints on one line.
                fun text(id: Int) = texts.filter { it.id == id }.joinToString("") { it.text.toString().replace('\n', ' ') }
                // Buttons with no text are left out of the list.
                val buttons = listOf(ErrorViewIds.buttonDefaultNegative, ErrorViewIds.buttonDefaultPositive).map(::text).filter { it.isNotEmpty() }
                out("question ${listOf(text(ErrorViewIds.titleView), text(ErrorViewIds.contentView)).filter { it.isNotEmpty() }.joinToString(": ")} $buttons")
            }
        },
        "page_loaded" to { _, _, out ->
            // the web engine's part: the page on top finished loading
            val page = views(lounge()).filterIsInstance<WebView>().lastOrNull()
            // The WebView runs no engine here, so the page-finished callback is made by hand.
            page?.let { shadowOf(it).webViewClient.onPageFinished(it, shadowOf(it).lastLoadedUrl) }
            out(if (page != null) "page ${shadowOf(page).lastLoadedUrl}" else "no page open")
        },
        "signin" to { activity, _, out ->
            AppState.currentActivity = activity
            AppState.RestrictionChecker.requireLogin(activity) { out("signed in: $it, user ${AppState.currentUser?.joinStatus}") }
            // The positive button is only pressed when the latest dialog is showing and
            // b_2.a.b(activity) returns false; otherwise no view is searched.
            views(ShadowDialog.getLatestDialog().takeIf { it.isShowing && !b_2.a.b(activity) })
                .firstOrNull { it.id == ErrorViewIds.buttonDefaultPositive }?.performClick()
        },
        "signout" to { activity, _, out ->
            b_2.a.d(activity)
            out("signed out")
        },
        "join" to { activity, _, out ->
            AppState.currentActivity = activity
            // The join dialog is shown, and the positive button is pressed at once to accept it.
            AppState.RestrictionChecker.showJoinDialog("join?", { out("joined ${it.loungeName}, user ${AppState.currentUser?.joinStatus}") }, { out("not joined") })
            views(ShadowDialog.getLatestDialog()).firstOrNull { it.id == ErrorViewIds.buttonDefaultPositive }?.performClick()
        },
        "answer" to { _, args, out ->
            val id = if (args.firstOrNull() == "no") ErrorViewIds.buttonDefaultNegative else ErrorViewIds.buttonDefaultPositive
            val button = views(question()).firstOrNull { it.id == id }
            button?.performClick()
            out(if (button != null) "answered ${args.firstOrNull() ?: "yes"}: ${(button as TextView).text}" else "no question open")
        },
        "lounge_close" to { _, _, out ->
            NNGLink.finishSdk()
            out("closed")
        },
        // A page's file input (WebViewFileUploader): the player has allowed the camera the chooser offers beside the photos.
        "page_file" to { activity, args, out ->
            val page = views(lounge()).filterIsInstance<WebView>().lastOrNull()
            if (page == null) out("no page open") else {
                // The camera permission is granted first so the chooser can offer the camera
                // beside the photos.
                shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
                val handled = shadowOf(page).webChromeClient.onShowFileChooser(page, pageCallback(activity, out), FileInput(args.getOrElse(0) { "*/*" }, false))
                // peek leaves the start in place, so `page_pick` can take it later.
                val started = shadowOf(activity).peekNextStartedActivityForResult()
                out("handled=$handled " + (started?.let { "started ${it.intent.action} for ${it.requestCode}" } ?: "started nothing"))
            }
        },
        "page_pick" to { activity, args, out ->
            val started = shadowOf(activity).nextStartedActivityForResult
            if (started == null) out("no chooser open") else {
                // With no name, the chooser is backed out of and data is null.
                val (code, data) = pickedImage(activity, args.firstOrNull())
                out("answered ${started.requestCode}: ${data?.data ?: "cancelled"}")
                shadowOf(activity).receiveResult(started.intent, code, data) // the activity hands it to the fragment that started it
            }
        },
    )
}
