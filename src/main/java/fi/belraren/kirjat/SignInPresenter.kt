/*
 * Shows a modal sign-in dialog, checks that email and password are filled in, stores them through
 * the auth details gateway and asks the entitlements provider to sign in. The outcome arrives
 * later through one shared listener: when access information updates, hasAccess decides between
 * finishing (analytics event, token to the completion, dismiss) and showing an error. The dialog,
 * binding and fields are singleton state that each presentSignInView call replaces. While a
 * request runs, the dialog cannot be cancelled and a spinner replaces the button. Cancelling
 * detaches the listener and reports null.
 */
package fi.belraren.kirjat

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import fi.belraren.kirjat.analytics.BillingAnalyticsLogger
import fi.belraren.kirjat.databinding.SignInBinding
import fi.belraren.kirjat.entitlements.AccessUpdateProvider
import fi.belraren.kirjat.entitlements.EntitlementsWorkerEntitlementsProvider
import fi.belraren.kirjat.entitlements.PrefsAuthDetailsGateway
import fi.selbenix.booklibraryui.AppconfigHolder
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booksappui.login.LoginPresenter
import fi.selbenix.common.Log
import fi.selbenix.common.ui.CustomTabLauncher
import java.net.URL

object SignInPresenter : LoginPresenter {
    /**
     * Kept so that asynchronous callbacks can update the error text and spinner; until the first
     * presentation it is null and those updates do nothing.
     */
    private var binding: SignInBinding? = null

    private var dialog: AlertDialog? = null
    private var usernameField: EditText? = null
    private var passwordField: EditText? = null

    private val entitlementsProvider = Provider.entitlementsProvider
    private val authDetailsGateway = PrefsAuthDetailsGateway
    private val billingAnalyticsLogger = BillingAnalyticsLogger

    override fun presentLogin(activity: Activity) {
        presentSignInView(activity)
    }

    /**
     * The completion gets the provider's token after a successful sign-in, or null if the user
     * cancels the dialog.
     */
    fun presentSignInView(activity: Activity, completion: ((String?) -> Unit)? = null) {
        val binding = SignInBinding.inflate(LayoutInflater.from(activity))
        binding.signInButton.setOnClickListener {
            signInButtonClicked()
        }
        binding.signInForgotPasswordButton.setOnClickListener {
            forgotPasswordButtonClicked(activity, AppconfigHolder.appconfig?.forgotPasswordUrl)
        }

        this.usernameField = binding.signInEmail
        this.passwordField = binding.signInPassword
        this.binding = binding

        // The completion is stored on the listener because results arrive later through that
        // listener; a new presentation overwrites the previous one.
        this.accessInformationListener.completion = completion

        // If get() yields null here, no listener is added, and sign-in results for this dialog are
        // not reported.
        this.entitlementsProvider.get()?.addAccessUpdateListener(accessInformationListener)

        this.dialog = AlertDialog.Builder(activity).apply {
            setView(binding.root)
            setOnCancelListener {
                // Detaching the listener and clearing its completion stops later access updates
                // from reacting to a dialog that is gone.
                this@SignInPresenter.entitlementsProvider.get()?.removeAccessUpdateListener(this@SignInPresenter.accessInformationListener)
                this@SignInPresenter.accessInformationListener.completion = null
                completion?.invoke(null)
            }
        }.show()
    }

    /**
     * Both fields are checked before returning, so both error messages can show at once.
     */
    private fun signInButtonClicked() {
        var hasError = false

        val username = this.usernameField?.text?.toString()
        if (username.isNullOrEmpty()) {
            this.usernameField?.error = this.dialog?.context?.getString(R.string.email_empty)
            hasError = true
        }

        val password = this.passwordField?.text?.toString()
        if (password.isNullOrEmpty()) {
            this.passwordField?.error = this.dialog?.context?.getString(R.string.password_empty)
            hasError = true
        }

        if (hasError) {
            return
        }

        this.setWaiting(true)

        // The non-null assertions hold because both values passed the isNullOrEmpty checks above;
        // trimming stores " bob " as "bob".
        this.authDetailsGateway.setAuthDetails(username!!.trim(), password!!.trim())
        // No result is returned here; success or failure comes back through
        // accessInformationListener.
        this.entitlementsProvider.get()?.userSignIn()
    }

    private fun forgotPasswordButtonClicked(activity: Activity, forgotPasswordUrl: URL?) {
        // Without a configured URL, tapping the button does nothing.
        if (forgotPasswordUrl == null) {
            return
        }
        CustomTabLauncher.openWebView(activity, forgotPasswordUrl)
    }

    /**
     * A failed update leaves this listener registered, so a retry from the same dialog is still
     * reported.
     */
    private val accessInformationListener = object : AccessUpdateProvider.Listener {
        var completion: ((String?) -> Unit)? = null

        override fun accessUpdateProviderDidUpdateAccessInformation(accessUpdateProvider: AccessUpdateProvider) {
            accessInformationUpdated(this.completion)
        }

        override fun accessInformationUpdateDidFailWithError(
                accessUpdateProvider: AccessUpdateProvider,
                e: Throwable,
                failureReason: FailureReason,
        ) {
            accessInformationFetchFailed(e)
        }
    }

    private fun accessInformationUpdated(completion: ((String?) -> Unit)?) {
        fun EntitlementsWorkerEntitlementsProvider.onLoggedIn() {
            // The listener is removed before the completion runs, so later access updates do not
            // finish the sign-in again.
            this.removeAccessUpdateListener(this@SignInPresenter.accessInformationListener)
            this@SignInPresenter.authDetailsGateway.username?.let {
                this@SignInPresenter.billingAnalyticsLogger.onSignIn(it)
            }
            completion?.invoke(this.token)
            dialog?.dismiss()
        }

        // This uses the callback form of get, so the check runs once a provider is available.
        this.entitlementsProvider.get { entitlementsProvider ->
            if (entitlementsProvider.hasAccess) {
                entitlementsProvider.onLoggedIn()
            } else {
                showError(this.dialog?.context?.getString(R.string.sign_in_failed))
            }
        }
    }

    private fun accessInformationFetchFailed(e: Throwable) {
        Log.error(e)
        // The stored credentials are cleared so that failed details are not kept for later
        // requests.
        this.authDetailsGateway.clear()
        showError(this.dialog?.context?.getString(R.string.sign_in_failed))
    }

    private fun showError(message: String?) {
        // Leaving the waiting state first makes the dialog cancelable again and brings back the
        // button for a retry.
        this.setWaiting(false)
        this.binding?.errorDescription?.text = message
        this.binding?.errorDescription?.visibility = View.VISIBLE
    }

    private fun setWaiting(isWaiting: Boolean) {
        if (isWaiting) {
            // Blocking cancel while waiting keeps the cancel path from detaching the listener in
            // the middle of a request.
            dialog?.setCancelable(false)
            this.binding?.errorDescription?.visibility = View.GONE
            this.binding?.signInBusySpinner?.visibility = View.VISIBLE
            this.binding?.signInButton?.visibility = View.GONE
        } else {
            dialog?.setCancelable(true)
            this.binding?.signInBusySpinner?.visibility = View.GONE
            this.binding?.signInButton?.visibility = View.VISIBLE
        }
    }
}
