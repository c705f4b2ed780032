package fi.selbenix.common.ui

import android.app.Activity
import android.content.Intent

object LaunchUtils {
    /**
     * True when the launcher starts the main activity again over a task that already runs it; the
     * new instance should then finish and leave the running one in front.
     */
    fun isTryingToLaunchNewMainActivity(activity: Activity): Boolean {
        val intent = activity.intent ?: return false
        return !activity.isTaskRoot &&
            intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            intent.action == Intent.ACTION_MAIN
    }
}
