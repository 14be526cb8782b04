/*
 * Converts push data between the push client's types and the imported base and event data classes.
 * PushAction and PushMessage are built by filling a JSONObject and passing its text to their
 * from() parsers. Token info and agreements are mapped field by field through constructors.
 * Notification options change how they refer to resources: one side holds integer resource ids and
 * the other holds resource names, bridged by getResourceName and resolveResourceId.
 */
package push2

import android.content.Context

import app.util.Utility

import com.cynovio.android.push.message.CynoVioPushMessage
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAgreement
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.event.data.PushAction
import com.pridalio.android.gamebase.event.data.PushMessage

import notification.PushNotificationManager
import notification.NotificationOptions

import push.NotificationAgreement
import push.PushUser

import org.json.JSONObject

import java.util.HashMap

internal fun NotificationOptions.toGamebaseNotificationOptions(
    context: Context
): GamebaseNotificationOptions {
    val builder = GamebaseNotificationOptions.newBuilder()
        .enableForeground(isForegroundEnabled())
        .enableBadge(isBadgeEnabled())
        .setPriority(getPriority())

    getResourceName(getSmallIcon(), context)?.let {
        builder.setSmallIconName(it)
    }

    // The sound resource id is stored as the URI path
    val soundUri = getSound()
    // Example: a path "/123" becomes "123" and is looked up as resource id 123. Every slash is
    // removed, not just the leading one, and a non-numeric path makes parseInt throw
    // NumberFormatException.
    soundUri?.getPath()?.replace("/", "")?.let {
        getResourceName(Integer.parseInt(it), context)?.let {
            builder.setSoundFileName(it)
        }
    }

    return builder.build()
}

internal fun com.cynovio.android.push.listener.PushAction.toGamebasePushAction(): PushAction {

    val jsonRoot = JSONObject()

    jsonRoot.put("actionType", actionType.toString())

    // The converted message is parsed back into a JSONObject so it nests as an object; a null
    // conversion leaves the key out.
    message.toGamebasePushMessage()?.let {
        jsonRoot.put("message", JSONObject(it.toString()))
    }

    userText?.let {
        jsonRoot.put("userText", it)
    }
    return PushAction.from(jsonRoot.toString())
}

internal fun CynoVioPushMessage.toGamebasePushMessage(
    extraField: Map<String, Any> = HashMap()
): PushMessage? {

    // On a key present in both maps, extraField's value wins, e.g. extras {a=1} plus {a=2} gives
    // {a=2}.
    val extras = this.extras + extraField

    val jsonRoot = JSONObject()

    // org.json's put with a null value removes the key, so a null id, title or body is absent from
    // the JSON.
    jsonRoot.put("id", messageId)
    jsonRoot.put("title", title)
    jsonRoot.put("body", body)
    // extras is stored as a JSON string, not as a nested object.
    jsonRoot.put("extras", JsonUtil.toJSONString(extras))

    return PushMessage.from(jsonRoot.toString())
}

internal fun PushUser.toGamebasePushTokenInfo(): GamebasePushTokenInfo {
    // Arguments are positional, so their order must match the constructor's parameter order.
    return GamebasePushTokenInfo(
        pushType,
        token,
        userId,
        country,
        timezoneId,
        activatedDate.toString(),
        language,
        agreement.toGamebasePushAgreement()
    )
}

internal fun NotificationAgreement.toGamebasePushAgreement(): GamebasePushAgreement {
    return GamebasePushAgreement(
        isNotificationAllowed,
        isAdvertisementAllowed,
        isNightAdvertisementAllowed
    )
}


internal fun GamebaseNotificationOptions.toCynoVioOptions(
    context: Context
) : NotificationOptions {

    // Starts from the stored options, or from defaults when none exist, so settings not mapped
    // here keep their current values.
    val options = PushNotificationManager.getOptions(context) ?: NotificationOptions.newDefaultOptions()

    val builder = options.toBuilder()
        .enableForeground(this.isForegroundEnabled)
        .enableBadge(this.isBadgeEnabled)
        .setPriority(this.priority)

    // Icon and sound change only when the name is non-empty and resolves to a nonzero id;
    // otherwise the stored value stays.
    this.smallIconName?.let {
        if (it.isNotEmpty()) {
            val iconResId: Int = resolveResourceId(this.smallIconName, context, "drawable")
            if (0 != iconResId) {
                builder.setSmallIcon(iconResId)
            }
        }
    }

    this.soundFileName?.let {
        if (it.isNotEmpty()) {
            val soundResId: Int = resolveResourceId(this.soundFileName, context, "raw")
            if (0 != soundResId) {
                builder.setSound(context, soundResId)
            }
        }
    }

    return builder.build()
}

private fun getResourceName(id: Int, context: Context): String? {
    return Utility.getResourceName(context, id)
}

/**
 * Returns 0 when the lookup fails for any reason, including a null fileName, whose !! throws
 * inside the try.
 */
private fun resolveResourceId(
    fileName: String?,
    context: Context,
    resourceType: String
): Int {
    return try {
        Utility.getResourceId(
            context,
            fileName!!,
            resourceType
        )
    } catch (e: Exception) {
        0
    }
}
