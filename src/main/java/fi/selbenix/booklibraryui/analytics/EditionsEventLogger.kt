/*
 * Turns analytics callbacks from the reading engine into book-level log events and ad-manager
 * page-display events for one open edition at a time. onDidOpenEdition must run first: it records
 * the active book and gives its guid a fresh State. onAnalyticsEvent then drops any event whose
 * IssueGuid differs from that book's edition UUID. Navigation events update the State and may push
 * the book guid to didCompleteEdition, and a destroy event clears both the book and its State.
 * Book events go through an optional BookEventLogger and are skipped when it is absent.
 */
package fi.selbenix.booklibraryui.analytics

import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsEventId
import fi.selbenix.editions.AnalyticsListener
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.json.JSONArray
import org.json.JSONObject

class EditionsEventLogger(private val adManager: AdManager) : AnalyticsListener {
    /**
     * Last page seen for the active book; -1 in either field means no valid page is known yet.
     */
    data class State(
        var currentPageNumber: Int = -1,
        var currentPageCount: Int = -1
    ) {
        val hasCurrentPage: Boolean
            get() = currentPageNumber != -1 && currentPageCount != -1
    }

    private val bookEventLogger: ProviderSingleWrapper<Optional<BookEventLogger>> = Provider.bookEventLogger
    private var activeBook: BookLibraryEntry? = null
    private val states = mutableMapOf<Guid, State>()
    private val didCompleteEditionSubject: PublishSubject<Guid> = PublishSubject.create()
    val didCompleteEdition: Observable<Guid> = didCompleteEditionSubject

    /**
     * An entry without an edition is ignored and leaves any earlier active book unchanged;
     * reopening the same guid resets its State.
     */
    internal fun onDidOpenEdition(bookLibraryEntry: BookLibraryEntry) {
        if (bookLibraryEntry.edition != null) {
            activeBook = bookLibraryEntry
            states[bookLibraryEntry.guid] = State()
            logger {
                it.logEvent("Did start reading book", bookLibraryEntry.guid, BookType.EDITION)
            }
        } else {
            Log.warn { "Book does not contain edition." }
        }
    }

    /**
     * Checks run in order (active book, IssueGuid, edition UUID, match), and the first failure
     * logs a warning and drops the event.
     */
    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        val book = activeBook

        if (book == null) {
            Log.warn { "Event for book that's not active: $event" }
            return
        }

        val receivedUuid = (event.parameters["IssueGuid"] as String?)
        if (receivedUuid == null) {
            Log.warn { "No UUID found in event: $event" }
            return
        }

        val expectedUuid = book.edition?.uuid?.toString() ?: run {
            Log.warn { "No edition UUID found in book: ${book.guid}" }
            return
        }

        if (receivedUuid != expectedUuid) {
            Log.warn { "UUIDs don't match. Got '$receivedUuid', expected '$expectedUuid" }
            return
        }

        when (event.name) {
            AnalyticsEventId.EVENT_DID_NAVIGATE_TO_PAGE -> {
                val pageNumber = event.parameters["IssuePageNumber"] as String?
                if (pageNumber == null) {
                    Log.warn { "Page number not received: $event" }
                    return
                }

                val totalNumberOfPages = event.parameters["IssuePageCount"] as String?
                if (totalNumberOfPages == null) {
                    Log.warn { "Page count not received: $event" }
                    return
                }

                // Raw strings are compared, so "12" and "12" signal completion but "012" and "12"
                // do not; it fires on every navigation to the last page.
                if (pageNumber == totalNumberOfPages) {
                    didCompleteEditionSubject.onNext(book.guid)
                }

                logger {
                    it.logEvent("Did change book page", book.guid, BookType.EDITION, mapOf(
                        "BookCurrentPage" to pageNumber,
                        "BookTotalPages" to totalNumberOfPages
                    ))
                }

                // The page-change event above is already sent, so a missing State still logs that
                // event but skips the page-display tracking.
                val currentState = states[book.guid]
                if (currentState == null) {
                    Log.warn("No state available for GUID on navigation event: ${book.guid}")
                    RichieErrorReporting.sendErrorReport(
                        "No state available on navigation event",
                        "Extra info",
                        mapOf("GUID" to book.guid.toString())
                    )
                    return
                }

                // Unparseable values are treated as "no page" (-1)
                val newPageNumber = try {
                    pageNumber.toInt()
                } catch (e: Throwable) {
                    Log.warn(e)
                    null
                } ?: -1
                val newPageCount = try {
                    totalNumberOfPages.toInt()
                } catch (e: Throwable) {
                    Log.warn(e)
                    null
                } ?: -1

                // A display is counted only for a one-page step forward with an unchanged page
                // count: State 4 of 20 followed by 5 of 20 logs, while 4 to 6 or 5 to 4 does not.
                // The first navigation after opening never logs because State holds -1.
                if (currentState.hasCurrentPage &&
                    currentState.currentPageCount == newPageCount &&
                    currentState.currentPageNumber + 1 == newPageNumber
                ) {
                    logPageDisplayEvent(book, newPageCount)
                }

                // The State is stored even after a failed parse, and the resulting -1 disables the
                // next comparison.
                currentState.currentPageNumber = newPageNumber
                currentState.currentPageCount = newPageCount
            }
            AnalyticsEventId.EVENT_DID_DESTROY_READING_ACTIVITY -> {
                logger {
                    it.logEvent("Did end reading book", book.guid, BookType.EDITION)
                }
                // Later events for this edition are dropped until onDidOpenEdition runs again.
                activeBook = null
                states.remove(book.guid)
            }
            else -> {
                Log.verbose { "Unhandled event: $event" }
            }
        }
    }

    /**
     * The block runs only when the provided Optional holds a logger; otherwise the event is
     * silently skipped.
     */
    private fun logger(loggerCompletion: (BookEventLogger) -> Unit) {
        bookEventLogger.get { optional ->
            optional.value?.let { completion ->
                loggerCompletion(completion)
            }
        }
    }

    private fun logPageDisplayEvent(book: BookLibraryEntry, numberOfPages: Int) {
        try {
            val eventNames = JSONArray()
            eventNames.put("edition")
            eventNames.put("page")
            eventNames.put("display")
            val attributes = JSONObject()
            attributes.put("guid", book.guid.toString())
            attributes.put("pages", numberOfPages)

            // The local copy lets the null check and the reads use the same map. Extra keys named
            // "guid" or "pages" replace those values, because JSONObject.put overwrites.
            val extraAttributes = this.extraAttributes
            if (extraAttributes != null) {
                extraAttributes.keys.forEach {
                    attributes.put(it, extraAttributes[it])
                }
            }

            adManager.addAnalyticsEvent("book", eventNames, attributes)
        } catch (e: Exception) {
            Log.error("Cannot log page display event", e)
            RichieErrorReporting.sendErrorReport(e)
        }
    }

    /**
     * Added to the attributes of every page-display event; null adds nothing.
     */
    var extraAttributes: Map<String, Any>? = null
}
