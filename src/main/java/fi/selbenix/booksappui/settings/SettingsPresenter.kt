/*
 * Opens the settings fragment in the form that suits the device. Tablets get a floating dialog,
 * and other devices get a full-screen fragment pushed onto the back stack.
 */
package fi.selbenix.booksappui.settings

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import fi.selbenix.booklibraryui.R

object SettingsPresenter {
    fun presentSettings(activity: Activity, accountGroupItemProvider: ItemProvider? = null) {
        // This cast throws if the caller's activity is not an AppCompatActivity.
        val fragmentActivity = activity as AppCompatActivity
        val fragmentManager = fragmentActivity.supportFragmentManager
        val settingsFragment = SettingsDialogFragment()
        settingsFragment.accountGroupItemProvider = accountGroupItemProvider

        // The device type is read by comparing two library string resources, so the choice follows
        // the resource qualifiers of the current configuration.
        if (fragmentActivity.resources.getString(R.string.booklibraryui_device_type) == fragmentActivity.resources.getString(R.string.booklibraryui_device_type_tablet)) {
            settingsFragment.show(fragmentManager, "dialog")
        } else {
            fragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                // Adding over android.R.id.content covers the whole screen. The back-stack entry
                // lets Back, or the fragment's Close button, remove it again.
                add(android.R.id.content, settingsFragment).addToBackStack(null).commit()
            }
        }
    }
}
