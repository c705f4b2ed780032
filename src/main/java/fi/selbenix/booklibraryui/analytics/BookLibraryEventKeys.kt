/*
 * Holds shared string keys for analytics: event names, followed by the attribute names that can
 * accompany them.
 */
package fi.selbenix.booklibraryui.analytics

/**
 * All entries are const val, so their values are inlined at compile time into every caller. Code
 * that uses them must be recompiled after a value changes.
 */
object BookLibraryEventKeys {
    /**
     * Event names are readable sentences with spaces. The exact text is what reaches the analytics
     * backend, so editing one changes the recorded event name.
     */
    const val EVENT_DID_ADD_BOOK_TO_READING_LIST          = "Did add book to reading list"
    const val EVENT_DID_REMOVE_BOOK_FROM_READING_LIST     = "Did remove book from reading list"
    const val EVENT_DID_REVIEW_BOOK                       = "Did review book"
    const val EVENT_DID_FINISH_OFFLINE_BOOK_DOWNLOAD      = "Did finish offline book download"
    const val EVENT_DID_START_OFFLINE_BOOK_DOWNLOAD       = "Did start offline book download"
    const val EVENT_DID_START_LISTENING_TO_BOOK           = "Did start listening to book"
    const val EVENT_DID_END_LISTENING_TO_BOOK             = "Did end listening to book"
    const val EVENT_DID_START_LISTENING_TO_TRACK          = "Did start listening to track"
    const val EVENT_DID_END_LISTENING_TO_TRACK            = "Did end listening to track"
    const val EVENT_DID_START_READING_BOOK                = "Did start reading book"
    const val EVENT_DID_END_READING_BOOK                  = "Did end reading book"
    const val EVENT_DID_CHANGE_BOOK_PAGE                  = "Did change book page"
    const val EVENT_DID_OPEN_BOOK_DETAILS_VIEW            = "Did open book details view"
    const val EVENT_DID_OPEN_BOOK_CATEGORY            = "Did open book category"
    /**
     * Named for a podcast, although every other event here refers to a book.
     */
    const val EVENT_DID_PROGRESS_IN_PODCAST                = "Did progress in podcast"

    /**
     * Attribute keys use CamelCase with no spaces, unlike the event names.
     */
    const val ATTRIBUTE_BOOK_TITLE              = "BookTitle"
    const val ATTRIBUTE_BOOK_AUTHOR             = "BookAuthor"
    const val ATTRIBUTE_BOOK_TOTAL_PAGES        = "BookTotalPages"
    const val ATTRIBUTE_BOOK_CURRENT_PAGE       = "BookCurrentPage"
    /**
     * Progress is a separate key from current and total pages.
     */
    const val ATTRIBUTE_BOOK_PROGRESS           = "BookProgress"
    const val ATTRIBUTE_BOOK_CATEGORY           = "BookCategory"
    /**
     * Category path is a separate key from the single category and the categories list.
     */
    const val ATTRIBUTE_BOOK_CATEGORY_PATH      = "BookCategoryPath"
    const val ATTRIBUTE_BOOK_CATEGORIES         = "BookCategories"
    const val ATTRIBUTE_BOOK_WORK_ID            = "BookWorkId"
    const val ATTRIBUTE_BOOK_MEDIA_TYPE         = "BookMediaType"
    const val ATTRIBUTE_BOOK_REVIEW             = "BookReview"
    const val ATTRIBUTE_BOOK_PUBLISHER          = "BookPublisher"
    /**
     * The e-book ISBN and the audiobook ISBN have separate keys.
     */
    const val ATTRIBUTE_BOOK_EPUB_ISBN          = "BookEpubISBN"
    const val ATTRIBUTE_BOOK_AUDIO_ISBN         = "BookAudioISBN"


    /**
     * Podcast attribute keys are grouped under their own PodcastId-style prefix.
     */
    const val ATTRIBUTE_PODCAST_ID                          = "PodcastId"
    /**
     * Both keys ending in Seconds are in seconds.
     */
    const val ATTRIBUTE_PODCAST_PROGRESS_SECONDS            = "PodcastProgressSeconds"
    const val ATTRIBUTE_PODCAST_EPISODE_TITLE               = "PodcastEpisodeTitle"
    const val ATTRIBUTE_PODCAST_EPISODE_AUTHOR              = "PodcastEpisodeAuthor"
    const val ATTRIBUTE_PODCAST_EPISODE_DURATION_SECONDS    = "PodcastEpisodeDurationSeconds"
    const val ATTRIBUTE_PODCAST_SERIES_TITLE                = "PodcastSeriesTitle"
}
