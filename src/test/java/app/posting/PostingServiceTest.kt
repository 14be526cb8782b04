/*
 * Robolectric tests that start NNGStepwiseTaskService with a BasePostingData holding one photo
 * from the Photos content provider, running against the CommunityApiStandIn server, and wait for
 * the first broadcast whose action begins with navergame.sdk.posting. The success test checks the
 * uploaded file name and the stored feed's title, photo URL and width 512, and that the
 * broadcast's postingData carries the feed ID. The failure test saves a text file and expects a
 * FAIL broadcast with the format message and no feed.
 */
package app.posting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.auth.dialog.AppState
import app.config.ApiConfig
import app.config.Protocol
import com.navercorp.navergamesdk.nidadapter.b_2
import example.PostingSteps.Photos
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.posting.model.BasePostingData
import standin.community.CommunityApiStandIn
import java.io.File

/**
 * A written post goes out in steps: its photo is uploaded (multipart field "file"), then the text
 * is written naming the uploaded photo; the end is broadcast as navergame.sdk.posting.<STATUS>.
 */
@RunWith(RobolectricTestRunner::class)
class PostingServiceTest {
    private val standIn = CommunityApiStandIn(File("stubs/server/standin/community/community-data.json").reader())
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ApiConfig.protocol = Protocol.HTTP
        ApiConfig.hostOverride = standIn.start()
        // Registers Photos under the "media" authority so the content URIs returned by Photos.save
        // resolve inside the service.
        Robolectric.setupContentProvider(Photos::class.java, "media")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        NNGLink.initModule(activity, "demo_lounge", "demo-client", "secret")
        AppState.currentActivity = activity
        b_2.a.c(activity) {}
    }

    @After
    fun tearDown() {
        standIn.stop()
        // Restores the host from the nng.api.host system property so later tests do not keep this
        // server's address.
        ApiConfig.hostOverride = System.getProperty("nng.api.host")
    }

    @Test
    fun aPostWithOnePhotoUploadsItAndEndsInSuccess() {
        val end = post(Photos.save(app, "shot.png", Photos.png))

        // The broadcast's "message" extra is the assertion's failure text, so an unexpected FAIL
        // shows its reason.
        assertEquals(end.getStringExtra("message"), "navergame.sdk.posting.SUCCESS", end.action)
        val photo = standIn.posting.photos.single()
        assertEquals("shot.png", photo.fileName)
        val feed = standIn.posting.feeds.single()
        assertEquals("Season start", feed.get("title").asString)
        assertEquals(photo.url, feed.getAsJsonArray("photos")[0].asJsonObject.get("url").asString)
        assertEquals(512, feed.getAsJsonArray("photos")[0].asJsonObject.get("width").asInt)
        val data = end.getParcelableExtra<BasePostingData>("postingData")!!
        assertEquals(feed.get("feedId").asLong, data.feedId)
    }

    @Test
    fun anUnsupportedPhotoEndsInTheFormatError() {
        val end = post(Photos.save(app, "notes.txt", "not an image".toByteArray()))

        assertEquals("navergame.sdk.posting.FAIL", end.action)
        assertEquals("지원하는 이미지 포멧이 아닙니다.", end.getStringExtra("message"))
        assertEquals(0, standIn.posting.feeds.size)
    }

    /** Starts the posting as the writing page does and waits for its end broadcast. */
    private fun post(photo: Uri): Intent {
        val data = BasePostingData(7, "Season start", "First clear of the new dungeon", listOf(photo))
        val intent = Intent(app, NNGStepwiseTaskService::class.java).putExtra("postingData", data)
        // startCommand passes flags 0 and start ID 1 to the service's onStartCommand.
        Robolectric.buildService(NNGStepwiseTaskService::class.java, intent).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // Returns the first sent broadcast with the posting prefix found after each idle;
            // otherwise it sleeps 20 ms and tries again until the 10-second deadline.
            shadowOf(app).broadcastIntents.firstOrNull { it.action?.startsWith("navergame.sdk.posting.") == true }?.let { return it }
            check(System.currentTimeMillis() < deadline) { "no posting broadcast" }
            Thread.sleep(20)
        }
    }
}
