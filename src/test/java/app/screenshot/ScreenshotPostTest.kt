/*
 * A Robolectric test of the screenshot offer. It sets up the Photos content provider, storage read
 * permission, the CommunityApiStandIn server and an initialized module, and calls
 * NNGLink.startHome. It then saves raid.png and notifies the content resolver of its URI. After
 * the main looper idles, it expects ScreenshotDetector.dialog to be set, clicks its
 * nng_write_image view, and searches the decor views of all showing dialogs for a WritingFragment.
 */
package app.screenshot

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.ui.writing.WritingFragment
import app.config.ApiConfig
import app.config.Protocol
import com.navercorp.navergamesdk.nidadapter.b_2
import com.navercorp.nng.android.sdk.NNGLink
import example.PostingSteps.Photos
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.community.CommunityApiStandIn
import java.io.File

/**
 * Once the lounge was opened over the game (NNGLink.startHome registers the screenshot observer),
 * a screenshot saved in the Screenshots folder offers to be posted, and its write opens the writing page.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenshotPostTest {

    @Test
    fun aScreenshotInTheScreenshotsFolderOffersToBePosted() {
        val app = RuntimeEnvironment.getApplication()
        ScreenshotDetector.observer = null // registered on an earlier test's application
        Robolectric.setupContentProvider(Photos::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val standIn = CommunityApiStandIn(File("stubs/server/standin/community/community-data.json").reader())
        ApiConfig.hostOverride = standIn.start()
        ApiConfig.protocol = Protocol.HTTP
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        NNGLink.initModule(activity, "demo_lounge", "demo-client", "secret")
        b_2.a.c(activity) {}
        NNGLink.startHome(activity)

        val shot = Photos.save(app, "raid.png", Photos.png)
        // Notifies observers of the saved URI, so the registered observer runs when the main
        // looper is idled next.
        app.contentResolver.notifyChange(shot, null)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ScreenshotDetector.dialog
        assertNotNull("the screenshot dialog is shown", dialog)
        dialog!!.findViewById<View>(res.R.id.nng_write_image)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pages = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        assertTrue("its write opens the writing page in the lounge", pages.any { find(it) })
        standIn.stop()
        // Restores the host from the nng.api.host system property; this restore runs only when
        // every assertion above passed.
        ApiConfig.hostOverride = System.getProperty("nng.api.host")
    }

    /**
     * Depth-first search of the view tree, true when the view itself or any descendant is a
     * WritingFragment.
     */
    private fun find(view: View): Boolean =
        view is WritingFragment || view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) }
}
