package example

import android.app.Activity
import android.app.AlertDialog
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.gateway.GatewayStandIn

/**
 * The gateway's jobs on the facade: the game's event handler (server pushes, observers, logout),
 * game user data and level ups (the presence API), and what the stand-in gateway was sent or
 * pushes (presence: what it holds for the logged-in user; kickout TYPE: a kick-out push; ban: the
 * operator bans the logged-in user, whose next heartbeat gets the banned code), and the user's tap on
 * the alert the SDK started (tapAlert).
 */
class SocketSteps : ExampleSteps {
    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "addEventHandler" to { _, _, out ->
            Gamebase.addEventHandler { message -> out("event ${message.category} ${message.data}") }
            out("added")
        },
        "setGameUserData" to { _, args, out ->
            val data = GameUserData(args.getOrElse(0) { "0" }.toInt()).apply {
                channelId = args.getOrNull(1)
                characterId = args.getOrNull(2)
                classId = args.getOrNull(3)
            }
            Gamebase.Analytics.setGameUserData(data)
            out("sent ${data.toMap()}")
        },
        "traceLevelUp" to { _, args, out ->
            val data = LevelUpData(args.getOrElse(0) { "0" }.toInt(), System.currentTimeMillis())
            Gamebase.Analytics.traceLevelUp(data)
            out("sent level ${data.userLevel}")
        },
        "presence" to { _, _, out ->
            val userId = Gamebase.getUserID()
            out("user $userId: ${if (userId == null) "{}" else GatewayStandIn.running?.presence(userId)}")
        },
        "kickout" to { _, args, out ->
            out("pushed to ${GatewayStandIn.running?.kickout(args.getOrElse(0) { "appKickout" })} socket(s)")
        },
        "ban" to { _, _, out ->
            val userId = Gamebase.getUserID()
            if (userId == null) out("no user is logged in") else out("banned $userId: ${GatewayStandIn.running?.ban(userId)}")
        },
        // The user's part: the alert the SDK started (kick-out, ban) is shown and its button tapped.
        "tapAlert" to { _, _, out ->
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (intent == null) {
                out("no alert")
            } else {
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
                out("alert '${intent.getStringExtra("alertTitle")}': ${intent.getStringExtra("alertMessage")}")
                // The positive button of the most recently shown alert dialog is tapped.
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                // After the tap, the alert activity is paused, stopped and destroyed, as leaving
                // it would.
                controller.pause().stop().destroy()
            }
        },
    )
}
