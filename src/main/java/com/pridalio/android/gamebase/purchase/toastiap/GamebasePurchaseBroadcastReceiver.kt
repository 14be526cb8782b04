/*
 * Android broadcast receiver that logs each received broadcast and forwards its context and intent
 * to GamebaseToastIap.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap

@Keep
class GamebasePurchaseBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.v("GamebasePurchaseBroadcastReceiver", "GamebasePurchaseBroadcastReceiver.onReceive()")
        // Both arguments may be null and are passed on unchanged, without any filtering here.
        GamebaseToastIap.Companion.onReceivedBroadcast(context, intent)
    }
}
