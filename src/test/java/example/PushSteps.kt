package example

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Parcelable
import android.app.Service
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The device's part for the push part: `pushMessage {data}` delivers an FCM message (its data payload as the
 * intent's extras, "from" the sender) to the receiving service that the manifest declares for
 * com.google.firebase.MESSAGING_EVENT, then prints what NotificationManager shows (title, text, buttons).
 * `tapButton NAME` taps that button of the last notification shown (the system sends the button's PendingIntent).
 * `gameReceiver` plays a game that declares its own receiver for com.pridalio.android.push.MESSAGE_EVENT (a
 * manifest entry of the game's): the SDK then broadcasts the message to it instead of showing a notification.
 */
class PushSteps : ExampleSteps {
    /**
     * This holds the last notification shown by the latest pushMessage; tapButton acts on it and
     * keeps it across calls.
     */
    private var shown: Notification? = null

    /** The game's receiver: prints the message the SDK broadcasts to it. */
    class GameMessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getParcelableExtra<Parcelable>("com.cynovio.push.message")
            println("< game receiver: ${message?.javaClass?.simpleName} ${(message as? com.cynovio.android.push.message.CynoVioPushMessage)?.title}" +
                " from ${intent.getStringExtra("com.cynovio.push.sender")}")
        }
    }

    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "pushMessage" to { activity, args, out ->
            val app = activity.application
            val data = JSONObject(args.joinToString(" "))
            // setPackage limits the lookup and delivery to this app's services.
            val delivery = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
            // Every payload value goes in as a String extra; getString turns JSON numbers and
            // booleans into text.
            data.keys().forEach { delivery.putExtra(it, data.getString(it)) }
            // Only the first service that matches receives the message.
            val service = app.packageManager.queryIntentServices(delivery, 0).firstOrNull()?.serviceInfo
            if (service == null) out("no service receives com.google.firebase.MESSAGING_EVENT") else {
                val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The count before delivery is kept so only notifications added by this message
                // are printed.
                val before = shadowOf(manager).allNotifications.size
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(service.name) as Class<Service>, delivery).create().startCommand(0, 1)
                out("delivered to ${service.name.substringAfterLast('.')}")
                shadowOf(manager).allNotifications.drop(before).forEach { n ->
                    shown = n
                    out("notification \"${n.extras.getCharSequence(Notification.EXTRA_TITLE)}\" \"${n.extras.getCharSequence(Notification.EXTRA_TEXT)}\"" +
                        " buttons ${n.actions?.map { it.title } ?: emptyList<CharSequence>()}")
                }
                if (shadowOf(manager).allNotifications.size == before) out("no notification")
            }
        },
        "tapButton" to { _, args, out ->
            val action = shown?.actions?.firstOrNull { it.title.toString() == args.joinToString(" ") }
            if (action == null) out("no button '${args.joinToString(" ")}'") else { action.actionIntent.send(); out("tapped ${action.title}") }
        },
        "gameReceiver" to { activity, _, out ->
            val app = activity.application
            val component = ComponentName(app.packageName, GameMessageReceiver::class.java.name)
            val pm = shadowOf(app.packageManager)
            // The receiver is declared through the package manager so the SDK's lookup for
            // MESSAGE_EVENT finds it.
            pm.addOrUpdateReceiver(ActivityInfo().apply { name = component.className; packageName = app.packageName })
            pm.addIntentFilterForReceiver(component, IntentFilter("com.pridalio.android.push.MESSAGE_EVENT"))
            // Declaring the receiver alone delivers nothing here, so it is also registered to
            // receive the broadcast.
            app.registerReceiver(GameMessageReceiver(), IntentFilter("com.pridalio.android.push.MESSAGE_EVENT"))
            out("the game receives com.pridalio.android.push.MESSAGE_EVENT")
        },
    )
}
