/*
 * Sets up the app at process start: it builds the books app coordinator, analytics and the
 * entitlements provider, then starts the coordinator with that provider and the sign-in presenter.
 * The entitlements provider reads auth details and tokens from the legacy shared preferences and
 * keeps its worker url in step with the app config. On each login change it refreshes or resets
 * the library's user state. It is stored in Provider so that EntitlementsHelper and the
 * content-state listener can reach it.
 */
package fi.belraren.kirjat

import android.app.Application
import android.content.SharedPreferences
import fi.belraren.kirjat.analytics.BillingAnalyticsLogger
import fi.belraren.kirjat.analytics.FirebaseAnalyticsHolder
import fi.belraren.kirjat.entitlements.EntitlementsWorkerEntitlementsProvider
import fi.belraren.kirjat.entitlements.PrefsAuthDetailsGateway
import fi.belraren.kirjat.entitlements.PrefsTokenGateway
import fi.selbenix.booklibraryui.AppconfigHolder
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booksappui.BooksAppCoordinator
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils

@Suppress("unused")
class BooksApplication : Application() {

    private lateinit var preferences: SharedPreferences
    private lateinit var appCoordinator: BooksAppCoordinator

    override fun onCreate() {
        super.onCreate()

        appCoordinator = BooksAppCoordinator(
                this,
                applicationIdentifier = getString(R.string.richie_ads_app_id),
                configuration = BooksAppCoordinator.Configuration(getString(R.string.gcm_defaultSenderId)),
                activityCallbacks = ActivityCallbacks(),
                tokenProvider = EntitlementsHelper,
                categoryListIconProvider = CategoryListIconProviderImpl(),
        )

        // Must be set before configureEntitlementsProvider runs, because that method reads this
        // lateinit field to configure both gateways.
        preferences = AndroidVersionUtils.legacyPreferences(this)

        FirebaseAnalyticsHolder.configure(this)

        //Configure entitlements url
        appCoordinator.getBookLibraryController().contentState.addListener {
            // On each content state change, the url from the current app config is pushed to the
            // shared provider; a null config or url leaves the provider unchanged.
            val url = AppconfigHolder.appconfig?.entitlementsWorkerUrl
            if (url != null) {
                Provider.entitlementsProvider.get { entitlementsProvider: EntitlementsWorkerEntitlementsProvider -> entitlementsProvider.setUrl(url) }
            }
        }

        BillingAnalyticsLogger.configure(appCoordinator.getAdManager())

        val appdataNetworking = appCoordinator.getAppdataNetworking()

        val entitlementsProvider = configureEntitlementsProvider(
                appdataNetworking, appCoordinator.getBookLibraryController())

        // The same provider is passed for both of the first two parameters.
        appCoordinator.startWithoutEntitlements(entitlementsProvider, entitlementsProvider, SignInPresenter)
    }

    private fun configureEntitlementsProvider(
                    appdataNetworking: AppdataNetworking,
                    bookLibraryController: BookLibraryController,
            ): EntitlementsWorkerEntitlementsProvider {
        PrefsAuthDetailsGateway.configure(preferences)
        PrefsTokenGateway.configure(preferences)
        val entitlementsProvider = EntitlementsWorkerEntitlementsProvider(
                appdataNetworking = appdataNetworking,
                authDetailsGateway = PrefsAuthDetailsGateway,
                bearerTokenGateway = PrefsTokenGateway,
                cacheFile = FileProvider.entitlementsCache(filesDir)
        )

        // Keep the entitlements worker url in sync with the app config
        AppconfigHolder.appconfigListener.subscribeBy {
            val url = it.value?.entitlementsWorkerUrl
            if (url != null) {
                entitlementsProvider.setUrl(url)
            }
        }

        // Action bars are updated on every login change; a logged-in user then gets a refreshed
        // user state, otherwise it is reset.
        entitlementsProvider.loginStateDidChange.subscribe {
            bookLibraryController.updateActionBars()

            if (entitlementsProvider.isLoggedIn) {
                bookLibraryController.refreshUserState()
            } else {
                bookLibraryController.resetUserState()
            }
        }.ignoreDisposable()
        // Published only after the listeners above are attached.
        Provider.entitlementsProvider.set(entitlementsProvider)
        return entitlementsProvider

    }
}
