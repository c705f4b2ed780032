package fi.belraren.kirjat.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Holds one FirebaseAnalytics instance, which configure must set before firebaseAnalytics is read.
 */
object FirebaseAnalyticsHolder {

    lateinit var firebaseAnalytics: FirebaseAnalytics

    fun configure(context: Context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }
}
