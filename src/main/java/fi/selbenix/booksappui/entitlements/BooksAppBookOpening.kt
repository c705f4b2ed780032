/*
 * Hooks into book opening so that denials are explained with alerts and a network-error denial can
 * be overridden. onWillOpenBook passes any non-denied policy straight through and shows an alert
 * for each known denial reason. For network errors it first looks up the user's token data
 * asynchronously before deciding. Each branch hands either the original policy or ALLOW to the
 * callback, and in the network-error case it does so only after the lookup returns.
 */
package fi.selbenix.booksappui.entitlements

import android.content.Context
import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.library.Book
import fi.selbenix.booksappui.AlertBroadcaster
import fi.selbenix.booksappui.BooksAppProvider
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import java.util.Date

/**
 * [BookOpening] implementation that explains denied openings to the user. When opening was
 * denied because of a network error, the book is allowed to open within the offline grace period.
 */
class BooksAppBookOpening(private val context: Context) : BookOpening {
    /**
     * Resolved on demand inside the network-error branch rather than at construction.
     */
    private val alpoUserInformation: ProviderSingleWrapper<Optional<AlpoUserInformation>> =
        BooksAppProvider.alpoUserInformation

    override fun onWillOpenBook(
        book: Book,
        currentPolicy: BookOpeningPolicy,
        callback: (BookOpeningPolicy) -> Unit,
    ) {
        if (currentPolicy == BookOpeningPolicy.DENY) {
            when (currentPolicy.denialReason) {
                BookOpeningPolicy.DenialReason.NO_ACCESS -> {
                    AlertBroadcaster.noAccessErrorAlert(context)
                    callback(currentPolicy)
                }
                BookOpeningPolicy.DenialReason.NO_ENTITLEMENTS -> {
                    AlertBroadcaster.bookOpeningEntitlementsErrorAlert(context)
                    callback(currentPolicy)
                }
                BookOpeningPolicy.DenialReason.NETWORK_ERROR -> {
                    // The callback runs from the lookup's completion, so the caller may receive
                    // its decision later; without a grace end date the denial stands and, unlike
                    // expiry, no alert is shown.
                    this.alpoUserInformation.get { alpoUserInformation ->
                        val offlineGracePeriodEndDate =
                            alpoUserInformation.value?.tokenData?.offlineGracePeriodEndDate
                        if (offlineGracePeriodEndDate != null) {
                            callback(verifyOfflineGracePeriod(offlineGracePeriodEndDate, currentPolicy))
                        } else {
                            callback(currentPolicy)
                        }
                    }
                }
                else -> callback(currentPolicy)
            }
        } else {
            callback(currentPolicy)
        }
    }

    private fun verifyOfflineGracePeriod(
        offlineGracePeriodEndDate: Date,
        currentPolicy: BookOpeningPolicy,
    ): BookOpeningPolicy {
        val now = Date()
        // Compares against the device clock: with an end date one hour ahead the book opens, while
        // at or past the end date the original denial is returned together with an offline alert.
        return if (now.before(offlineGracePeriodEndDate)) {
            Log.debug {
                "Within offline grace period, allowing open. (current: $now, offline grace period end date: $offlineGracePeriodEndDate"
            }
            BookOpeningPolicy.ALLOW
        } else {
            Log.debug {
                "Not within offline grace period, denying open. (current: $now, offline grace period end date: $offlineGracePeriodEndDate"
            }
            AlertBroadcaster.offlineGracePeriodErrorAlert(context)
            currentPolicy
        }
    }

    override fun onDidOpenBook(book: Book, mediaType: BookType) {
    }
}
