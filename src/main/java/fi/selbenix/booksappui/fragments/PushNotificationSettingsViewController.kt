/*
 * Keeps the notification settings layout in sync with three sources: the app configuration, which
 * supplies the section texts; the provider's enabled flag, read as a property and observed as a
 * flow; and the system-level permission to post notifications. Every change from these sources,
 * and every resume, runs the same full refresh. The switch writes the user's choice back to the
 * provider through a checked-change listener. The refresh detaches that listener while it sets the
 * switch itself, so refreshing never writes back into the provider.
 */
package fi.selbenix.booksappui.fragments

import android.view.View
import fi.selbenix.booksappui.databinding.FragmentNotificationsBinding
import fi.selbenix.booksappui.notifications.PushNotificationInfoProvider
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import io.reactivex.internal.disposables.DisposableContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class PushNotificationSettingsViewController(
    private val binding: FragmentNotificationsBinding,
    private val appconfig: CurrentValueObservable<BooksConfig>,
    private val pushNotificationInfoProvider: PushNotificationInfoProvider,
    private val disposeBag: DisposableContainer,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Read afresh on every access, so each refresh sees the current system setting.
     */
    private val areNotificationsEnabled: Boolean get() =
        AndroidVersionUtils.areNotificationsEnabled(binding.root.context)

    init {
        // Attached up front so the switch writes to the provider even before the first refresh has
        // run.
        setSwitchListenerEnabled(true)

        // Refreshes on each configuration emission; disposed through the bag that the fragment
        // clears.
        appconfig
            .subscribeBy { updateViews() }
            .disposeIn(disposeBag)

        // Collection runs until the supplied coroutine scope is cancelled.
        pushNotificationInfoProvider.notificationsEnabledFlow
            .onEach { updateViews() }
            .launchIn(coroutineScope)
    }

    private fun updateViews() {
        binding.notificationSettingsTopicsTitle.text = appconfig.value?.pushNotificationConfig?.topicsDescription
        binding.notificationSettingsTopicTitle.text = appconfig.value?.pushNotificationConfig?.topicsTitle

        // Detach the listener so that setting the switch state here doesn't write back to the provider
        setSwitchListenerEnabled(false)
        // When the system blocks notifications, the switch shows off and is disabled whatever the
        // provider holds, and an explanatory view appears; because the listener is detached, the
        // provider's stored value is not changed.
        if (areNotificationsEnabled) {
            binding.notificationSettingsTopicEnabled.isChecked =
                pushNotificationInfoProvider.notificationsEnabled
            binding.notificationSettingsTopicEnabled.isEnabled = true
            binding.notificationSettingsNotificationsDisabled.visibility = View.GONE
        } else {
            binding.notificationSettingsTopicEnabled.isChecked = false
            binding.notificationSettingsTopicEnabled.isEnabled = false
            binding.notificationSettingsNotificationsDisabled.visibility = View.VISIBLE
        }
        setSwitchListenerEnabled(true)
    }

    private fun setSwitchListenerEnabled(enabled: Boolean) {
        if (enabled) {
            binding.notificationSettingsTopicEnabled.setOnCheckedChangeListener { _, isChecked ->
                pushNotificationInfoProvider.notificationsEnabled = isChecked
            }
        } else {
            binding.notificationSettingsTopicEnabled.setOnCheckedChangeListener(null)
        }
    }

    /**
     * Neither subscription fires when only the system permission changes, so resuming refreshes
     * the views as well.
     */
    fun onResume() {
        updateViews()
    }
}
