/*
 * Customizes the member web-view login screen through two overrides: the close button uses the
 * close_button drawable, and createWebHelper returns a new LoadingViewFactory on each call.
 */
package com.pridalio.android.gamebase.auth.appleid.activity

import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import loading.LoadingViewFactory
import resources.R

class AppleIdWebLoginActivity : MemberWebViewLoginActivity() {

    override fun getCloseButtonIcon(): Int {
        return R.drawable.close_button
    }

    override fun createWebHelper(): LoadingViewFactory {
        return LoadingViewFactory()
    }
}
