/*
 * Checks at runtime that the string resources needed for FCM push are defined, and reports this
 * module's version. The resource names come from a comma-separated manifest meta-data value. The
 * check stops at the first undefined name and returns a 5999 error; otherwise it returns null.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.util.readMetaDataPair
import app.util.Utility

@Keep
object PushFcm : Pushable {
    private const val TAG = "com.pridalio.android.gamebase.push.fcm.PushFcm"

    override fun validate(context: Context): GamebaseException? {
        return try {
            // When the meta-data's first element is null, the safe-call chain skips the loop and
            // null is returned.
            val metaDataPair = readMetaDataPair<String>(
                context,
                "com.gamebase.sdk.push.firebase.resources_validate", null
            )

            // Every listed string resource must be defined; the first missing one is reported.
            metaDataPair.first?.split(",")?.forEach {
                if (!Utility.isValidResourceId(Utility.getResourceId(context, it, "string"))) {
                    return GamebaseError.newErrorWithAppendMessage(
                        TAG,
                        5999,
                        "While using the Push-FCM module, the '${it}' value is not defined."
                    )
                }
            }
            return null
        } catch (e: Exception) {
            // Any exception while reading meta-data or resolving a resource becomes a 5999 error
            // rather than propagating.
            GamebaseException(TAG, 5999, e)
        }
    }

    override fun getAdapterVersion(): String {
        return "2.65.0"
    }
}
