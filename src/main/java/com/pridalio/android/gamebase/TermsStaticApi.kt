/*
 * Static entry points for the terms operations: query, show, update, and a pending-terms flag. The
 * three call methods first check GamebaseCore.isInitialized(). If that returns false, they log a
 * warning, report an error with code 1 through the callback, and return. Otherwise they cache a
 * non-null activity on GamebaseCore and forward to TermsApi together with the object from
 * getTerms(). Nothing is stored here; all shared state lives in the GamebaseCore singleton.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import app.web2.TermsApi
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.GamebaseCore.NeedInitialized
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration

class TermsStaticApi {
    companion object TermsStaticWrapper {
        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        fun queryTerms(activity: Activity?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
            // The initialization check runs before setActivity, so a call made before
            // initialization leaves the cached activity unchanged.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(
                    "GamebaseCoreTermsStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first."
                )
                // The data argument is null and only the error is passed. With a null callback,
                // the failure shows up only in the log.
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper",
                        1, "Gamebase is not initialized. Please initialize Gamebase first."
                    )
                )
                return
            }

            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }

            // The activity is not forwarded here; it matters only through what setActivity cached
            // on the core.
            TermsApi.queryTerms(GamebaseCore.getInstance().getTerms(), callback)
        }

        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        fun showTerms(activity: Activity?, configuration: GamebaseTermsConfiguration?, callback: GamebaseDataCallback<GamebaseDataContainer>?) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(
                    "GamebaseCoreTermsStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first."
                )
                // Same failure path as queryTerms: the data callback receives null data plus the
                // code 1 error.
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper",
                            1, "Gamebase is not initialized. Please initialize Gamebase first."
                        )
                )
                return
            }

            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }

            // Unlike queryTerms and updateTerms, this passes the activity itself on to TermsApi,
            // and it may be null if the caller gave none.
            TermsApi.showTerms(
                GamebaseCore.getInstance().getTerms(), activity, configuration, callback
            )
        }

        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        fun updateTerms(activity: Activity?, configuration: GamebaseUpdateTermsConfiguration?, callback: GamebaseCallback?) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(
                    "GamebaseCoreTermsStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first."
                )
                // GamebaseCallback takes only an error, so this path has no data argument.
                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper",
                        1, "Gamebase is not initialized. Please initialize Gamebase first."
                    )
                )
                return
            }

            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }

            // Only the terms object, configuration and callback are passed; the activity reaches
            // TermsApi only through the core cache.
            TermsApi.updateTerms(
                GamebaseCore.getInstance().getTerms(), configuration, callback
            )
        }

        /**
         * Has no initialization check and no activity step. Having only a getter, it calls
         * hasPendingTerms with getTerms() again on every read, so no value is cached here.
         */
        @JvmStatic
        val hasPendingTerms: Boolean
            get() = TermsApi.hasPendingTerms(GamebaseCore.getInstance().getTerms())
    }
}
