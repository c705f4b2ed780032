/*
 * Builds the notification settings screen once two asynchronous values are both ready: the app
 * configuration and an optional push notification info provider, zipped into one result. When the
 * provider is absent the fragment pops itself off the back stack. Otherwise it hands the inflated
 * binding, the configuration and the provider to a view controller that does all the view work.
 * The zip subscription and the controller's own subscription share one CompositeDisposable, which
 * is cleared when the view is destroyed. onResume is forwarded to the controller so its views are
 * refreshed each time the screen resumes.
 */
package fi.selbenix.booksappui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.AppconfigHolder
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booksappui.BooksAppProvider
import fi.selbenix.booksappui.R
import fi.selbenix.booksappui.databinding.FragmentNotificationsBinding
import fi.selbenix.common.Log
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.CompatUtils
import io.reactivex.disposables.CompositeDisposable

class PushNotificationSettingsFragment : ActionBarUpdatingFragment() {
    /**
     * Owned here but also passed to the controller, so clearing it in onDestroyView ends both the
     * zip subscription and the controller's configuration subscription.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * Null until the zipped single succeeds and again after onDestroyView, so onResume calls
     * outside that window do nothing.
     */
    private var viewController: PushNotificationSettingsViewController? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding: FragmentNotificationsBinding = FragmentNotificationsBinding.inflate(inflater, container, false)

        Singles
            .zipToTuple(AppconfigHolder.appconfigListener, BooksAppProvider.pushNotificationInfoProvider.single)
            .subscribeBy(
                onSuccess = { (appconfig, pushNotificationInfoProviderOptional) ->
                    val pushNotificationInfoProvider = pushNotificationInfoProviderOptional.value
                    if (pushNotificationInfoProvider == null) {
                        // Notifications aren't available, so leave this screen
                        try {
                            // The fragment manager lookup may return null, in which case nothing
                            // is popped; any exception from popping is logged rather than
                            // rethrown.
                            CompatUtils.getCompatFragmentManager(this)?.popBackStack()
                        } catch (exception: Throwable) {
                            Log.warn(exception)
                        }
                    } else {
                        // The view lifecycle scope cancels the controller's flow collection when
                        // the view is destroyed, alongside the disposable bag cleared in
                        // onDestroyView.
                        viewController =
                            PushNotificationSettingsViewController(
                                binding,
                                appconfig,
                                pushNotificationInfoProvider,
                                disposeBag,
                                viewLifecycleOwner.lifecycleScope,
                            )
                    }
                },
            ).disposeIn(disposeBag)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        viewController?.onResume()
    }

    override fun onDestroyView() {
        // Releasing the controller stops later onResume calls from touching the old binding;
        // clear() rather than dispose() leaves the bag usable if the view is created again.
        viewController = null
        disposeBag.clear()
        super.onDestroyView()
    }

    override val actionBarId: Int? = null

    override val actionBarTitle: String? get() = context?.getString(R.string.settings_item_notifications)

    /**
     * Library updates affect nothing shown on this screen, so the callback does nothing.
     */
    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) { }
}
