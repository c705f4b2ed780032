/*
 * Reads night mode from the resources' configuration; an undefined night mode counts as not dark.
 */
package fi.selbenix.common.utils

import android.content.Context
import android.content.res.Configuration

fun Context.isDarkModeEnabled(): Boolean {
    return (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
