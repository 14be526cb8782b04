package example

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.navigation
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The auth facade calls: login (IdP name and the options to set true, or `credential idP token`), login
 * for the last provider, logout, withdraw, temporary withdrawal and its cancel, mapping (IdP name or credential, forcibly
 * with the ticket of the last "already mapped to other member" error or with a key, `last` for that
 * ticket's key; remove), and the transfer account (issue, query, renew, transfer with IdP login; the
 * last issued id and password are remembered for `transfer last`); a ban: initialize with the ban popup on, and the
 * player's part once a login shows the ban (`banCustomerCenter callbackName`); the Apple ID sign-in page
 * (`appleIdSignIn session`, or `cancel`).
 */
class AuthSteps : ExampleSteps {
    /**
     * This is set by any transfer callback that gets an account, and is used by `transfer last`.
     */
    private var lastTransfer: TransferAccountInfo? = null
    /**
     * This holds the ticket of the latest "already mapped to other member" error. It is used by
     * `addMappingForcibly ticket` and by a `last` key.
     */
    private var lastTicket: ForcingMappingTicket? = null

    /**
     * A ticket is parsed only for the mapped-to-other-member code. Other errors, or a missing
     * extra, print just the code and message.
     */
    private fun token(out: (String) -> Unit): (AuthToken?, GamebaseException?) -> Unit = { token, e ->
        // The game builds the forcing mapping ticket from the extras of an "already mapped to other member" error.
        val ticket = e?.takeIf { it.code == GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER }
            ?.getExtraString("forcingMappingTicket")?.let { ValueObject.fromJson(it, ForcingMappingTicket::class.java) }?.also { lastTicket = it }
        out(if (e != null) "error ${e.code} ${e.message}" + (ticket?.let { " (ticket: ${it.idPCode} of ${it.mappedUserId})" } ?: "") else
            "userId=${token?.userId} provider=${Gamebase.getLastLoggedInProvider()} mappings=${Gamebase.getAuthMappingList()}")
    }

    private fun done(out: (String) -> Unit): (GamebaseException?) -> Unit = { e ->
        out(if (e != null) "error ${e.code} ${e.message}" else "ok userId=${Gamebase.getUserID()}")
    }

    /**
     * The account is only replaced when info is non-null, so a failed call keeps the previous
     * account for `last`.
     */
    private fun transfer(out: (String) -> Unit): (TransferAccountInfo?, GamebaseException?) -> Unit = { info, e ->
        if (info != null) lastTransfer = info
        out(if (e != null) "error ${e.code} ${e.message}" else "accountId=${info?.accountId} password=${info?.accountPassword}")
    }

    /**
     * For example, `credential google abc` gives provider_name=google and access_token=abc. A
     * missing argument becomes an empty string.
     */
    private fun credential(args: List<String>) = mapOf<String, Any>("provider_name" to args.getOrElse(1) { "" }, "access_token" to args.getOrElse(2) { "" })

    override val steps: Map<String, (Activity, List<String>, (String) -> Unit) -> Unit> = mapOf(
        "login" to { activity, args, out ->
            if (args.firstOrNull() == "credential") Gamebase.loginWithCredentials(activity, credential(args), token(out))
            else Gamebase.login(activity, args.getOrElse(0) { "" }, args.drop(1).associateWith { true }, token(out))
        },
        // The game's part after a Google login started the sign-in screen: the screen's answer (the Play services
        // stand-in signs in as the given e-mail) goes to Gamebase.onActivityResult, as the game's activity forwards it.
        "googleSignIn" to { activity, args, out ->
            val email = args.getOrElse(0) { "player@example.test" }
            // nextStartedActivityForResult removes the recorded start, so a second call gets null.
            val started = org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult
            val answer = started?.let { standin.gms.GoogleSignInScreenStandIn.answer(it.intent, email) }
            if (started == null || answer == null) out("no sign-in screen was started")
            else Gamebase.onActivityResult(started.requestCode, Activity.RESULT_OK, answer).also { out("answered $email") }
        },
        // The player on the Apple ID sign-in page the login started: the sign-in service ends by loading the
        // page's svcUrl with a one-time session (`cancel`: the page is closed first); the page's result goes to
        // Gamebase.onActivityResult, as the game's activity forwards it.
        "appleIdSignIn" to { activity, args, out ->
            val started = shadowOf(activity).nextStartedActivityForResult
            // A started activity that is not the Apple ID page is consumed by the line above and
            // gets no answer.
            if (started?.intent?.component?.className != AppleIdWebLoginActivity::class.java.name) out("no sign-in page was started") else {
                // The page is built from the started intent, so it loads the sign-in URL that the
                // login chose.
                val page = Robolectric.buildActivity(AppleIdWebLoginActivity::class.java, started.intent).setup().get()
                val view = page.findViewById<WebView>(R.id.webview)!!
                val loaded = shadowOf(view).lastLoadedUrl
                if (args.firstOrNull() == "cancel") page.onBackPressed() else {
                    // Navigating to svcUrl with the session is how the sign-in service ends, and
                    // it finishes the page.
                    val svcUrl = android.net.Uri.parse(loaded).getQueryParameter("svcUrl")
                    shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, navigation("$svcUrl?session=${args.getOrElse(0) { "" }}"))
                }
                // This is printed before the result is forwarded, so it shows the page's own
                // outcome.
                out("page ${loaded?.substringBefore('?')} closed=${page.isFinishing} result=${shadowOf(page).resultCode}")
                Gamebase.onActivityResult(started.requestCode, shadowOf(page).resultCode, shadowOf(page).resultIntent)
            }
        },
        "initializeWithBanPopup" to { activity, args, out ->
            val configuration = GamebaseConfiguration.newBuilder(args.getOrElse(0) { "" }, args.getOrElse(1) { "" }, args.getOrElse(2) { "GG" })
                .setServerUrl(System.getProperty("example.gateway.url")).enablePopup(true).enableBanPopup(true).build()
            // The server URL comes from a system property set by the host running the steps.
            Gamebase.initialize(activity, configuration) { info, e -> out(if (e != null) "error ${e.code} ${e.message}" else "status ${info.status.code}") }
        },
        // The ban dialog's Customer Center button; the page the SDK opens asks for the ban (gamebase://getBanInfo?callback=NAME)
        // and is closed; its result goes to Gamebase.onActivityResult, as the game's activity forwards it.
        "banCustomerCenter" to { activity, args, out ->
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
            dialog?.getButton(DialogInterface.BUTTON_NEUTRAL)?.performClick()
            // The looper runs again so the activity start caused by the click is recorded.
            shadowOf(Looper.getMainLooper()).idle()
            // The start is only taken when a dialog was there, so an unrelated start is left for
            // other steps.
            val started = dialog?.let { shadowOf(activity).nextStartedActivityForResult }
            if (started == null) out("no ban dialog with a customer center") else {
                out("dialog \"${shadowOf(dialog).title}\": \"${shadowOf(dialog).message}\"")
                val page = Robolectric.buildActivity(WebViewActivity::class.java, started.intent).setup().get()
                val view = page.findViewById<WebView>(R.id.webview)!!
                // The callback name defaults to f. The page is expected to answer through
                // JavaScript, which is printed below.
                val handled = shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, navigation("gamebase://getBanInfo?callback=${args.getOrElse(0) { "f" }}"))
                out("page ${shadowOf(view).lastLoadedUrl} handled=$handled ${shadowOf(view).lastEvaluatedJavascript}")
                page.findViewById<View>(R.id.close_button)!!.performClick()
                // No result data is forwarded, only the page's result code.
                Gamebase.onActivityResult(started.requestCode, shadowOf(page).resultCode, null)
            }
        },
        "loginForLastLoggedInProvider" to { activity, _, out -> Gamebase.loginForLastLoggedInProvider(activity, token(out)) },
        "logout" to { activity, _, out -> Gamebase.logout(activity, done(out)) },
        "withdraw" to { activity, _, out -> Gamebase.withdraw(activity, done(out)) },
        "temporaryWithdrawal" to { activity, _, out ->
            Gamebase.requestTemporaryWithdrawal(activity) { info, e ->
                out(if (e != null) "error ${e.code} ${e.message}" else "gracePeriodDate=${info?.gracePeriodDate}")
            }
        },
        "cancelTemporaryWithdrawal" to { activity, _, out -> Gamebase.cancelTemporaryWithdrawal(activity, done(out)) },
        "addMapping" to { activity, args, out ->
            if (args.firstOrNull() == "credential") Gamebase.addMappingWithCredentials(activity, credential(args), token(out))
            else Gamebase.addMapping(activity, args.getOrElse(0) { "" }, null, token(out))
        },
        "addMappingForcibly" to { activity, args, out ->
            if (args.firstOrNull() == "ticket") Gamebase.addMappingForcibly(activity, lastTicket, token(out))
            else Gamebase.addMappingForcibly(activity, args.getOrElse(0) { "" },
                if (args.getOrNull(1) == "last") lastTicket?.forcingMappingKey else args.getOrElse(1) { "" }, null, token(out))
        },
        "removeMapping" to { activity, args, out -> Gamebase.removeMapping(activity, args.getOrElse(0) { "" }, done(out)) },
        "issueTransferAccount" to { _, _, out -> Gamebase.issueTransferAccount(transfer(out)) },
        "queryTransferAccount" to { _, _, out -> Gamebase.queryTransferAccount(transfer(out)) },
        "renewTransferAccount" to { _, args, out ->
            val configuration = if (args.isEmpty()) TransferAccountRenewConfiguration.newAutoRenewConfiguration(RenewalTargetType.PASSWORD)
            else TransferAccountRenewConfiguration.newManualRenewConfiguration(args[0])
            // With no argument, the password is renewed automatically; with one argument, that
            // value is the manual renewal.
            Gamebase.renewTransferAccount(configuration, transfer(out))
        },
        "transferAccountWithIdPLogin" to { _, args, out ->
            val id = if (args.firstOrNull() == "last") lastTransfer?.accountId else args.getOrNull(0)
            // `last` takes both values from the remembered account.
            val password = if (args.firstOrNull() == "last") lastTransfer?.accountPassword else args.getOrNull(1)
            // A missing id or password becomes an empty string, so the call is still made and its
            // error is printed.
            Gamebase.transferAccountWithIdPLogin(id ?: "", password ?: "", token(out))
        },
    )
}
