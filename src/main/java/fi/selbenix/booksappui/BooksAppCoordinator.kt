/*
 * Builds the books app's shared objects at construction: crash reporting, the ad manager, an
 * Editions instance and a BookLibraryController. It then offers two start paths.
 * startWithEntitlements builds presenters and, when the library controller delivers app config,
 * sets up entitlements, email verification, push notifications and reporting filters from that
 * config. startWithoutEntitlements takes the login and user objects from the caller and only sets
 * up push and reporting. Both paths publish their objects through BooksAppProvider holders, and
 * later config callbacks check isSet on those holders so existing objects are reused. The
 * coordinator is passed to ApplicationLifecycle as its callbacks, and it refreshes entitlements
 * and push registration when the app comes to the foreground.
 */
package fi.selbenix.booksappui

import android.app.Application
import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.AppconfigHolder
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.CategoryListIconProvider
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.analytics.EditionsEventLogger
import fi.selbenix.booklibraryui.library.EditionsBooksContext
import fi.selbenix.booklibraryui.library.EditionsInitToken
import fi.selbenix.booksappui.binding.BooksAppBindingOverrideAdapterFactory
import fi.selbenix.booksappui.entitlements.AlpoEntitlementsProvider
import fi.selbenix.booksappui.entitlements.AlpoEntitlementsResponse
import fi.selbenix.booksappui.entitlements.BooksAppBookOpening
import fi.selbenix.booksappui.entitlements.BooksAppTokenProvider
import fi.selbenix.booksappui.entitlements.EmailVerifyNetworkGateway
import fi.selbenix.booksappui.entitlements.EntitlementsException
import fi.selbenix.booksappui.entitlements.ErrorType
import fi.selbenix.booksappui.entitlements.LoginStateProvider
import fi.selbenix.booksappui.entitlements.PreferencesUserInformationGateway
import fi.selbenix.booksappui.entitlements.UserInformationGateway
import fi.selbenix.booksappui.login.LoginPresenter
import fi.selbenix.booksappui.notifications.DummyPushNotificationInfoProvider
import fi.selbenix.booksappui.notifications.NotificationPermissionAlert
import fi.selbenix.booksappui.notifications.NotificationProcessor
import fi.selbenix.booksappui.notifications.NotificationRegistration
import fi.selbenix.booksappui.notifications.PushNotificationInfoProvider
import fi.selbenix.booksappui.notifications.PushNotifications
import fi.selbenix.booksappui.settings.SettingsIconProvider
import fi.selbenix.booksappui.settings.SettingsIconProviderImpl
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.analytics.AppInstallIdentifier
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.appconfig.RemoteReporting
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.notifications.NotificationAlertPresenter
import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.Editions

/**
 * Null optional arguments fall back to defaults: SettingsIconProviderImpl for icons and
 * BooksAppTokenProvider for tokens. A null configuration is accepted here, but
 * configurePushNotifications throws later if app config carries push settings.
 */
class BooksAppCoordinator(
    private val application: Application,
    private val applicationIdentifier: String,
    private val activityCallbacks: BooksAppActivityCallbacks,
    settingsIconProvider: SettingsIconProvider? = null,
    private val configuration: Configuration? = null,
    tokenProvider: TokenProvider? = null,
    categoryListIconProvider: CategoryListIconProvider? = null,
) : ApplicationLifecycle.Callbacks {
    /**
     * The sender id is read only by configurePushNotifications, where its absence raises
     * IllegalStateException.
     */
    data class Configuration(val gcmDefaultSenderId: String)

    /**
     * Assigned only by configureEntitlementsProvider, so it stays null on the
     * startWithoutEntitlements path, and onAppToForeground then refreshes nothing.
     */
    private var entitlementsProvider: AlpoEntitlementsProvider? = null

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so crash reporting
     * is configured before the ad manager and the other properties below are created.
     */
    init {
        CrashReportingUtils.init(application)
        RichieErrorReporting.configure(CrashReportingUtils)
    }

    private val applicationLifecycle: ApplicationLifecycle = ApplicationLifecycle(this)
    private val adManager: AdManager = AdManager.create(application, applicationIdentifier)
    /**
     * One networking instance is shared by the library controller, the email verify gateway and
     * the push registration downloader.
     */
    private val appdataNetworking = AdsPrivateApi.appdataNetworking(adManager)
    private val bookLibraryController: BookLibraryController

    init {
        Log.level = 3

        BooksAppProvider.activityCallbacks.set(activityCallbacks)
        BooksAppProvider.settingsIconProvider.set(settingsIconProvider ?: SettingsIconProviderImpl())

        val provider = tokenProvider ?: BooksAppTokenProvider(application)

        val eventLogger = EditionsEventLogger(adManager)
        // Editions initializes asynchronously, and the token records completion once the init
        // callback fires, so the library context can tell whether init has finished.
        val (editions, editionsInitToken) = configureEditions(provider, eventLogger)
        // For example, tabs containing ALL_BOOKS and MUSIC give the compositions "_categories" and
        // "_music"; other tabs add nothing.
        val contentCompositionsToLoad = activityCallbacks.tabs
            .let { extraCompositionsFromTabs(it) }
        bookLibraryController = BookLibraryController(
            context = application,
            extraCompositions = contentCompositionsToLoad,
            adManager = adManager,
            tokenProvider = provider,
            editionsBooksContext = EditionsBooksContext(editions, editionsInitToken, eventLogger),
            bookOpening = BooksAppBookOpening(application),
            categoryListIconProvider = categoryListIconProvider,
            bindingOverrideAdapterFactory = BooksAppBindingOverrideAdapterFactory(),
            appdataNetworking = appdataNetworking,
        )
    }

    fun getAdManager(): AdManager {
        return adManager
    }

    fun getAppdataNetworking(): AppdataNetworking = appdataNetworking

    fun getBookLibraryController(): BookLibraryController {
        return bookLibraryController
    }

    /**
     * configureEntitlementsProvider runs both inside the config callback and right after start.
     * The direct call acts only if AppconfigHolder already holds a verify URL and otherwise
     * returns at once; the callback then creates the provider or updates its URL.
     */
    fun startWithEntitlements(appAppconfigDataCallback: ((String) -> Unit)?) {
        val presenterFactory =
            PresenterFactory(application, bookLibraryController.contentState)

        BooksAppProvider.loginPresenter.set(presenterFactory.loginViewPresenter())
        BooksAppProvider.presenterFactory.set(Optional(presenterFactory))

        // Order inside the callback matters. configureEntitlementsProvider publishes the gateway
        // as the push info provider, and configurePushNotifications throws if that provider is
        // missing. So a config with push settings but no accessTokenVerifyUrl fails on this path.
        bookLibraryController.start { appconfig ->
            appAppconfigDataCallback?.invoke(appconfig)

            configureEntitlementsProvider(bookLibraryController)
            configureEmailVerifyNetworkGateway(appdataNetworking)
            configurePushNotifications(AppconfigHolder.appconfig?.pushNotificationConfig)
            configureRemoteReportingFilters(AppconfigHolder.appconfig?.remoteReporting)
        }

        configureEntitlementsProvider(bookLibraryController)
        BooksAppProvider.bookLibraryController.set(bookLibraryController)
    }

    /**
     * The caller supplies login state, user information and the login presenter. A missing push
     * info provider is replaced with DummyPushNotificationInfoProvider so that
     * configurePushNotifications finds one and does not throw.
     */
    fun startWithoutEntitlements(
        loginStateProvider: LoginStateProvider,
        userInformationGateway: UserInformationGateway,
        loginPresenter: LoginPresenter,
        pushNotificationInfoProvider: PushNotificationInfoProvider? = null
    ) {
        val pushInfoProvider: PushNotificationInfoProvider
        if (pushNotificationInfoProvider != null) {
            pushInfoProvider = pushNotificationInfoProvider
        } else {
            pushInfoProvider = DummyPushNotificationInfoProvider()
        }

        // These holders record that this path has no presenter factory, no entitlements provider
        // and no Alpo user information.
        BooksAppProvider.presenterFactory.set(Optional(null))
        BooksAppProvider.loginStateProvider.set(loginStateProvider)
        BooksAppProvider.userInformationGateway.set(userInformationGateway)
        BooksAppProvider.loginPresenter.set(loginPresenter)
        BooksAppProvider.alpoUserInformation.set(Optional(null))
        BooksAppProvider.entitlementsProvider.set(Optional(null))
        BooksAppProvider.pushNotificationInfoProvider.set(pushInfoProvider)

        // On this path the config callback sets up only push and reporting; entitlements and email
        // verification are never configured.
        bookLibraryController.start { _ ->
            configurePushNotifications(AppconfigHolder.appconfig?.pushNotificationConfig)
            configureRemoteReportingFilters(AppconfigHolder.appconfig?.remoteReporting)
        }

        BooksAppProvider.bookLibraryController.set(bookLibraryController)
    }

    /**
     * The entitlements refresh is launched as a coroutine, while the push registration update
     * below runs immediately without waiting for it.
     */
    override fun onAppToForeground() {
        CrashReportingUtils.setForeground(true)

        val appCoroutineScope = Scopes.main
        appCoroutineScope.launchWithOuterScope {
            try {
                entitlementsProvider?.refreshEntitlements()
            } catch (exception: EntitlementsException) {
                // Only ENTITLEMENTS errors close the open books. Other EntitlementsException types
                // are caught and ignored, and other exception types are not caught here.
                if (exception.errorType == ErrorType.ENTITLEMENTS) {
                    bookLibraryController.closeBooks()
                }
            }
        }
        BooksAppProvider.pushNotifications.get()
                ?.registration?.updateRegistration()
    }

    override fun onAppToBackground() {
        CrashReportingUtils.setForeground(false)
    }

    /**
     * Returns the Editions instance together with a token that stays incomplete until the
     * asynchronous initialize callback reports its result.
     */
    private fun configureEditions(tokenProvider: TokenProvider, eventLogger: EditionsEventLogger): Pair<Editions, EditionsInitToken> {
        val editions = Editions(
            appId = applicationIdentifier,
            tokenProvider = tokenProvider,
            analyticsListener = eventLogger,
            context = application,
            adManager = adManager
        )

        val token = EditionsInitToken()
        editions.initialize { initCompleted ->
            token.setInitCompleted(initCompleted)
        }

        return Pair(editions, token)
    }

    /**
     * Does nothing without accessTokenVerifyUrl. The first call with a URL creates the provider
     * and its gateway; later calls only push the possibly changed URL to the existing provider.
     */
    private fun configureEntitlementsProvider(bookLibraryController: BookLibraryController) {
        val url = AppconfigHolder.appconfig?.accessTokenVerifyUrl ?: return

        if (!BooksAppProvider.entitlementsProvider.isSet) {
            val application = application
            // The one gateway object serves as user information gateway, login state provider,
            // Alpo user information and push info provider, so all of them see the same login
            // state.
            val gateway = PreferencesUserInformationGateway(application)
            // Analytics attributes are wired before the provider is published, so later login
            // state changes reach the library controller.
            configureBookBillingAnalyticsExtraAttributes(bookLibraryController, gateway)
            val downloadQueue = URLDownloadQueue("Alpo entitlements queue", application)
            val provider = AlpoEntitlementsProvider(downloadQueue, gateway)
            BooksAppProvider.entitlementsProvider.set(Optional<AlpoEntitlementsProvider>(provider))

            BooksAppProvider.userInformationGateway.set(gateway)
            BooksAppProvider.loginStateProvider.set(gateway)
            BooksAppProvider.alpoUserInformation.set(Optional(gateway))
            BooksAppProvider.pushNotificationInfoProvider.set(gateway)
            this.entitlementsProvider = provider
        }

        this.entitlementsProvider?.setUrl(url)
    }

    /**
     * Creates the gateway on the first call that has a prefix URL; later calls only update the
     * prefix on the stored gateway. Without emailverifyPrefixUrl nothing changes.
     */
    private fun configureEmailVerifyNetworkGateway(downloadQueue: IUrlDownloadQueue) {
        val url = AppconfigHolder.appconfig?.emailverifyPrefixUrl ?: return
        if (BooksAppProvider.emailVerifyNetworkGateway.isSet) {
            BooksAppProvider.emailVerifyNetworkGateway.get()
                    ?.setPrefixUrl(url)
        } else {
            val emailVerifyNetworkGateway = EmailVerifyNetworkGateway(downloadQueue)
            emailVerifyNetworkGateway.setPrefixUrl(url)
            BooksAppProvider.emailVerifyNetworkGateway.set(emailVerifyNetworkGateway)
        }
    }

    /**
     * A key is added only when its data exists: userId comes from the token's sub and trial from
     * the entitlements response's subscription info. A logged-out user with no response gives an
     * empty map.
     */
    private fun extraAttributes(gateway: PreferencesUserInformationGateway): Map<String, Any> {
        val eventAttrs = mutableMapOf<String, Any>()
        gateway.tokenData?.sub?.let { userId ->
            eventAttrs["userId"] = userId
        }

        (gateway.response.value as? Optional<AlpoEntitlementsResponse>)?.value
            ?.subscriptionInfo?.let { subscriptionInfo ->
                eventAttrs["trial"] = subscriptionInfo.trial
            }
        return eventAttrs
    }

    /**
     * Seeds the attributes at once, then on each login state change recomputes them, refreshes or
     * resets the library's user state, and updates push registration so it matches the new user.
     */
    private fun configureBookBillingAnalyticsExtraAttributes(
        bookLibraryController: BookLibraryController,
        userInformationGateway: PreferencesUserInformationGateway
    ) {
        bookLibraryController.setAnalyticsExtraAttributes(extraAttributes(userInformationGateway))

        val disposable = userInformationGateway.loginStateDidChange.subscribe {
            bookLibraryController.setAnalyticsExtraAttributes(extraAttributes(userInformationGateway))
            if (userInformationGateway.isLoggedIn) {
                bookLibraryController.refreshUserState()
            } else {
                bookLibraryController.resetUserState()
            }
            // Update push notification registration on user state change.
            BooksAppProvider.pushNotifications.get()
                    ?.registration?.updateRegistration()
        }
        // The subscription is deliberately not kept for disposal, so it stays active for as long
        // as the gateway emits.
        disposable.ignoreDisposable()
    }

    /**
     * A null config clears the push holder. Otherwise an info provider and a sender id are
     * required, and either one missing throws. The first call builds the push objects, and later
     * calls only pass the new config to the existing instance.
     */
    private fun configurePushNotifications(pushNotificationConfig: PushNotificationsConfiguration?) {
        if (pushNotificationConfig == null) {
            BooksAppProvider.pushNotifications.set(null)
            return
        }

        val pushNotificationInfoProvider = BooksAppProvider.pushNotificationInfoProvider.get()
            ?: throw IllegalStateException("Push notification info provider not set")

        val gcmDefaultSenderId = configuration?.gcmDefaultSenderId
            ?: throw IllegalStateException("GCM sender id not set")


        if (!BooksAppProvider.pushNotifications.isSet) {
            // These preferences back both the install identifier and the permission alert's stored
            // state.
            val sharedPreferences = application.getSharedPreferences("books_push_prefs", Context.MODE_PRIVATE)
            val registeration = NotificationRegistration(
                context = application,
                config = pushNotificationConfig,
                downloader = UrlAsyncFactory(appdataNetworking),
                appInstallIdentifier = AppInstallIdentifier(sharedPreferences),
                gson = GsonProvider.defaultGson,
                infoProvider = pushNotificationInfoProvider,
                gcmSenderId = gcmDefaultSenderId,
            )

            val presenter = NotificationAlertPresenter(application)
            val processor = NotificationProcessor(context = application, presenter = presenter)

            val permissionAlert = NotificationPermissionAlert(pushNotificationConfig, sharedPreferences, pushNotificationInfoProvider)

            // Registration starts as soon as the object is built, before it is published to
            // BooksAppProvider.
            val pushNotifications = PushNotifications(
                pushNotificationConfig = pushNotificationConfig,
                registration = registeration,
                processor = processor,
                permissionAlert = permissionAlert
            ).apply {
                // When notifications are configured, kick off token registration.
                registration.updateRegistration()
            }

            BooksAppProvider.pushNotifications.set(pushNotifications)
        } else {
            // An existing instance keeps its original registration, info provider and sender id;
            // only the config is replaced.
            val pushNotifications = BooksAppProvider.pushNotifications.get()
            pushNotifications?.updateConfig(pushNotificationConfig)
        }
    }

    /**
     * A missing reporting config becomes an empty list, so filters from an earlier config are
     * replaced rather than left in place.
     */
    private fun configureRemoteReportingFilters(remoteReportingConfig: Collection<RemoteReporting>?) {
        val remoteReportings = remoteReportingConfig ?: emptyList()
        CrashReportingUtils.remoteReportingConfig = remoteReportings
    }

    /**
     * Only ALL_BOOKS and MUSIC map to extra compositions, and order follows the checks. For
     * example, a tab list with only MUSIC gives just "_music".
     */
    private fun extraCompositionsFromTabs(tabs: List<ITab>): Collection<String> {
        val addExtraCompositions = mutableListOf<String>()
        if (tabs.contains(Tab.ALL_BOOKS)) {
            addExtraCompositions.add("_categories")
        }
        if (tabs.contains(Tab.MUSIC)) {
            addExtraCompositions.add("_music")
        }
        return addExtraCompositions
    }
}
