package webview

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import app.feed.ui.NngWebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import webplugin.UrlPlugin

/**
 * A lounge page's links with app schemes leave the web view for the app that handles them: the
 * messaging app (with the message text), or the app an intent: link names.
 */
@RunWith(RobolectricTestRunner::class)
class UrlLauncherTest {

    @Test
    fun schemeLinksStartTheirApps() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val client = NngWebViewClient(object : UrlPlugin.PluginHost {
            override fun getParentActivity(): Activity = activity
        })
        val page = WebView(activity)
        // The shadow application records started activities; nextStartedActivity returns them in
        // start order.
        val started = shadowOf(activity.application)

        // True means the web view does not load the link. The body query becomes the sms_body
        // extra, decoded ("%20" to a space), and is removed from the data.
        assertTrue(client.shouldOverrideUrlLoading(page, "sms:01012345678?body=see%20you"))
        started.nextStartedActivity.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("sms:01012345678", it.dataString)
            assertEquals("see you", it.getStringExtra("sms_body"))
        }

        assertTrue(client.shouldOverrideUrlLoading(page, "intent://open#Intent;scheme=demogame;package=com.example.demogame;end"))
        started.nextStartedActivity.let {
            assertEquals("com.example.demogame", it.`package`)
            assertEquals("demogame://open", it.dataString)
        }
    }
}
