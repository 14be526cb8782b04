/*
 * Each call first checks that the terms module object exists, plus an activity or configuration
 * where needed, then forwards to the module. A failed check goes to the callback as an error
 * instead, and the module is not called. With a null callback, that error is simply dropped.
 */
package app.web2

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.terms.GamebaseTerms
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration

/**
 * The bridge from TermsStaticApi to the terms module: it checks what the module can't do without
 * (the module itself, an activity to show on, a configuration to send) and hands the call on.
 */
internal object TermsApi {
    /**
     * Domain string attached to every error this object builds.
     */
    private const val DOMAIN = "com.pridalio.android.gamebase.terms.TermsApi"

    @JvmStatic
    fun queryTerms(terms: GamebaseTerms?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        // A null module is reported through notInitialized as code 1, with a null result.
        if (terms == null) {
            callback?.onCallback(null, notInitialized("queryTerms"))
            return
        }
        terms.queryTerms(callback)
    }

    @JvmStatic
    fun showTerms(terms: GamebaseTerms?, activity: Activity?, configuration: GamebaseTermsConfiguration?,
                  callback: GamebaseDataCallback<GamebaseDataContainer>?) {
        if (terms == null) {
            callback?.onCallback(null, notInitialized("showTermsView"))
            return
        }
        if (activity == null) {
            // Code 3 marks a missing required argument, the same code updateTerms uses for a null
            // configuration.
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "showTermsView() : activity should not be null!"))
            return
        }
        // Unlike updateTerms, a null configuration is not checked here and reaches the module as
        // is.
        terms.showTermsView(activity, configuration, callback)
    }

    @JvmStatic
    fun updateTerms(terms: GamebaseTerms?, configuration: GamebaseUpdateTermsConfiguration?, callback: GamebaseCallback?) {
        if (terms == null) {
            callback?.onCallback(notInitialized("updateTerms"))
            return
        }
        if (configuration == null) {
            callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "updateTerms() : configuration should not be null!"))
            return
        }
        // The module takes the sequence, version and contents as separate arguments.
        terms.updateTerms(configuration.termsSeq, configuration.termsVersion, configuration.contents, callback)
    }

    /** True while the terms view is open. */
    @JvmStatic
    fun hasPendingTerms(terms: GamebaseTerms?): Boolean = terms?.isTermsViewShown ?: false

    /**
     * Builds the code-1 error whose message names the API, e.g. "queryTerms() : Gamebase is not
     * initialized."
     */
    private fun notInitialized(api: String) =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "$api() : Gamebase is not initialized.")
}
