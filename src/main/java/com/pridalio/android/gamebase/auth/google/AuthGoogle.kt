/*
 * Implements the AuthProvider contract with Google Sign-In. initialize builds GoogleSignInOptions
 * that request an ID token and a server auth code for the configured client id, plus any extra
 * scopes from the configuration. Input problems are stored in initError rather than thrown, and
 * initialize must succeed before login, logout or withdraw, because they read lateinit fields.
 * login stores the activity and callback and tries a silent sign-in first; if that fails it falls
 * back to the sign-in intent, whose result returns through onActivityResult. Both paths end in
 * handleSignInAccount or handleSignInException, which fire the login callback once and then clear
 * it, while logout and withdraw route their task outcomes through SignInCallback adapters and
 * clear the stored credential and profile.
 */
package com.pridalio.android.gamebase.auth.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import app.validation.ParamValidator
import build.UserProfile as AuthProviderProfileImpl
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential

class AuthGoogle : AuthProvider {
    /**
     * Set first in initialize with the application context and replaced in login with a client
     * built for the activity; reading it before initialize has assigned it throws, because it is
     * lateinit.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    private lateinit var mGoogleSignInOptions: GoogleSignInOptions
    /**
     * Assigned before the clientId check, so it is already set when initialize stops because of an
     * empty clientId.
     */
    private lateinit var mProviderName: String

    // Data container of logged in result
    private var providerCredential: AuthProviderCredential? = null
    /**
     * Set by handleSignInAccount and cleared by clearProviderState together with
     * providerCredential; isLoggedIn looks only at the credential.
     */
    private var profile: AuthProviderProfileImpl? = null
    /**
     * Holds the first failure found by initialize; it stays null when every check passes.
     */
    private var initError: GamebaseException? = null

    /**
     * Kept only while a login is pending so that startLoginWithView has an activity to launch
     * from; clearLoginCallback resets it.
     */
    private var activity: Activity? = null

    @Volatile
    private var loginCallback: AuthProvider.LoginCallback? = null

    /**
     * Logs the outcome only; it is attached after the real callbacks so every task result is also
     * traced.
     */
    private val printTaskResultMethod: (Task<*>) -> Unit = { task ->
        Logger.d(TAG, "task result(${getTaskStatusName(task)})")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, ${intent?.toString() ?: "null"})")
        // Results that arrive with no pending login, for example after the callback has already
        // fired, are dropped; request codes other than RC_SIGN_IN are ignored as well.
        if (loginCallback == null) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
            Logger.d(TAG, "handleSignInResult: ${task.isSuccessful}")

            try {
                // getResult throws ApiException for a failed sign-in intent, so success and
                // failure each reach exactly one handler.
                val account = task.getResult(ApiException::class.java)
                handleSignInAccount(account)
            } catch (e: ApiException) {
                Logger.w(TAG, "signInResult failed.")
                handleSignInException(e)
            }
        }
    }

    override fun getProfile(): AuthProviderProfile? {
        return profile
    }

    override fun getProviderName(): String {
        return mProviderName
    }

    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
        Logger.d(TAG, "initialize()")
        if (applicationContext == null) {
            initError = ParamValidator.nullArgumentError("applicationContext")
            return
        }
        if (authProviderConfiguration == null) {
            initError = ParamValidator.nullArgumentError("authProviderConfiguration")
            return
        }
        val googlePlayServiceVersion = applicationContext.resources.getInteger(R.integer.google_play_services_version)
        Logger.d(TAG, "Auth Google Adapter Version: $adapterVersion")
        Logger.d(TAG, "Google Play Service Version: $googlePlayServiceVersion")

        mProviderName = authProviderConfiguration.providerName
        // clientId 체크
        val clientId = authProviderConfiguration.clientId
        if (clientId == null || clientId.isEmpty()) {
            initError = ParamValidator.emptyArgumentError("clientId")
            return
        }
        Logger.i(TAG, "clientId: $clientId")

        // The same clientId is used for both the ID token and the server auth code;
        // handleSignInAccount fails the login when the auth code is missing.
        val googleSignInOptionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(clientId)
            .requestServerAuthCode(clientId)

        // If reading the scopes throws, for example because "scope" is not a list, the empty catch
        // swallows it and the build continues with the scopes added so far.
        try {
            val consoleAdditionalInfo = authProviderConfiguration.additional
            if (consoleAdditionalInfo.containsKey("scope")) {
                // A null value skips the loop; ["email","profile"] adds two Scope objects and logs
                // "...Console) : email profile".
                val consoleScopes = consoleAdditionalInfo["scope"] as List<String>?
                val scopes = StringBuilder("Google Sign-in Scopes(from Gamebase Console) :")
                consoleScopes?.forEach { scope ->
                    scopes.append(" ").append(scope)
                    googleSignInOptionsBuilder.requestScopes(Scope(scope))
                }
                Logger.v(TAG, scopes.toString())
            }
        } catch (ignore: Exception) {
        }
        val googleSignInOptions = googleSignInOptionsBuilder.build()
        // This client is bound to the application context; login replaces it with one built from
        // the activity, reusing the stored options.
        mGoogleSignInClient = GoogleSignIn
            .getClient(applicationContext, googleSignInOptions)
        this.mGoogleSignInOptions = googleSignInOptions
    }

    override fun getInitializeError(): GamebaseException? {
        return initError
    }

    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        Logger.d(TAG, "logout()")
        // With no activity, Play Services availability is not checked and success is reported at
        // once without waiting for the signOut task.
        if (activity == null) {
            mGoogleSignInClient.signOut()
                .addOnCompleteListener(printTaskResultMethod)
            clearProviderState()
            callback?.onSuccess()
            return
        }
        // When Play Services are unavailable, the error is reported but the local credential and
        // profile are still cleared.
        if (!isGooglePlayAvailable(activity)) {
            callback?.onError(createServiceUnavailableError())
            clearProviderState()
            return
        }
        // State is cleared straight away, before signOut completes, so isLoggedIn turns false even
        // if the task later fails; a null callback leaves the listeners with nothing to call.
        mGoogleSignInClient.signOut()
            .bindTaskCallbacks(callback?.wrapLogoutCallback())
            .addOnCompleteListener(printTaskResultMethod)
        clearProviderState()
    }

    override fun getUserId(): String? {
        return profile?.getUserId()
    }

    override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawCallback?) {
        Logger.d(TAG, "withdraw()")
        // Same flow as logout with an activity, but it calls revokeAccess instead of signOut.
        if (!isGooglePlayAvailable(activity)) {
            callback?.onError(createServiceUnavailableError())
            clearProviderState()
            return
        }
        mGoogleSignInClient.revokeAccess()
            .bindTaskCallbacks(callback?.wrapWithdrawCallback())
            .addOnCompleteListener(printTaskResultMethod)
        clearProviderState()
    }

    /**
     * Any earlier pending callback is overwritten. The configuration passed in is not read here;
     * the options from initialize are reused.
     */
    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "login()")
        this.activity = activity
        loginCallback = callback
        mGoogleSignInClient = GoogleSignIn.getClient(activity, mGoogleSignInOptions)
        startSilentSignIn()
    }

    fun getAuthCode(): String? {
        return null
    }

    fun isWithdrawSupported(): Boolean {
        return true
    }

    override fun getAdapterVersion(): String {
        return "2.65.0"
    }

    override fun isLoggedIn(): Boolean {
        // Only the credential decides; a profile without a credential does not count as logged in.
        return providerCredential != null
    }

    override fun getAccessToken(): String? {
        return providerCredential?.accessToken
    }

    private fun isGooglePlayAvailable(context: Context): Boolean {
        val errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        // Any result other than SUCCESS, including states the user could repair, counts as
        // unavailable.
        return errorCode == ConnectionResult.SUCCESS
    }

    private fun createServiceUnavailableError(): GamebaseException {
        return GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            10,
            "Google Play Service is not available. User can update or repair google play service."
        )
    }

    private fun startLoginWithView() {
        Logger.d(TAG, "try loginWithView")
        // Does nothing when activity is null; the result comes back only if the host forwards
        // onActivityResult with RC_SIGN_IN.
        activity?.startActivityForResult(mGoogleSignInClient.signInIntent, RC_SIGN_IN)
    }

    private fun clearLoginCallback() {
        // Clearing the callback makes each login report at most once, because onActivityResult
        // returns early once it is null.
        loginCallback = null
        activity = null
    }

    private fun clearProviderState() {
        // Leaves loginCallback untouched; logout and withdraw use this, while login completion
        // uses clearLoginCallback.
        providerCredential = null
        profile = null
    }

    private fun startSilentSignIn() {
        Logger.d(TAG, "signIn()")
        val pendingResult = mGoogleSignInClient.silentSignIn()
        // Any ApiException, such as sign-in being required, and a null account both fall back to
        // the interactive sign-in view.
        pendingResult.addOnCompleteListener { task ->
            try {
                Logger.d(TAG, "silentSignIn success")
                val account = task.getResult(ApiException::class.java)
                if (account == null) {
                    startLoginWithView()
                } else {
                    handleSignInAccount(account)
                }
            } catch (e: ApiException) {
                val code = e.statusCode
                val resultStatusMessage = CommonStatusCodes.getStatusCodeString(code)
                Logger.v(TAG, "silentSignIn not worked :$resultStatusMessage Try authorize with view.")
                startLoginWithView()
            }
        }
    }

    /**
     * Maps each task outcome to one callback method, wraps failures under code 3009, and returns
     * the same task so more listeners can be chained.
     */
    private fun <T> Task<T>.bindTaskCallbacks(callback: SignInCallback?): Task<T> {
        addOnSuccessListener { callback?.onSuccess() }
        addOnCanceledListener { callback?.onCancel() }
        addOnFailureListener { e ->
            callback?.onError(
                GamebaseError.newError(
                    DOMAIN,
                    3009,
                    e
                )
            )
        }
        return this
    }


    /**
     * [AuthProvider.LogoutCallback]의 결과를 [SignInCallback]의 결과로 매핑한다.
     */
    private fun AuthProvider.LogoutCallback.wrapLogoutCallback(): SignInCallbackAdapter {
        return SignInCallbackAdapter(this)
    }

    /**
     * [AuthProvider.WithdrawCallback]의 결과를 [SignInCallback]의 결과로 매핑한다.
     */
    private fun AuthProvider.WithdrawCallback.wrapWithdrawCallback(): WithdrawCallbackAdapter {
        return WithdrawCallbackAdapter(this)
    }

    private fun getTaskStatusName(task: Task<*>): String {
        // Success is checked before cancellation; a task that is neither counts as "Failed".
        return when {
            task.isSuccessful -> "Success"
            task.isCanceled -> "Cancel"
            else -> "Failed"
        }
    }

    private fun showErrorDialog(errorCode: Int) {
        // Does nothing without an activity; getErrorDialog can return null, which the safe call
        // skips.
        activity?.let { activity ->
            val errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, RC_ERROR_DIALOG)
            errorDialog?.show()
        }
    }

    private fun handleSignInAccount(account: GoogleSignInAccount) {
        logAccount(account)
        val authCode = account.serverAuthCode
        // Without a server auth code the login fails with code 3999 and no credential or profile
        // is stored.
        if (authCode == null) {
            Logger.w(TAG, "Google serverAuthCode is null. Set GoogleSignInOptions.Builder.requestServerAuthCode()")
            loginCallback?.onFailure(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, 3999,
                    "Google serverAuthCode is null. Set GoogleSignInOptions.Builder.requestServerAuthCode()"
                )
            )
            clearLoginCallback()
            return
        }
        // The credential is built from the provider name and the server auth code, not from the ID
        // token.
        providerCredential = AuthProviderCredential(mProviderName, authCode)
        val profile = AuthProviderProfileImpl()
        profile.displayName = account.displayName
        profile.givenName = account.givenName
        profile.familyName = account.familyName
        profile.email = account.email
        // The profile is stored before the user id is set; getUserId reads the id through this
        // same object.
        this.profile = profile

        profile.setUserId(account.id)

        account.photoUrl?.let { iconUri ->
            this.profile?.photoUrl = iconUri.toString()
        }

        // The callback receives the same profile object that getProfile returns afterwards.
        loginCallback?.onSuccess(providerCredential, this.profile)
        clearLoginCallback()
    }

    private fun handleSignInException(e: ApiException) {
        val statusCode = e.statusCode
        val resultStatusMessage = GoogleSignInStatusCodes.getStatusCodeString(statusCode)
        Logger.v(TAG, "resultStatusCode: $statusCode")
        Logger.v(TAG, "resultStatusMessage: $resultStatusMessage")
        // Cancellation calls onCancel with no error and shows no dialog; every other status
        // reports a failure and then attempts the error dialog.
        if (statusCode == 12501) {
            // when the user taps the Cancel button on the Google log-in page
            loginCallback?.onCancel(null)
            clearLoginCallback()
        } else {
            loginCallback?.onFailure(createSignInError(e))
            clearLoginCallback()
            showErrorDialog(statusCode)
        }
    }

    private fun createSignInError(e: ApiException): GamebaseException {
        val resultStatusMessage = GoogleSignInStatusCodes.getStatusCodeString(e.statusCode)
        // The status code and the ApiException are nested in an inner GamebaseException whose
        // domain is the GoogleSignInStatusCodes class name, under outer code 3009.
        return GamebaseError.newErrorWithAppendMessage(
            DOMAIN, 3009, resultStatusMessage,
            GamebaseException(GoogleSignInStatusCodes::class.java.canonicalName, e.statusCode, e)
        )
    }

    private fun logAccount(account: GoogleSignInAccount) {
        Logger.v(TAG, "personName: ${account.displayName}")
        Logger.v(TAG, "personGivenName: ${account.givenName}")
        Logger.v(TAG, "personFamilyName: ${account.familyName}")
        Logger.v(TAG, "personEmail: ${account.email}")
        Logger.v(TAG, "personId: ${account.id}")
        Logger.v(TAG, "personPhoto: ${account.photoUrl}")
        // Tokens are only reported as present, never printed
        Logger.v(TAG, "idToken: ${account.idToken?.let { "****" }}")
        Logger.v(TAG, "serverAuthCode: ${account.serverAuthCode?.let { "****" }}")
    }

    /**
     * A shared shape for logout and withdraw outcomes, so one bindTaskCallbacks serves both kinds
     * of callback.
     */
    internal interface SignInCallback {
        fun onSuccess()

        fun onError(e: GamebaseException)

        fun onCancel()
    }

    companion object {
        private val TAG = AuthGoogle::class.java.simpleName
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.google.AuthGoogle"

        /**
         * The host must forward this code to onActivityResult; RC_ERROR_DIALOG goes to
         * getErrorDialog and is not handled there.
         */
        private const val RC_SIGN_IN = 1000
        private const val RC_ERROR_DIALOG = 1001
    }
}
