package example

import android.app.Activity
import org.robolectric.Shadows.shadowOf

/**
 * The device's part for the Unity web run: what the game's activity started outside the SDK's own
 * screens (the browser that openWebBrowser asks for), taken off the started list the web steps
 * look in for a web view activity.
 */
class UnitywebSteps : ExampleSteps {
    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "browser" to { game, _, out ->
            val intent = shadowOf(game).nextStartedActivityForResult?.intent
            // Taking the intent off the list means the web steps' next look at started activities
            // won't find the browser.
            out(if (intent == null) "nothing started" else "${intent.action} ${intent.dataString}")
        },
    )
}
