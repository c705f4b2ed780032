/*
 * Builds the settings screen only after all of its collaborators have resolved. onCreateView zips
 * seven asynchronous sources, then builds a SettingsViewController on the inflated list and binds
 * its title updates to the header. Every subscription goes into one CompositeDisposable, which
 * onDestroyView clears after releasing the controller. onResume refreshes the controller whenever
 * one exists. The same fragment can be shown as a dialog or added as a full-screen fragment, and
 * the Close button checks showsDialog to pick the matching way out.
 */
package fi.selbenix.booksappui.settings

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.AppconfigHolder
import fi.selbenix.booksappui.BooksAppProvider
import fi.selbenix.booksappui.R
import fi.selbenix.booksappui.databinding.SettingsLayoutBinding
import fi.selbenix.booksappui.entitlements.AlpoEntitlementsProvider
import fi.selbenix.booksappui.entitlements.AlpoUserInformation
import fi.selbenix.booksappui.entitlements.LoginStateProvider
import fi.selbenix.booksappui.entitlements.UserInformationGateway
import fi.selbenix.booksappui.login.LoginPresenter
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class SettingsDialogFragment : DialogFragment() {

    /**
     * Null until every zipped source has emitted, and null again after onDestroyView, so every use
     * goes through a safe call.
     */
    private var viewController: SettingsViewController? = null
    /** The host's own rows for the account group, handed in by SettingsPresenter. */
    internal var accountGroupItemProvider: ItemProvider? = null
    private val loginStateProvider: ProviderSingleWrapper<LoginStateProvider> = BooksAppProvider.loginStateProvider
    private val userInformationGateway: ProviderSingleWrapper<UserInformationGateway> = BooksAppProvider.userInformationGateway
    private val loginPresenter: ProviderSingleWrapper<LoginPresenter> = BooksAppProvider.loginPresenter
    private val alpoUserInformation: ProviderSingleWrapper<Optional<AlpoUserInformation>> = BooksAppProvider.alpoUserInformation
    private val entitlementsProvider: ProviderSingleWrapper<Optional<AlpoEntitlementsProvider>> = BooksAppProvider.entitlementsProvider
    private val settingsIconProvider: ProviderSingleWrapper<SettingsIconProvider> = BooksAppProvider.settingsIconProvider
    /**
     * Holds the zip subscription and the title subscription. clear() disposes both but keeps the
     * bag usable if the view is created again.
     */
    private val disposeBag = CompositeDisposable()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Drops the platform title bar, because the layout has its own title view that
        // topBarShouldUpdate fills in.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without a loaded config or an attached activity the fragment gets no view and nothing is
        // subscribed.
        val appconfigLocal = AppconfigHolder.appconfig ?: return null

        val activityLocal = activity ?: return null

        val binding = SettingsLayoutBinding.inflate(inflater, container, false)
        val root = binding.root

        // The zipper runs only once all seven sources have succeeded. If any one fails, no
        // controller is built and the list stays empty.
        val single =
            Single.zip(
                loginStateProvider.single,
                userInformationGateway.single,
                loginPresenter.single,
                alpoUserInformation.single,
                entitlementsProvider.single,
                settingsIconProvider.single,
                AppconfigHolder.appconfigListener
            ) {
                // These parameters shadow the fields of the same names, so inside this block they
                // are the resolved values rather than the ProviderSingleWrapper fields. The
                // activity is passed as a lambda so the controller reads the current, possibly
                // null, activity on each call.
                loginStateProvider,
                userInformationGateway,
                loginPresenter,
                alpoUserInformation,
                alpoEntitlementsProvider,
                settingsIconProvider,
                appconfigObservable ->

                viewController = SettingsViewController(
                    listView = binding.settingsListView,
                    activity = { activity },
                    appconfig = appconfigLocal,
                    loginStateProvider = loginStateProvider,
                    userInformationGateway = userInformationGateway,
                    loginPresenter = loginPresenter,
                    alpoUserInformation = alpoUserInformation.value,
                    alpoEntitlementsProvider = alpoEntitlementsProvider.value,
                    accountGroupItemProvider = accountGroupItemProvider,
                    appconfigListener = appconfigObservable,
                    settingsIconProvider = settingsIconProvider,
                    scope = lifecycleScope
                )
                // Each emitted title replaces the header text. The subscription joins disposeBag
                // so it ends with the view.
                viewController?.topBarShouldUpdate?.subscribe {
                    root.findViewById<TextView>(R.id.titleDefaultTitle)?.text = it
                }?.let {
                    disposeBag.add(it)
                }
            }.subscribe()
        disposeBag.add(single)

        // The library action bar's delete-mode button is reused here as a Close button that
        // dismisses the dialog, or pops the full-screen fragment's back-stack entry with it.
        root.findViewById<TextView>(fi.selbenix.booklibraryui.R.id.booklibraryui_action_bar_delete_mode_button)
            ?.apply {
                text = activityLocal.getText(R.string.close)
                setOnClickListener {
                    if (showsDialog) dismiss() else parentFragmentManager.popBackStack()
                }
            }

        return root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from another screen, so the rows can reflect a
        // changed login or entitlement state.
        viewController?.refreshState()
    }

    override fun onDestroyView() {
        // The controller is released before the subscriptions are cleared, and both happen before
        // super so the view still exists during cleanup.
        viewController?.onDestroyView()
        viewController = null
        disposeBag.clear()
        super.onDestroyView()
    }
}
