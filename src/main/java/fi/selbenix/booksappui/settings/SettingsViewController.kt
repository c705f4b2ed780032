/*
 * Builds the settings screen as a RecyclerView adapter: it rebuilds a SettingsViewModel whenever
 * the login state or app config changes, or when refresh is called, and shows its rows. In init
 * the controller subscribes to both sources, attaches itself to the list and builds the first
 * model. Each rebuild goes through updateViews, which skips unchanged models and otherwise
 * publishes the top bar title and rebinds every row. onCreateViewHolder and onBindViewHolder both
 * rely on the item's view type to pair each item with its matching holder. Call onDestroyView when
 * the view goes away, because it ends the subscriptions and detaches the adapter.
 */
package fi.selbenix.booksappui.settings

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booksappui.WebViewActivity
import fi.selbenix.booksappui.databinding.SettingsAppVersionBinding
import fi.selbenix.booksappui.databinding.SettingsGroupTitleBinding
import fi.selbenix.booksappui.databinding.SettingsLayoutItemBinding
import fi.selbenix.booksappui.databinding.SubscriptionLoyaltyTextBinding
import fi.selbenix.booksappui.entitlements.AlpoEntitlementsProvider
import fi.selbenix.booksappui.entitlements.AlpoUserInformation
import fi.selbenix.booksappui.entitlements.LoginStateProvider
import fi.selbenix.booksappui.entitlements.UserInformationGateway
import fi.selbenix.booksappui.fragments.PushNotificationSettingsFragment
import fi.selbenix.booksappui.login.LoginPresenter
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.ui.CustomTabLauncher
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewController(
  private val listView: RecyclerView,
  private val activity: () -> Activity?,
  private var appconfig: BooksConfig,
  private val loginStateProvider: LoginStateProvider,
  private val userInformationGateway: UserInformationGateway,
  private val loginPresenter: LoginPresenter,
  private val alpoUserInformation: AlpoUserInformation?,
  private val alpoEntitlementsProvider: AlpoEntitlementsProvider?,
  private val accountGroupItemProvider: ItemProvider?,
  private val appconfigListener: CurrentValueObservable<BooksConfig>,
  private val settingsIconProvider: SettingsIconProvider,
  private val scope: CoroutineScope,
) : RecyclerView.Adapter<SettingsListItemHolder>() {
  /**
   * Stays null until updateViews first runs with an activity available, and until then
   * getItemCount reports 0 rows.
   */
  private var viewModel: SettingsViewModel? = null
  private val disposeBag = CompositeDisposable()
  /**
   * Uses a fixed day.month.year pattern with two-digit day and month and Locale.ROOT, so the
   * subscription end date does not follow the device locale.
   */
  private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)
  /**
   * A BehaviorSubject keeps the latest title, so a subscriber that attaches after init still
   * receives the current title.
   */
  private val topBarShouldUpdatePublisher = BehaviorSubject.create<String>()
  /**
   * Created once from the list's context and reused for every binding inflated in
   * onCreateViewHolder.
   */
  private val layoutInflater = LayoutInflater.from(listView.context)

  init {
    // Both subscriptions go into disposeBag so that a single dispose call in onDestroyView ends
    // them together.
    disposeBag.addAll(
      loginStateProvider.loginStateDidChange.subscribe { updateViews() },
      appconfigListener.subscribe {
        // The field has to be updated before updateViews runs, because the model is built from
        // this field and not from the emitted value.
        appconfig = it
        updateViews()
      },
    )

    listView.layoutManager = LinearLayoutManager(listView.context)
    // The adapter attaches itself to the list, so the caller does not set up the list.
    listView.adapter = this

    // When activity() returns null here, the list stays empty until a later login, config or
    // refresh trigger.
    updateViews()
  }

  val topBarShouldUpdate: Observable<String> = topBarShouldUpdatePublisher

  /**
   * A PublishSubject, so only current subscribers hear about a click; it fires only for in-app web
   * view links and not for links opened in the external browser.
   */
  private val onDidClickWebViewItemSubject = PublishSubject.create<Unit>()
  val onDidClickWebViewItem: Observable<Unit> = onDidClickWebViewItemSubject

  /**
   * After this call no login or config change reaches the controller any more, so the same
   * instance cannot be reused for a new view.
   */
  fun onDestroyView() {
    disposeBag.dispose()
    listView.layoutManager = null
    listView.adapter = null
  }

  /**
   * This forces a rebuild, but updateViews still skips it when the new model equals the current
   * one.
   */
  fun refresh() {
    updateViews()
  }

  /**
   * The entitlement refresh runs in the given scope, and any failure is only logged. This method
   * does not rebuild the list itself.
   */
  fun refreshState() {
    scope.launchWithOuterScope {
      try {
        alpoEntitlementsProvider?.refreshEntitlements()
      } catch (error: Throwable) {
        Log.warn(error)
      }
    }
  }

  private fun updateViews() {
    // Building the model needs resources from the activity, so without one the current model is
    // kept.
    val context = activity() ?: return
    val viewModel = SettingsViewModel.create(
      context = context,
      resources = context.resources,
      dateFormat = dateFormat,
      appconfig = appconfig,
      loginStateProvider = loginStateProvider,
      userInformationGateway = userInformationGateway,
      alpoUserInformation = alpoUserInformation,
      accountGroupItemProvider = accountGroupItemProvider,
      settingsIconProvider = settingsIconProvider,
    )
    // This relies on data class equality, so an unchanged model neither re-emits the title nor
    // rebinds all rows.
    if (viewModel == this.viewModel) {
      return
    }

    // A null title, which is the logged-out case, is published as an empty string.
    topBarShouldUpdatePublisher.onNext(viewModel.topBarTitle ?: "")
    this.viewModel = viewModel
    notifyDataSetChanged()
  }

  private fun signOutButtonClicked() {
    Log.debug { "" }
    // Signing out here only clears the user information gateway and does not rebuild the list
    // directly.
    userInformationGateway.clear()
  }

  private fun signInButtonClicked(activity: Activity) {
    Log.debug { "" }
    loginPresenter.presentLogin(activity)
  }

  private fun openUrl(
    url: URL,
    openExternalBrowser: Boolean,
  ) {
    // A click is ignored when no activity is available.
    val activity = activity() ?: return
    Log.debug { "$url" }
    // When openExternalBrowser is true the link goes to CustomTabLauncher; otherwise subscribers
    // are notified first and then WebViewActivity is started.
    if (openExternalBrowser) {
      CustomTabLauncher.openWebView(activity, url)
    } else {
      onDidClickWebViewItemSubject.onNext(Unit)
      activity.startActivity(WebViewActivity.intent(activity, url))
    }
  }

  override fun onBindViewHolder(holder: SettingsListItemHolder, position: Int) {
    // Binding returns early without an activity, because the sign-in click handler needs one.
    val activity = activity() ?: return
    val item = viewModel?.items?.get(position) ?: return

    // The holder type matches the item because both come from the item's view type.
    when (item) {
      is GroupTitleItem -> {
        (holder as SettingsListItemHolder.Title).binding.settingsGroupTitle.setText(item.title)
      }
      is SubscriptionItem -> {
        (holder as SettingsListItemHolder.Subscription).binding.let { binding ->
          binding.subscriptionLoyaltyTitle.setText(item.topText)
          binding.subscriptionLoyaltyBigText.setText(item.middleText)
          binding.subscriptionLoyaltyDescription.setText(item.bottomText)
        }
      }
      is LoginItem -> {
        (holder as SettingsListItemHolder.MenuItem).binding.apply {
          settingsItemIcon.setImageResource(item.iconResourceId)
          settingsItemTitle.setText(item.title)
          root.setOnClickListener {
            // isLoggedIn is captured when the row is bound, and it decides between signing out and
            // presenting the login.
            if (item.isLoggedIn) signOutButtonClicked() else signInButtonClicked(activity)
          }
        }
      }
      is MenuItem -> {
        (holder as SettingsListItemHolder.MenuItem).binding.apply {
          settingsItemIcon.setImageResource(item.iconResourceId)
          settingsItemTitle.setText(item.title)
          root.setOnClickListener {
            openUrl(item.url, item.openExternalBrowser)
          }
        }
      }
      is OnClickMenuItem -> {
        (holder as SettingsListItemHolder.MenuItem).binding.apply {
          settingsItemIcon.setImageResource(item.iconResourceId)
          settingsItemTitle.setText(item.title)
          root.setOnClickListener { item.onClickListener.invoke() }
        }
      }
      is AppVersionItem -> {
        (holder as SettingsListItemHolder.Version).binding.settingsAppVersion.setText(item.version)
      }
      is SettingsItem -> {
        (holder as SettingsListItemHolder.MenuItem).binding.apply {
          settingsItemIcon.setImageResource(item.iconResourceId)
          settingsItemTitle.setText(item.title)
          root.setOnClickListener {
            // NOTIFICATIONS is the only type handled here, and it opens the push notification
            // settings in the current book library tab.
            when (item.settingsItemType) {
              SettingsItem.SettingsItemType.NOTIFICATIONS -> {
                openFragmentInCurrentBookLibraryTab(PushNotificationSettingsFragment())
              }
            }
          }
        }
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsListItemHolder {
    // viewType is the enum ordinal from getItemViewType. The -1 returned when there is no model
    // never reaches this line, because getItemCount is 0 in that case.
    val settingsItemType = SettingsViewModelItem.Type.values()[viewType]
    return when (settingsItemType) {
      SettingsViewModelItem.Type.GROUP_TITLE -> {
        SettingsListItemHolder.Title(
          SettingsGroupTitleBinding.inflate(layoutInflater, parent, false),
        )
      }
      SettingsViewModelItem.Type.SUBSCRIPTION -> {
        SettingsListItemHolder.Subscription(
          SubscriptionLoyaltyTextBinding.inflate(layoutInflater, parent, false),
        )
      }
      // onBindViewHolder casts LoginItem, MenuItem, OnClickMenuItem and SettingsItem rows to this
      // shared holder.
      SettingsViewModelItem.Type.MENU -> {
        SettingsListItemHolder.MenuItem(
          SettingsLayoutItemBinding.inflate(layoutInflater, parent, false),
        )
      }
      SettingsViewModelItem.Type.VERSION -> {
        SettingsListItemHolder.Version(
          SettingsAppVersionBinding.inflate(layoutInflater, parent, false),
        )
      }
    }
  }

  override fun getItemViewType(position: Int): Int {
    // Returns the ordinal of the item's Type, which onCreateViewHolder turns back into a Type with
    // values().
    return viewModel?.items?.get(position)?.type?.ordinal ?: -1
  }

  override fun getItemCount(): Int {
    return viewModel?.items?.size ?: 0
  }
}
