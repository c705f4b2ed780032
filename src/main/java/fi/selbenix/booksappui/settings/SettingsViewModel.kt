package fi.selbenix.booksappui.settings

import android.content.Context
import android.content.res.Resources
import fi.selbenix.booksappui.entitlements.AlpoUserInformation
import fi.selbenix.booksappui.entitlements.LoginStateProvider
import fi.selbenix.booksappui.entitlements.UserInformationGateway
import fi.selbenix.common.appconfig.BooksConfig
import java.text.DateFormat

/**
 * Equality is structural, which lets the controller skip rebuilding the list when nothing changed.
 */
data class SettingsViewModel internal constructor(
  val topBarTitle: String?,
  val items: List<SettingsViewModelItem>,
) {
  companion object {
    /**
     * This returns a new instance on every call, built from the given config, login state and user
     * information.
     */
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
