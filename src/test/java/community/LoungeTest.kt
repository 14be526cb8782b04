/*
 * Runs the lounge, which NNGLink shows in dialogs, against a local community API server that
 * ApiConfig reaches over plain HTTP. Each test opens the home dialog and waits for its banner
 * list. It then clicks banners, picks a board, taps a feed or answers question dialogs, and checks
 * what appears. The views live inside Robolectric dialogs, so list collects the shown views of one
 * type by walking a dialog's decor view. await runs the main looper in 20 ms steps until a
 * condition holds. Pages are driven through their WebViewClient and WebChromeClient, and the test
 * plays the web engine's part by hand.
 */
package community

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.dialog.AppState
import app.config.ApiConfig
import app.config.Protocol
import com.navercorp.nng.android.sdk.NNGCallbackListener
import com.navercorp.nng.android.sdk.NNGLink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import res.ErrorViewIds
import standin.community.CommunityApiStandIn
import java.io.File

/**
 * The lounge from its start (NNGLink) against the community API stand-in: the home shows the
 * lounge's banners and tells the game's listener; the feed list loads a board's feeds, another
 * board can be picked and a tapped feed opens its page, whose file input gets the video the player
 * picks; a members' feed asks for sign-in, then
 * for joining the lounge.
 */
@RunWith(RobolectricTestRunner::class)
class LoungeTest {
    private lateinit var server: CommunityApiStandIn
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // A new server per test, read from the JSON data; start returns the host that every lounge
        // API call then uses.
        server = CommunityApiStandIn(File("stubs/server/standin/community/community-data.json").reader())
        ApiConfig.hostOverride = server.start()
        // Plain HTTP, so the lounge's calls go to the local server.
        ApiConfig.protocol = Protocol.HTTP
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Every test starts with demo_lounge; a test may call initModule again with another lounge
        // before it opens anything.
        NNGLink.initModule(activity, "demo_lounge", "demo-client", "secret")
    }

    @After
    fun tearDown() {
        // finishSdk closes the lounge. Idling 50 ms lets its closing work run before the load
        // listener is removed and the server is stopped.
        NNGLink.finishSdk()
        idle(50)
        NNGLink.setSdkLoadListener(null)
        server.stop()
    }

    @Test
    fun homeShowsTheLoungeBannersAndTellsTheGame() {
        val calls = ArrayList<String>()
        // Records each callback in the order it arrives, so the final assertion checks both which
        // calls came and their order.
        NNGLink.setSdkLoadListener(object : NNGCallbackListener {
            override fun onSdkDidLoaded() { calls.add("loaded") }
            override fun onSdkDidUnloaded() { calls.add("unloaded") }
            override fun onCallInGameMenuCode(inGameMenuCode: String) { calls.add(inGameMenuCode) }
        })
        val dialog = home()
        // the single banner in the image view, the list group's three banners in the list
        val image = dialog.window!!.decorView.requireViewById<ImageView>(ErrorViewIds.BANNER_IMAGE)
        // A banner image's tag holds its image URL, which is how the tests find each banner.
        assertEquals("http://127.0.0.1/none/season.png", image.tag)
        assertTrue(dialog.isShowing)

        // the "Shop" banner (landing SCHEME) hands its in-game menu code to the game
        val list = dialog.list<RecyclerView>().first()
        // Scrolls to the third banner so the list lays out the shop row; list collects only views
        // that are shown.
        list.scrollToPosition(2)
        idle(20)
        dialog.list<ImageView>().first { it.tag == "http://127.0.0.1/none/shop.png" }.performClick()
        NNGLink.finishSdk()
        idle(20)
        // loaded on opening, then the shop banner's menu code, then unloaded after finishSdk.
        assertEquals(listOf("loaded", "SHOP_MAIN", "unloaded"), calls)
    }

    @Test
    fun aLoungeTheServerDoesNotKnowShowsItsErrorWithARetry() {
        NNGLink.initModule(activity, "no_lounge", "demo-client", "secret")
        NNGLink.startHome(activity)
        // The dialog is taken right after startHome; its content arrives later, so the wait polls
        // that same dialog.
        val dialog = ShadowDialog.getLatestDialog()
        // the server's error message (a 404 body) is shown, with a retry button
        await("the error") { dialog.shows("no lounge no_lounge") }
        assertTrue(dialog.list<View>().any { it.id == ErrorViewIds.error_retry })
    }

    @Test
    fun aBannerOpensABoardsFeedsAnotherBoardIsPickedAndAFeedOpens() {
        val dialog = home()
        // the "Events" banner lands on board 1
        dialog.list<ImageView>().first { it.tag == "http://127.0.0.1/none/events.png" }.performClick()
        // The wait ends only when all three titles are listed, that is after every page of board 1
        // has loaded.
        await("board 1's feeds, page by page") { titles(dialog) == listOf("Season opening", "Patch notes 1.2", "Maintenance on Friday") }
        assertEquals("Notice", dialog.window!!.decorView.requireViewById<TextView>(resource.R.id.header_title).text.toString())

        // the board picker: tap the title, pick "Free talk"
        dialog.window!!.decorView.requireViewById<View>(resource.R.id.header_title_button).performClick()
        // The board picker opens as a new dialog on top, so it is the latest one.
        val picker = ShadowDialog.getLatestDialog()
        picker.list<TextView>().first { it.text.toString() == "Free talk" }.performClick()
        await("board 2's feeds") { titles(dialog) == listOf("Best team for the new raid?", "Looking for a guild") }

        // a tap on a feed opens its page over the list
        tap(dialog, "Looking for a guild")
        // the page opens on the lounge home, which then shows the feed once it has loaded
        await("the lounge page") { dialog.list<WebView>().any { shadowOf(it).lastLoadedUrl?.endsWith("/sdk_lounge/demo_lounge") == true } }
        val page = dialog.list<WebView>().last()
        // the web engine's part: the page has loaded
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        // onPageFinished makes the lounge load a javascript: call to onLoadDetail with the detail
        // URL of feed 202. Its first argument here is the text null, while after sign-in in the
        // members test it starts with Bearer.
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.contains("onLoadDetail(\"null\",\"http://${ApiConfig.hostOverride}/sdk_lounge/demo_lounge/board/detail/202\")"))

        // the page's video input: the player picks a video in the chooser the lounge started, and the page gets it
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        var received: Array<Uri>? = null
        shadowOf(page).webChromeClient.onShowFileChooser(page, { received = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("video/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("video/*")
        })
        val video = Uri.parse("content://media/external/video/media/5")
        // The chooser's result goes back through the activity, which passes the video Uri to the
        // page's callback. Only data is set here, with no clip data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(video))
        assertEquals(listOf(video), received?.toList())
    }

    @Test
    fun aMembersFeedBannerAsksForSignInThenForJoining() {
        val list = home()
        // the "Patch notes" banner lands on feed 102, which only members may read
        list.list<ImageView>().first { it.tag == "http://127.0.0.1/none/patch.png" }.performClick()

        // the feed is for members: sign in first ...
        await("the sign-in question") { ShadowDialog.getLatestDialog().shows("로그인 후 이용할 수 있습니다.") }
        // The positive button answers the sign-in question, and the join question is expected
        // next.
        ShadowDialog.getLatestDialog().window!!.decorView.requireViewById<View>(ErrorViewIds.buttonDefaultPositive).performClick()
        // ... then join the lounge
        await("the join question") { ShadowDialog.getLatestDialog().shows("가입하시겠습니까?") }
        // The signed-in user reads NONE before joining and must read JOIN after the join question
        // is accepted.
        assertEquals("NONE", AppState.currentUser!!.joinStatus)
        ShadowDialog.getLatestDialog().window!!.decorView.requireViewById<View>(ErrorViewIds.buttonDefaultPositive).performClick()

        await("the feed's page") { list.list<WebView>().isNotEmpty() }
        assertEquals("JOIN", AppState.currentUser!!.joinStatus)
        val page = list.list<WebView>().last()
        // the web engine's part: the page has loaded
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.contains("onLoadDetail(\"Bearer "))
        // The javascript call must end with the detail URL of feed 102 and close the statement.
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.endsWith("/board/detail/102\");"))
    }

    /** Opens the lounge home and waits for its banners. */
    private fun home(): Dialog {
        NNGLink.startHome(activity)
        val dialog = ShadowDialog.getLatestDialog()
        // Three items in a shown RecyclerView show that the list group's banners have loaded.
        await("the banners") { dialog.list<RecyclerView>().any { (it.adapter?.itemCount ?: 0) == 3 } }
        return dialog
    }

    /**
     * Finds the row by its title text, then climbs its parents to the first view that has a click
     * listener and clicks that view.
     */
    private fun tap(dialog: Dialog, title: String) =
        dialog.list<TextView>().first { it.text.toString() == title }.let { row ->
            generateSequence(row as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        }

    /**
     * A dialog counts only while it is showing and one of its shown text views contains the text.
     */
    private fun Dialog.shows(text: String) = isShowing && list<TextView>().any { it.text.toString().contains(text) }

    private fun titles(dialog: Dialog) =
        dialog.list<TextView>().filter { it.id == ErrorViewIds.nng_title_text }.map { it.text.toString() }

    private inline fun <reified T : View> Dialog.list(): List<T> = list(T::class.java)

    private fun <T : View> Dialog.list(type: Class<T>): List<T> {
        val found = ArrayList<T>()
        fun walk(v: View) {
            // isShown leaves out views that are hidden themselves or have a hidden parent.
            if (type.isInstance(v) && v.isShown) found.add(type.cast(v))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        window?.decorView?.let { walk(it) }
        return found
    }

    /**
     * Checks the condition first and then fails once 10 seconds have passed, idling 20 ms between
     * checks.
     */
    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            idle(20)
        }
    }

    /**
     * Advances the looper's clock so delayed tasks posted to it run, and sleeps the same real time
     * so work on other threads can progress.
     */
    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
        Thread.sleep(ms)
    }
}
