package example

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration

/**
 * The core facade calls: initialize (appId, client version, store; against the stand-in gateway),
 * the launching answer and status, the SDK values and debug mode.
 */
class CoreSteps : ExampleSteps {
    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "initialize" to { activity, args, out ->
            val configuration = GamebaseConfiguration.newBuilder(args.getOrElse(0) { "" }, args.getOrElse(1) { "" },
                args.getOrElse(2) { "GG" }).setServerUrl(System.getProperty("example.gateway.url")).build()
            Gamebase.initialize(activity, configuration) { info, e ->
                out(if (e != null) "error ${e.code} ${e.message}" else "status ${info.status.code} ${info.status.message}")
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
