/*
 * Uses a ContentProvider's onCreate, which Android runs at app process start, to wire the push SDK
 * into Gamebase events and restore saved notification options. Received messages, notification
 * clicks and action clicks are each converted to JSON and sent to all Gamebase event handlers
 * under their own event name. The provider exposes no data.
 */
package com.pridalio.android.gamebase.push

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

import push.PushManager

import push2.toCynoVioOptions
import push2.toGamebasePushAction
import push2.toGamebasePushMessage

import pushsdk.PushSdkAdapter

@Keep
class GamebasePushInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // The isForeground flag reaches the converter as a one-entry map alongside the message.
        PushManager.setReceiveMessageListener { message, isForeground ->
            val map: Map<String, Any> = HashMap<String, Any>() + ("isForeground" to isForeground)

            // A null conversion result still sends the event, with a null JSON payload.
            GamebaseEventHandlerManager.notifyAllHandlers(
                GamebaseEventMessage(
                    "pushReceivedMessage", message.toGamebasePushMessage(map)?.toJsonString()
                )
            )
        }
        PushSdkAdapter.setOnClickListener { pushMessage ->
            GamebaseEventHandlerManager.notifyAllHandlers(
                GamebaseEventMessage(
                    "pushClickMessage", pushMessage.toGamebasePushMessage()?.toJsonString()
                )
            )
        }
        PushSdkAdapter.setOnActionListener { pushAction ->
            GamebaseEventHandlerManager.notifyAllHandlers(
                GamebaseEventMessage(
                    "pushClickAction", pushAction.toGamebasePushAction()?.toJsonString()
                )
            )
        }

        // Options saved in preferences are re-applied on each process start.
        setNotificationOptions()

        return false
    }

    /**
     * Every data operation is a stub returning null or zero.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    private fun setNotificationOptions() {
        // Without a context or a non-empty saved options string, the SDK's options are left
        // unchanged.
        val context = context ?: return

        val savedOptions: String? = PreferencesUtil.PreferencesHelper.getString(
            "gamebase.push.notification.options",
            null
        )
        if (savedOptions.isNullOrEmpty()) return

        // The stored string is parsed back into options and converted with the context before
        // being handed to the push SDK.
        val currentOptions: GamebaseNotificationOptions = GamebaseNotificationOptions.from(savedOptions)

        PushSdkAdapter.setNotificationOptions(context, currentOptions.toCynoVioOptions(context))
    }
}
