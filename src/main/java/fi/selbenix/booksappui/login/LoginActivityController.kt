/*
 * Drives a three-step login. An email address is sent to the network gateway; the emailed code,
 * typed in or delivered through an intent, is sent back with that email; and the response is
 * verified by the entitlements provider. If the verified response lists subaccounts, a profile
 * selection step lets the user pick one, and that profile's own token is verified again. Success
 * stores the email, the optional nickname and the response in the user information, records the
 * login view as dismissed and finishes the activity. The shared state is the current step and the
 * email of the pending request: the email gates code submission and intent handling, and some
 * errors clear it to restart at the email step.
 */
package fi.selbenix.booksappui.login

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.view.children
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booksappui.BooksAppActivity
import fi.selbenix.booksappui.R
import fi.selbenix.booksappui.databinding.ActivityLoginBinding
import fi.selbenix.booksappui.entitlements.AlpoEntitlementsProvider
import fi.selbenix.booksappui.entitlements.AlpoEntitlementsResponse
import fi.selbenix.booksappui.entitlements.AlpoUserInformation
import fi.selbenix.booksappui.entitlements.EmailVerifyNetworkGateway
import fi.selbenix.booksappui.entitlements.EntitlementsException
import fi.selbenix.booksappui.entitlements.ErrorType
import fi.selbenix.booksappui.entitlements.ProfileSelectionPresenter
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.rx.subscribeBy
import kotlinx.coroutines.launch

/**
 * The code button enables only at exactly this length; a code taken from an intent is submitted
 * without this check.
 */
private const val CODE_LENGTH = 6

internal class LoginActivityController(
    private val activity: Activity,
    private val binding: ActivityLoginBinding,
    private val networkGateway: EmailVerifyNetworkGateway,
    private val entitlementsProvider: AlpoEntitlementsProvider,
    private val alpoUserInformation: AlpoUserInformation,
    private val bookLibraryController: BookLibraryController,
    intent: Intent?
) {

    /**
     * All step views and their controls are looked up under this container by the getters further
     * down.
     */
    private val contentView = binding.loginViewContainer

    private enum class LoginViewStep {
        EMAIL,
        CONFIRM,
        PROFILE_SELECTION
    }

    /**
     * Changed only by setViewVisible, so it always matches the step being shown.
     */
    private var currentViewStep: LoginViewStep = LoginViewStep.EMAIL
    /**
     * Set only after the email request succeeds; while null, code submissions and intent codes are
     * ignored. Errors that restart the flow clear it again.
     */
    private var emailUsedForInitialRequest: String? = null

    private val profileSelectionPresenter = ProfileSelectionPresenter()

    /**
     * Re-checks the email button on every text change; removed again in dismiss.
     */
    private val emailFieldListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            checkEmailFieldContents()
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private val codeFieldListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            checkCodeFieldContents()
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    init {
        setViewVisible(newStep = LoginViewStep.EMAIL)

        // The button and the keyboard action both submit the trimmed field text.
        val submitEmail = {
            onEmailButtonClicked(email = emailField.text.toString().trim())
        }
        emailButton.setOnClickListener { submitEmail() }
        emailField.setOnEditorActionListener { _, _, _ ->
            submitEmail()
            // Returning true consumes the editor action, whatever its action id.
            true
        }
        emailField.addTextChangedListener(emailFieldListener)

        // Skipping logs an event when a logger is available and then dismisses, which also records
        // the dismissal so the login view isn't offered automatically again.
        dismissButton.setOnClickListener {
            bookLibraryController.eventLogger.get { eventLogger ->
                eventLogger.value?.let {
                    it.onEvent(Event.create("Login: tapped skip button"))
                }
            }
            dismiss()
        }

        val submitCode = {
            onCodeButtonClicked(code = codeField.text.toString().trim())
        }
        codeButton.setOnClickListener { submitCode() }
        codeField.setOnEditorActionListener { _, _, _ ->
            submitCode()
            true
        }
        codeField.addTextChangedListener(codeFieldListener)

        // Going back leaves emailUsedForInitialRequest set, so a code that arrives later by intent
        // can still be submitted.
        backButton.setOnClickListener {
            setViewVisible(newStep = LoginViewStep.EMAIL)
        }

        // Initialize button enabled states
        checkEmailFieldContents()
        // Runs both checks once so the buttons start out disabled for empty fields.
        checkCodeFieldContents()

        // At this point no email has been sent by this controller, so handleIntent returns without
        // reading a code from the launch intent.
        handleIntent(intent)

        // An existing token means the user is already logged in, so the screen closes right after
        // setup.
        if (entitlementsProvider.token != null) {
            Log.debug { "User is already logged in, dismissing view." }
            dismiss()
        }
    }

    public fun handleIntent(intent: Intent?) {
        if (emailUsedForInitialRequest == null) {
            // Only process new code if an existing flow has been started.
            return
        }
        // A null result means the intent carries no code, and the view is left unchanged.
        LoginCodeIntentProcessor.code(intent)?.let { code ->
            setViewVisible(newStep = LoginViewStep.CONFIRM)
            codeField.setText(code)
            onCodeButtonClicked(code = code)
        }
    }

    /**
     * These getters look up the views again on every access rather than caching them.
     */
    private val emailView get() = contentView.findViewById<View>(R.id.login_view_email)
    private val emailField get() = emailView.findViewById<EditText>(R.id.login_view_email_field)
    private val emailButton get() = emailView.findViewById<View>(R.id.email_button)
    private val dismissButton get() = emailView.findViewById<View>(R.id.login_view_dismiss)

    private val codeView get() = contentView.findViewById<View>(R.id.login_view_confirm)
    private val codeField get() = codeView.findViewById<EditText>(R.id.login_view_confirm_code_field)
    private val backButton get() = codeView.findViewById<View>(R.id.backButton)
    private val codeButton get() = codeView.findViewById<View>(R.id.code_button)

    private val profileSelectionView get() = contentView.findViewById<View>(R.id.login_view_profile_selection)
    private val profileSelectionAccountContainer: ViewGroup get() = profileSelectionView.findViewById(R.id.profile_selection_account_container)

    /**
     * Only the code step has a back action; in the email and profile steps back does nothing.
     */
    public fun onBackPressed() {
        if (currentViewStep == LoginViewStep.CONFIRM) {
            setViewVisible(newStep = LoginViewStep.EMAIL)
        }
    }

    /**
     * While busy, the email field and its button are disabled and the shared progress bar is
     * shown.
     */
    private fun setEmailBusy(busy: Boolean) {
        emailButton.isEnabled = !busy
        emailField.isEnabled = !busy
        setProgressBarVisibility(busy)
    }

    private fun setCodeBusy(busy: Boolean) {
        codeButton.isEnabled = !busy
        codeField.isEnabled = !busy
        setProgressBarVisibility(busy)
    }
    
    private fun setProfileSelectionBusy(busy: Boolean) {
        profileSelectionAccountContainer.children.forEach {
            it.isEnabled = !busy
        }
        setProgressBarVisibility(busy)
    }

    /**
     * INVISIBLE keeps the bar's layout space, so showing it doesn't move the other views.
     */
    private fun setProgressBarVisibility(visible: Boolean) {
        binding.loginViewProgressBar.visibility = if (visible) { View.VISIBLE } else { View.INVISIBLE }
    }

    private fun onEmailButtonClicked(email: String) {
        setEmailBusy(busy = true)

        // runCatching turns any exception from sendEmail into a failure passed to handleError.
        Scopes.main.launch {
            runCatching {
                // Send email
                networkGateway.sendEmail(email)
            }.onSuccess {
                // Change view to code entry
                emailUsedForInitialRequest = email
                // Clearing the field means that going back to the email step starts empty, with
                // the button disabled by the check below.
                emailField.setText(null)
                setViewVisible(newStep = LoginViewStep.CONFIRM)
            }.onFailure { exception ->
                handleError(exception)
            }
            // This runs after either outcome, so the email field is re-enabled and the button
            // follows the field's contents, even after switching to the code step.
            setEmailBusy(busy = false)
            checkEmailFieldContents()
        }
    }

    private fun onCodeButtonClicked(code: String) {
        // Without a successful email request there is nothing to confirm, so the call returns
        // before anything is marked busy.
        val email = emailUsedForInitialRequest ?: return
        setCodeBusy(busy = true)
        
        Scopes.main.launch {
            // Both network steps sit in one runCatching, so a failure in either one reaches
            // handleError.
            val tokenResult = runCatching {
                // Confirm whether the code was correct
                val verifyResponse = networkGateway.sendCode(email, code)
                // Verify token with Alpo
                entitlementsProvider.verifyToken(verifyResponse)
            }
            
            tokenResult.onSuccess { alpoTokenResult ->
                val subaccounts = alpoTokenResult.subaccounts
                // A null or empty subaccount list skips profile selection and saves the user with
                // a null nickname.
                if (!subaccounts.isNullOrEmpty()) {
                    // Show profile selection UI
                    showProfileSelectionView(email, subaccounts)
                } else {
                    // User has no profiles and we can continue without nickname
                    saveUserInformationAndDismiss(email = email, nickname = null, token = alpoTokenResult)
                }
            }.onFailure { exception ->
                handleError(exception)
            }
            // Re-enabled on every outcome; after a successful save the activity is already
            // finishing.
            setCodeBusy(busy = false)
        }
    }
    
    private fun showProfileSelectionView(
        email: String,
        subaccounts: List<AlpoEntitlementsResponse.Subaccount>
    ) {
        // Shows the profile step and subscribes to the profile the user picks; each pick starts
        // its own verification.
        setViewVisible(newStep = LoginViewStep.PROFILE_SELECTION)
        profileSelectionPresenter
            .present(
                view = profileSelectionView,
                accountContainer = profileSelectionAccountContainer,
                subaccounts = subaccounts
            )
            .subscribeBy { selectedProfile ->
                setProfileSelectionBusy(busy = true)
                // Each pick is verified with the selected profile's own token, not with the token
                // verified earlier.
                Scopes.main.launch {
                    try {
                        // Verify the selected subprofile token with Alpo
                        val alpoTokenResult =
                            entitlementsProvider.verifyToken(selectedProfile.token)

                        // Save the nickname now
                        saveUserInformationAndDismiss(email, selectedProfile.nickname, alpoTokenResult)
                    }
                    // Show any errors
                    catch (e: Exception) {
                        // handleError may reset the flow to the email step, depending on the error
                        // type.
                        handleError(e)
                    }
                    finally {
                        // Runs after success or failure, re-enabling the profile entries.
                        setProfileSelectionBusy(busy = false)
                    }
                }
            }
    }

    /**
     * The success event is sent and the user information stored before the activity is dismissed.
     */
    private fun saveUserInformationAndDismiss(email: String, nickname: String?, token: AlpoEntitlementsResponse) {
        sendSignInSuccessfulEvent()
        alpoUserInformation.setUserInformation(email = email, username = nickname, response = token)
        dismiss()
    }

    private fun sendSignInSuccessfulEvent() {
        bookLibraryController.eventLogger.get { eventLogger ->
            eventLogger.value?.let {
                it.onEvent(Event.create("Sign in successful"))
            }
        }
    }

    /**
     * Records the dismissal in the login presenter's preferences, so presentLoginIfNeeded no
     * longer shows login, and detaches both text watchers.
     */
    private fun dismiss() {
        LoginViewPresenter.loginViewDismissed(activity)
        emailField.removeTextChangedListener(emailFieldListener)
        codeField.removeTextChangedListener(codeFieldListener)

        // Launch BooksAppActivity if this activity is the root of its task.
        if (activity.isTaskRoot) {
            // When this activity is the root of its task, finishing it alone would leave the task
            // empty, so the main activity is started first.
            val intent = Intent(activity, BooksAppActivity::class.java)
            activity.startActivity(intent)
        }
        activity.finish()
    }

    /**
     * After every call exactly one of the three step views is visible, and currentViewStep matches
     * it.
     */
    private fun setViewVisible(newStep: LoginViewStep) {
        when (newStep) {
            LoginViewStep.EMAIL -> {
                emailView.visibility = View.VISIBLE
                codeView.visibility = View.GONE
                profileSelectionView.visibility = View.GONE
            }
            LoginViewStep.CONFIRM -> {
                emailView.visibility = View.GONE
                codeView.visibility = View.VISIBLE
                profileSelectionView.visibility = View.GONE
            }
            LoginViewStep.PROFILE_SELECTION -> {
                emailView.visibility = View.GONE
                codeView.visibility = View.GONE
                profileSelectionView.visibility = View.VISIBLE
            }
        }
        currentViewStep = newStep
    }

    private fun checkEmailFieldContents() {
        val email = emailField.text
        // Example: "a@b" has one '@' and length 3, so it passes; "a@@b" and "ab" fail. Where the
        // '@' sits is not checked.
        val hasAtSign = email.count { it == '@' } == 1
        val validEmail = hasAtSign && email.length >= 3

        // Enable submit if there's exactly one '@' and at least three characters in total
        emailButton.isEnabled = validEmail
    }

    private fun checkCodeFieldContents() {
        // Enable submit for exactly 6 chars
        val length = (codeField.text ?: "").length
        codeButton.isEnabled = length == CODE_LENGTH
    }

    private fun handleError(exception: Throwable) {
        // Each entitlements error type maps to its own message, except OTHER and CANCELED, which
        // share one; any other exception gets the unknown-error message.
        val resId = when (exception) {
            is EntitlementsException -> {
                when (exception.errorType) {
                    ErrorType.NETWORK -> R.string.loginErrorNetwork
                    ErrorType.ENTITLEMENTS -> R.string.loginErrorEntitlements
                    ErrorType.NO_TOKEN -> R.string.loginErrorNoToken
                    ErrorType.PARSE_ERROR -> R.string.loginErrorParseError
                    ErrorType.INVALID_EMAIL -> R.string.loginErrorInvalidEmail
                    ErrorType.INVALID_CODE -> R.string.loginErrorInvalidCode
                    ErrorType.NO_ACCOUNT_FOUND -> R.string.loginErrorNoAccount
                    ErrorType.OTHER,
                    ErrorType.CANCELED -> R.string.loginErrorOther
                }
            }
            else -> R.string.loginErrorUnknown
        }
        Log.warn(exception)

        Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_LONG).show()

        // NETWORK, INVALID_EMAIL and INVALID_CODE keep the current step so the user can retry;
        // every other type forgets the email and returns to the email step, so a new code must be
        // requested.
        if (exception is EntitlementsException) {
            when (exception.errorType) {
                // These errors don't require resetting login flow
                ErrorType.NETWORK,
                ErrorType.INVALID_EMAIL,
                ErrorType.INVALID_CODE -> Unit

                // All other errors -> reset login flow
                ErrorType.ENTITLEMENTS,
                ErrorType.NO_TOKEN,
                ErrorType.PARSE_ERROR,
                ErrorType.NO_ACCOUNT_FOUND,
                ErrorType.OTHER,
                ErrorType.CANCELED -> {
                    emailUsedForInitialRequest = null
                    setViewVisible(newStep = LoginViewStep.EMAIL)
                }
            }
        }
    }
}
