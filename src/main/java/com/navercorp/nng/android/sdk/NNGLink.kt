package com.navercorp.nng.android.sdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.auth.dialog.AppState
import app.auth.dialog.ConditionalPermissionRequest
import app.jackpot.JackpotRuntime
import app.screenshot.ScreenshotDetector
import app.util2.DisplayInfo
import com.navercorp.navergamesdk.nidadapter.b_2
import game.sdk.core.base.impl.jackpot.JackpotLogSender
import game.sdk.core.base.impl.session.NidLoginChecker
import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.session.type.ServiceType
import repository.ApiRepository

/**
 * The community SDK's facade: the game initializes it with its client settings, then opens the
 * lounge over its activity.
 */
object NNGLink {

    /** Sets up the SDK state; the lounge can open only after this. */
    @JvmStatic
    fun initModule(context: Context, loungeId: String, clientId: String, clientSecret: String) {
        // Only the application context is kept, so this static state does not hold the caller's
        // activity.
        SdkState.context = context.applicationContext
        // The lounge id fills several ServiceInfo fields and the path; lounge "abc" gives
        // "lounges/abc".
        SdkState.store.register(
            ServiceType.NNG,
            ApiRepository.ServiceInfo(loungeId, loungeId, clientId, clientSecret, loungeId, "lounges/$loungeId")
        )
        SdkState.status.initialized = true
        JackpotRuntime.jackpotLogSender = JackpotLogSender(context.applicationContext)
        DisplayInfo.instance = DisplayInfo(context.applicationContext)
        // Bound to the main looper, so later UI work posted through it runs on the main thread
        // whichever thread called this.
        AppState.uiHandler = Handler(Looper.getMainLooper())
        AppState.enabled = true
        AppState.initialized = true
        b_2.a.setLoginAdapter(NidLoginChecker())
        if (b_2.a.b(context)) {
            b_2.a.e { }
        }
    }

    @JvmStatic
    fun setSdkLoadListener(listener: NNGCallbackListener?) {
        // Passing null clears the listener.
        AppState.callbackListener = listener
    }

    /**
     * Opens the lounge home (its banners) over the activity, replacing any open pages; from then
     * on a screenshot taken in the game offers to be posted.
     */
    @JvmStatic
    fun startHome(activity: Activity) {
        // Kept so later lounge UI has an activity to show over.
        AppState.currentActivity = activity
        // Each call creates and registers a new detector for this activity.
        ScreenshotDetector(activity).registerScreenshotObserver()
        AppState.RestrictionChecker.runOnMain(ConditionalPermissionRequest(true, activity))
    }

    /** Closes the lounge. */
    @JvmStatic
    fun finishSdk() {
        // Dismissal runs on the main thread; if no fragment is open, nothing happens.
        AppState.RestrictionChecker.runOnMain {
            AppState.currentFragment?.dismiss()
        }
    }
}
