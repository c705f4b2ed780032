/*
 * Decides whether now suits a review prompt, using the injected clock, a date saved in preferences
 * and the read-books store. If the saved date falls after the cooldown cutoff, the result is false
 * at once and the store is never read. Otherwise the server list must hold at least
 * minimumBooksRead items, and the oldest of them must have been added at least minimumDaysAsUser
 * whole days ago. The date is saved only when the answer is true, and only when the Single runs.
 */
package fi.selbenix.booklibraryui

import android.content.SharedPreferences
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.NormalClock
import fi.selbenix.common.Optional
import fi.selbenix.common.putDate
import fi.selbenix.common.getDate
import fi.selbenix.common.interfaces.Clock
import fi.selbenix.common.promise.ProviderSingleWrapper
import io.reactivex.Single
import java.util.Calendar
import java.util.concurrent.TimeUnit

class ReviewPrompt(
    var reviewPromptConfig: BookLibraryAppconfig.ReviewPrompt,
    private val preferences: SharedPreferences,
    private val clock: Clock = NormalClock()
) {

    private val readBooksListStore: ProviderSingleWrapper<Optional<ReadBooksListStore>> = Provider.readBooksListStore

    fun opportuneMomentForReviewPrompt(): Single<Boolean> {
        val minimumDaysBetweenPrompts = reviewPromptConfig.minimumDaysBetweenPrompts
        val lastPromptDate = preferences.getDate("lastpromptdate")
        // Read once here, so both checks and the saved date use this instant even if the Single
        // runs later.
        val currentDate = clock.currentDate
        if (lastPromptDate != null) {
            val calendar = Calendar.getInstance()
            calendar.time = currentDate
            calendar.add(Calendar.DAY_OF_YEAR, -minimumDaysBetweenPrompts)
            val minimumAllowedDate = calendar.time
            // Example: with now on day 10 and a minimum of 7, the cutoff is day 3, so a last
            // prompt on day 5 blocks while one on day 3 passes.
            if (lastPromptDate > minimumAllowedDate) {
                return Single.just(false) // not time yet
            }
        }
        return readBooksListStore.single.map { optionalReadBooksListStore ->
            val serverItems = optionalReadBooksListStore?.value?.serverReadBooksList?.items ?: emptyList()
            if (serverItems.size < reviewPromptConfig.minimumBooksRead) {
                return@map false
            }
            // the oldest added date tells how long the user has been reading
            val oldestAddDate = serverItems.minOf { it.addDate }
            val millisecondsSinceOldestBook = currentDate.time - oldestAddDate.time
            // The conversion truncates, so 47 hours counts as 1 day.
            val daysSinceOldestBook = TimeUnit.DAYS.convert(millisecondsSinceOldestBook, TimeUnit.MILLISECONDS)
            if (daysSinceOldestBook < reviewPromptConfig.minimumDaysAsUser) {
                return@map false
            }
            // remember when the prompt was last offered
            preferences.edit()
                .putDate("lastpromptdate", currentDate)
                .apply()
            true
        }
    }
}
