/*
 * Holds the process-wide wrappers through which other code provides the book app's dependencies
 * and the activity awaits them, through single or a get callback. Members wrapped in Optional or
 * ProviderSingleOptionalWrapper may resolve to no value, and the activity then skips the related
 * feature, such as the login prompt, entitlement alerts or the notification permission alert.
 */
package fi.selbenix.booksappui

import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booksappui.entitlements.AlpoEntitlementsProvider
import fi.selbenix.booksappui.entitlements.AlpoUserInformation
import fi.selbenix.booksappui.entitlements.EmailVerifyNetworkGateway
import fi.selbenix.booksappui.entitlements.LoginStateProvider
import fi.selbenix.booksappui.entitlements.UserInformationGateway
import fi.selbenix.booksappui.login.LoginPresenter
import fi.selbenix.booksappui.notifications.PushNotificationInfoProvider
import fi.selbenix.booksappui.notifications.PushNotifications
import fi.selbenix.booksappui.settings.SettingsIconProvider
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.promise.ProviderSingleWrapper

object BooksAppProvider {
    /**
     * The internal members are reachable only from this module, and the others can be provided
     * from outside it.
     */
    internal val activityCallbacks = ProviderSingleWrapper<BooksAppActivityCallbacks>()
    internal val entitlementsProvider = ProviderSingleWrapper<Optional<AlpoEntitlementsProvider>>()
    val userInformationGateway = ProviderSingleWrapper<UserInformationGateway>()
    val loginStateProvider = ProviderSingleWrapper<LoginStateProvider>()
    internal val emailVerifyNetworkGateway = ProviderSingleWrapper<EmailVerifyNetworkGateway>()
    /**
     * The activity reads this through single, which waits for the value, and through get, which it
     * treats as possibly null.
     */
    val bookLibraryController = ProviderSingleWrapper<BookLibraryController>()
    val presenterFactory = ProviderSingleWrapper<Optional<PresenterFactory>>()
    val alpoUserInformation = ProviderSingleWrapper<Optional<AlpoUserInformation>>()
    val loginPresenter = ProviderSingleWrapper<LoginPresenter>()
    val settingsIconProvider = ProviderSingleWrapper<SettingsIconProvider>()
    val pushNotifications = ProviderSingleOptionalWrapper<PushNotifications>()
    val pushNotificationInfoProvider = ProviderSingleOptionalWrapper<PushNotificationInfoProvider>()
}
