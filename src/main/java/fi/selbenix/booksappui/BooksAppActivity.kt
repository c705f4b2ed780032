/*
 * Hosts the book library screen: on creation it shows a launch overlay, waits until the activity
 * callbacks and the library controller are provided, then mounts the library in the layout and
 * routes any notification extras from the launching intent. A content-state listener drives the
 * overlay: READY removes it and then shows the appconfig alert before the login prompt, WAITING
 * resets the library view and shows the overlay again, and FAILED shows an error alert.
 * Subscriptions go into two bags: activityLifecycleDisposeBag lives until onDestroy, and
 * viewLifecycleDisposeBag is cleared in every onStop, so the work started in onStart is subscribed
 * again each time the activity becomes visible.
 */
package fi.selbenix.booksappui

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.AppconfigAlertPresenter
import fi.selbenix.booklibraryui.AlertPresenter
import fi.selbenix.booklibraryui.AppconfigHolder
import fi.selbenix.booklibraryui.BookLibraryUiConfiguration
import fi.selbenix.booklibraryui.ContentState
import fi.selbenix.booklibraryui.TabBarType
import fi.selbenix.booksappui.databinding.ActivityBooksAppBinding
import fi.selbenix.booksappui.login.LoginViewPresenter
import fi.selbenix.booksappui.notifications.NotificationPermissionAlert
import fi.selbenix.booksappui.ui.ActionBarController
import fi.selbenix.booksappui.ui.LaunchOverlayController
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.subscribeNext
import fi.selbenix.common.ui.LaunchUtils
import io.reactivex.disposables.CompositeDisposable

class BooksAppActivity : AppCompatActivity() {
    /**
     * Resolved asynchronously through its single, and onCreate waits for it before it builds the
     * library view.
     */
    private val activityCallbacks = BooksAppProvider.activityCallbacks
    /**
     * Disposed only in onDestroy, so it holds subscriptions that must outlive stop and start
     * cycles.
     */
    private val activityLifecycleDisposeBag = CompositeDisposable()
    /**
     * Cleared in onStop and filled again by onStart, onRestoreInstanceState and resetState, so
     * these subscriptions run only while the activity is started.
     */
    private val viewLifecycleDisposeBag = CompositeDisposable()
    private var binding: ActivityBooksAppBinding? = null
    private var loginViewPresenter: LoginViewPresenter? = null
    private var launchOverlayController: LaunchOverlayController? = null
    private var alertReceiver: AlertReceiver? = null
    private val notificationPermissionLauncher = NotificationPermissionAlert.setupNotificationPermissionRequest(this)
    private val bookLibraryController = BooksAppProvider.bookLibraryController

    /**
     * The listener is added in onCreate and in checkAppLaunchState, and it is removed in onStop.
     */
    private val contentUpdateListener = fun(contentState: ContentState.State) {
        when (contentState) {
            ContentState.State.READY -> appReadyToLaunch()
            ContentState.State.WAITING -> resetState()
            ContentState.State.FAILED -> Alerts.appContentFetchErrorAlert(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A duplicate launch calls finish here but still runs super.onCreate and inflates the
        // layout, and the isFinishing check below then returns before any further setup.
        if (LaunchUtils.isTryingToLaunchNewMainActivity(this)) {
            finish()
        }
        super.onCreate(savedInstanceState)
        CrashReportingUtils.setLaunchMode(savedInstanceState)
        val binding = ActivityBooksAppBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (this.isFinishing) {
            return
        }
        this.binding = binding

        // loginViewPresenter stays null if the factory holds no value, and then onResume and
        // appReadyToLaunch skip the login prompt.
        BooksAppProvider.presenterFactory.get {
            loginViewPresenter = it.value?.loginViewPresenter()
        }

        // The overlay is shown at once and stays until the content state reaches READY.
        launchOverlayController = LaunchOverlayController(
            activity = this,
            layout = R.layout.launch_overlay,
            containerView = binding.splashContainer,
        ).also { it.showOverlay() }

        // Computed before the asynchronous wait, so the extras of the intent present at creation
        // decide the routing.
        val notificationType = determineNotificationType(intent)

        // Runs only after both values are provided, and the destructured names shadow the fields
        // of the same names inside this block.
        Singles.zipToTuple(activityCallbacks.single, bookLibraryController.single).subscribeBy { (activityCallbacks, controller) ->
            controller.contentState.addListener(contentUpdateListener)

            val viewStateProviders = activityCallbacks.onCreate(this)

            val actionBarController = ActionBarController(this)
            // Only Back clicks from the action bar are forwarded, and they take the same path as
            // the system back button.
            actionBarController.onButtonClicked.filter { it is ActionBarProvider.ButtonClick.Back }.subscribeNext { onBackPressed() }.disposeIn(activityLifecycleDisposeBag)

            controller.showLibraryInView(
                activity = this,
                containerView = binding.container,
                fragmentManager = this.supportFragmentManager,
                tabBarType = TabBarType.BOTTOM,
                tabs = activityCallbacks.tabs,
                uiConfiguration = viewStateProviders?.filters?.let { filters ->
                    BookLibraryUiConfiguration(libraryFilters = filters)
                },
                actionBarProvider = actionBarController,
                featuredHeaderViewUpdater = viewStateProviders?.featuredHeaderViewUpdater,
            )

            // For example, an intent carrying "publisher_item_id" opens that item's detail view
            // after the library is mounted, and one carrying only "external_browser_url" opens
            // that URL, while FrontPage and null add nothing.
            when (notificationType) {
                is Notification.DetailView -> {
                    bookLibraryController.single.subscribeBy {
                            it.openDetailView(notificationType.guid)
                        }.disposeIn(viewLifecycleDisposeBag)
                }

                is Notification.Url -> {
                    CommonIntentLauncher.openUrl(notificationType.url, this)
                }

                is Notification.FrontPage -> { }
                null -> { }
            }
        }.disposeIn(activityLifecycleDisposeBag)

        alertReceiver = AlertReceiver(this)

        // Each alert in the optional user information response is shown, and nothing is shown when
        // the information, its response or its alerts are absent.
        BooksAppProvider.alpoUserInformation.get { alpoUserInformationCallback ->
            alpoUserInformationCallback.value?.response?.let { response ->
                response.subscribeBy { optionalResponse ->
                    optionalResponse.value?.alerts?.let {
                            alerts -> showEntitlementsAlerts(this, alerts)
                    }
                }.disposeIn(activityLifecycleDisposeBag)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Converted to an observable so that every review-prompt moment the controller emits
        // triggers requestReviewPrompt until onStop clears the bag.
        BooksAppProvider.bookLibraryController.single.toObservable().flatMap {
            it.opportuneMomentForReviewPrompt
        }.subscribeBy {
            requestReviewPrompt(this)
        }.disposeIn(viewLifecycleDisposeBag)

        // Checked again on every start.
        showNotificationPermissionAlertIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        // Runs before the isFinishing check, so the listener is attached and a state that is
        // already READY launches at once.
        checkAppLaunchState()
        if (this.isFinishing) {
            return
        }
        // appReadyToLaunch also reaches this call, and the presenter decides whether a prompt is
        // needed.
        loginViewPresenter?.presentLoginIfNeeded(this)
    }

    override fun onStop() {
        super.onStop()
        // Detaches the content-state listener while the activity is stopped, and onResume attaches
        // it again through checkAppLaunchState. The subscription goes into the activity bag
        // because the view bag is cleared right after.
        bookLibraryController.single.map {
            it.contentState
        }.subscribeBy {
            it.removeListener(contentUpdateListener)
        }.disposeIn(activityLifecycleDisposeBag)

        viewLifecycleDisposeBag.clear()
    }

    override fun onDestroy() {
        // get() yields the controller only if it has already been provided, and otherwise no view
        // teardown happens.
        bookLibraryController.get()?.onDestroyView(this)
        alertReceiver?.onDestroy()
        // Unlike clear, dispose makes each bag dispose at once anything added to it later.
        activityLifecycleDisposeBag.dispose()
        viewLifecycleDisposeBag.dispose()
        super.onDestroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        bookLibraryController.single.subscribeBy {
            it.verifyViewStateAfterActivityRestore()
        }.disposeIn(viewLifecycleDisposeBag)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The controller gets the first chance to consume back, and default handling runs when it
        // returns false or has not been provided.
        if (bookLibraryController.get()?.handleBackPressed() != true) {
            super.onBackPressed()
        }
    }

    /**
     * Checks the current state as well as adding the listener, so a READY state reached while the
     * activity was stopped still removes the overlay.
     */
    private fun checkAppLaunchState() {
        bookLibraryController.single.map {
            it.contentState
        }.subscribeBy { contentState ->
            contentState.addListener(contentUpdateListener)
            // If not ready, will show the overlay in listener callback
            if (contentState.state == ContentState.State.READY) {
                appReadyToLaunch()
            }
        }.disposeIn(activityLifecycleDisposeBag)
    }

    /**
     * Runs on WAITING: the library view state is reset and the overlay covers the screen until
     * READY.
     */
    private fun resetState() {
        bookLibraryController.single.subscribeBy {
            it.resetLibraryViewState()
        }.disposeIn(viewLifecycleDisposeBag)

        launchOverlayController?.showOverlay()
    }

    /**
     * Order matters: the overlay is removed first, then the optional appconfig alert is shown, and
     * the login prompt comes only after that alert completes.
     */
    private fun appReadyToLaunch() {
        launchOverlayController?.removeOverlay()
        showAppconfigAlertIfNeeded() {
            loginViewPresenter?.presentLoginIfNeeded(this)
        }
    }

    private fun showAppconfigAlertIfNeeded(onComplete: () -> Unit) {
        // When there is no appconfig, onComplete runs at once.
        AppconfigHolder.appconfig?.let { appconfig ->
            AppconfigAlertPresenter.presentAlert(this, appconfig, onComplete)
        } ?: onComplete()
    }

    private fun showEntitlementsAlerts(
        activity: Activity,
        alerts: List<AlertDescription>,
    ) {
        for (alert in alerts) {
            // All entitlement alerts are presented under one shared preferences name.
            AlertPresenter.presentAlert(
                context = activity,
                preferencesName = "fi.selbenix.booksappui.entitlements",
                alertDescription = alert,
            )
        }
    }

    private fun showNotificationPermissionAlertIfNeeded() {
        Singles.zipToTuple(BooksAppProvider.pushNotifications.single, BooksAppProvider.loginStateProvider.single)
            .subscribeBy { (pushNotifications, loginStateProvider) ->
                val requireLogin = resources.getBoolean(R.bool.booksappui_notifications_require_login)
                // For example, when the boolean resource is false the alert is always considered,
                // and when it is true it is considered only for a logged-in user. It is presented
                // only if push notifications and their permissionAlert are present.
                if (requireLogin && loginStateProvider.isLoggedIn || !requireLogin) {
                    val permissionAlert = pushNotifications.value?.permissionAlert
                    permissionAlert?.presentAlert(this, notificationPermissionLauncher)
                }
            }.disposeIn(viewLifecycleDisposeBag)
    }
}
