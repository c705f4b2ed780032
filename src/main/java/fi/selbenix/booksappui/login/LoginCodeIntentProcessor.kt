package fi.selbenix.booksappui.login

import android.content.Intent

/**
 * Reads the e-mail verification code from the login deep link (`<login scheme>://...?code=123456`)
 * that opens [LoginActivity]. An intent without such a link or code gives null.
 */
internal object LoginCodeIntentProcessor {
    private const val CODE_PARAMETER = "code"

    fun code(intent: Intent?): String? {
        val uri = intent?.takeIf { it.action == Intent.ACTION_VIEW }?.data ?: return null
        return uri.getQueryParameter(CODE_PARAMETER)?.takeIf { it.isNotBlank() }
    }
}
