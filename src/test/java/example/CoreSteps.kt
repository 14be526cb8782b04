package example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The core facade calls: initialize (appId, client version, store; against the stand-in gateway),
 * the launching answer and status, the SDK values and debug mode; the player's part once the SDK started an activity
 * for a result (`closeStarted`: the maintenance page closed, or back from the store or a notice page).
 */
class CoreSteps : ExampleSteps {
    /**
     * Each key is the step name used in the input file; the handler gets the host activity, the
     * rest of the line split on spaces, and the output sink.
     */
    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "initialize" to { activity, args, out ->
            val configuration = GamebaseConfiguration.newBuilder(args.getOrElse(0) { "" }, args.getOrElse(1) { "" },
                args.getOrElse(2) { "GG" }).setServerUrl(System.getProperty("example.gateway.url")).build()
            // A non-null exception means initialization failed; otherwise the launching status is
            // printed.
            Gamebase.initialize(activity, configuration) { info, e ->
                out(if (e != null) "error ${e.code} ${e.message}" else "status ${info.status.code} ${info.status.message}")
            }
        },
        // The page the SDK started (one of this app's activities) is closed with its close button; the store or browser it
        // opened (outside this app) is left with back. The game's activity forwards the request code and result.
        "closeStarted" to { activity, _, out ->
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric removes the intent it returns, so each closeStarted handles one started
            // activity, and a second call gets the next one or null.
            val started = shadowOf(activity).nextStartedActivityForResult
            if (started == null) out("nothing was started for a result") else {
                // A null component means an implicit intent (the store or a browser) that no
                // activity of this app handles. It ends as RESULT_CANCELED, as a back press would.
                val resultCode = started.intent.component?.let { component ->
                    @Suppress("UNCHECKED_CAST")
                    val page = Robolectric.buildActivity(Class.forName(component.className) as Class<Activity>, started.intent).setup().get()
                    out("page ${page.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadedUrl }} closed")
                    // Pages without a close button are left with back instead.
                    page.findViewById<View>(R.id.close_button)?.performClick() ?: page.onBackPressed()
                    shadowOf(page).resultCode
                } ?: Activity.RESULT_CANCELED.also { out("${started.intent.data} opened, back") }
                out("onActivityResult(${started.requestCode}, $resultCode)")
                // No result Intent is passed, only the request code and the result code.
                Gamebase.onActivityResult(started.requestCode, resultCode, null)
            }
        },
        "launchingInformations" to { _, _, out -> out(Gamebase.Launching.getLaunchingInformations()?.toJsonString().toString()) },
        "launchingStatus" to { _, _, out -> out(Gamebase.Launching.getLaunchingStatus().toString()) },
        "sdkValues" to { _, _, out ->
            out("version=${Gamebase.getSDKVersion()} userId=${Gamebase.getUserID()} accessToken=${Gamebase.getAccessToken()} " +
                "lastProvider=${Gamebase.getLastLoggedInProvider()} language=${Gamebase.getDisplayLanguageCode()} debug=${Gamebase.isDebugMode()}")
        },
        "debugMode" to { _, args, out ->
            Gamebase.setDebugMode(args.firstOrNull() == "on")
            out("debug=${Gamebase.isDebugMode()}")
        },
    )
}
