/*
 * Builds the settings list model from the login state, user and subscription information, the app
 * config and an optional provider of extra account rows. The public create function forwards to
 * createViewModel, which puts the rows in a fixed order: an optional subscription card, then the
 * account group, then a help group only when a support link is configured, and the app version row
 * last. The top bar title is the user name line when logged in and null otherwise. Because the
 * model is a data class, the controller can compare a new model with the old one to skip redundant
 * redraws.
 */
package fi.selbenix.booksappui.settings

import android.content.Context
import android.content.res.Resources
import fi.selbenix.booksappui.R
import fi.selbenix.booksappui.entitlements.AlpoUserInformation
import fi.selbenix.booksappui.entitlements.LoginStateProvider
import fi.selbenix.booksappui.entitlements.UserInformationGateway
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.richieSdkGitCommitHash
import java.text.DateFormat

/**
 * Equality covers both the title and the items, which is what lets updateViews skip an unchanged
 * rebuild.
 */
data class SettingsViewModel internal constructor(
  val topBarTitle: String?,
  val items: List<SettingsViewModelItem>,
) {
  companion object {
    fun create(
      context: Context,
      resources: Resources,
      dateFormat: DateFormat,
      appconfig: BooksConfig,
      loginStateProvider: LoginStateProvider,
      userInformationGateway: UserInformationGateway,
      alpoUserInformation: AlpoUserInformation?,
      accountGroupItemProvider: ItemProvider?,
      settingsIconProvider: SettingsIconProvider,
    ): SettingsViewModel {
      return createViewModel(
        context = context,
        resources = resources,
        dateFormat = dateFormat,
        appconfig = appconfig,
        loginStateProvider = loginStateProvider,
        userInformationGateway = userInformationGateway,
        alpoUserInformation = alpoUserInformation,
        accountGroupItemProvider = accountGroupItemProvider,
        settingsIconProvider = settingsIconProvider,
      )
    }
  }
}

internal fun createViewModel(
    context: Context,
    resources: Resources,
    dateFormat: DateFormat,
    appconfig: BooksConfig,
    loginStateProvider: LoginStateProvider,
    userInformationGateway: UserInformationGateway,
    alpoUserInformation: AlpoUserInformation?,
    accountGroupItemProvider: ItemProvider?,
    settingsIconProvider: SettingsIconProvider,
): SettingsViewModel {
    // When logged in with an alpo username, the title comes from the settings_view_title resource
    // formatted with the email and the username. Without a username the title is the email alone,
    // and when logged out it is null.
    val username = if (loginStateProvider.isLoggedIn) {
        alpoUserInformation?.username?.let {
            resources.getString(R.string.settings_view_title, userInformationGateway.email, it)
        } ?: userInformationGateway.email
    } else {
        null
    }

    val items = mutableListOf<SettingsViewModelItem>()

    // The subscription card comes first and appears only when the response chain reaches a
    // subscriptionInfo.
    subscriptionItem(alpoUserInformation, resources, dateFormat)?.let {
        items.add(it)
    }

    // The account group always holds at least its title and the sign-in/sign-out row, so it is
    // never skipped.
    items.addAllNotEmpty(
        accountItems(appconfig, resources, loginStateProvider, alpoUserInformation, accountGroupItemProvider, settingsIconProvider),
    )

    // This group is empty, and so adds nothing, when none of the four support URLs is configured.
    items.addAllNotEmpty(
        supportItems(appconfig, resources),
    )

    val appVersion = AndroidVersionUtils.packageInfo(context).versionName
    // With versionName 3.1 and a hash abc123, the version text is "3.1 (abc123)". When
    // ifNotNullOrBlank yields null, orEmpty leaves no suffix and the text is "3.1".
    val sha = richieSdkGitCommitHash().ifNotNullOrBlank()?.let { " ($it)" }.orEmpty()
    items.add(AppVersionItem("$appVersion$sha"))

    return SettingsViewModel(
        topBarTitle = username,
        items = items,
    )
}

private fun subscriptionItem(alpoUserInformation: AlpoUserInformation?, resources: Resources, dateFormat: DateFormat): SubscriptionItem? {
    // A null at any step of the response chain means no subscription card.
    val subscriptionInfo = alpoUserInformation?.response?.value?.value?.subscriptionInfo ?: return null
    // The trial check comes first, so a trial shows the trial title even when it will auto-renew.
    val topText = when {
        subscriptionInfo.trial -> resources.getString(R.string.subscription_title_trial)
        subscriptionInfo.willAutoRenew -> resources.getString(R.string.subscription_title_will_renew)
        else -> resources.getString(R.string.subscription_title_will_not_renew)
    }
    val middleText = dateFormat.format(subscriptionInfo.endDate)
    // A trial that will renew gets the trial renewal subtitle, and a non-trial that will renew
    // gets the renewal subtitle. A subscription that will not renew, trial or not, gets no bottom
    // text.
    val bottomText = when {
        subscriptionInfo.trial && subscriptionInfo.willAutoRenew -> resources.getString(R.string.subscription_subtitle_trial_will_renew)
        subscriptionInfo.willAutoRenew -> resources.getString(R.string.subscription_subtitle_will_renew)
        else -> null
    }

    return SubscriptionItem(topText, middleText, bottomText)
}

private fun accountItems(
    appconfig: BooksConfig,
    resources: Resources,
    loginStateProvider: LoginStateProvider,
    alpoUserInformation: AlpoUserInformation?,
    accountGroupItemProvider: ItemProvider?,
    settingsIconProvider: SettingsIconProvider,
): MutableList<SettingsViewModelItem> {
    val items = mutableListOf<SettingsViewModelItem>()

    items.add(GroupTitleItem(resources.getString(R.string.account)))

    // Rows from the provider come right after the account title and before any config or server
    // links.
    accountGroupItemProvider?.items()?.let(items::addAll)

    appconfig.manageAccountUrl?.let { manageAccountUrl ->
        items.add(
            MenuItem(
                iconResourceId = R.drawable.settings_manage_account,
                title = resources.getString(R.string.manage_account),
                url = manageAccountUrl,
            ),
        )
    }

    // The server's links keep their order, and each link's icon id is mapped to a drawable by
    // settingsIconProvider.
    alpoUserInformation?.response?.value?.value?.settingsLinks?.forEach { settingsLink ->
        val icon = settingsIconProvider.iconForSettingsIconId(settingsLink.iconId)
        items.add(
            MenuItem(
                iconResourceId = icon,
                title = settingsLink.title,
                url = settingsLink.url,
                openExternalBrowser = settingsLink.openExternalBrowser,
            ),
        )
    }

    if (appconfig.pushNotificationConfig != null) {
        // The boolean comes from the notifications_require_login resource, so the row is hidden
        // only when login is required and the user is logged out.
        val hasNotificationEntitlement = resources.getBoolean(R.bool.booksappui_notifications_require_login)
        if ((hasNotificationEntitlement && loginStateProvider.isLoggedIn) || !hasNotificationEntitlement) {
            items.add(
                SettingsItem(
                    R.drawable.settings_notifications,
                    resources.getString(R.string.settings_item_notifications),
                    settingsItemType = SettingsItem.SettingsItemType.NOTIFICATIONS,
                ),
            )
        }
    }

    // The login row always closes the account group, and its icon, title and click action follow
    // the login state.
    if (loginStateProvider.isLoggedIn) {
        items.add(
            LoginItem(
                iconResourceId = R.drawable.settings_sign_out,
                title = resources.getString(R.string.sign_out),
                isLoggedIn = true,
            ),
        )
    } else {
        items.add(
            LoginItem(
                iconResourceId = R.drawable.settings_sign_in,
                title = resources.getString(R.string.sign_in),
                isLoggedIn = false,
            ),
        )
    }

    return items
}

private fun supportItems(appconfig: BooksConfig, resources: Resources): MutableList<SettingsViewModelItem> {
    val items = mutableListOf<SettingsViewModelItem>()

    appconfig.faqUrl?.let { faqUrl ->
        items.add(
            MenuItem(R.drawable.settings_faq, resources.getString(R.string.faq), faqUrl),
        )
    }

    appconfig.contactUrl?.let { contactUrl ->
        items.add(
            MenuItem(R.drawable.settings_contact, resources.getString(R.string.contact), contactUrl),
        )
    }

    appconfig.feedbackUrl?.let { feedbackUrl ->
        items.add(
            MenuItem(R.drawable.settings_feedback, resources.getString(R.string.feedback), feedbackUrl),
        )
    }

    appconfig.privacyPolicyUrl?.let { privacyPolicyUrl ->
        items.add(
            MenuItem(R.drawable.settings_privacy_policy, resources.getString(R.string.privacy_policy), privacyPolicyUrl),
        )
    }

    // The help title is inserted at index 0 only when at least one link exists, so the screen
    // never shows a title with no rows under it.
    if (items.isNotEmpty()) {
        items.add(0, GroupTitleItem(resources.getString(R.string.help)))
    }

    return items
}

/**
 * An empty group adds nothing, so the list gets no gap where a group would be.
 */
private fun <T> MutableList<T>.addAllNotEmpty(elements: List<T>) {
    if (elements.isNotEmpty()) {
        addAll(elements)
    }
}
