/*
 * Gson-mapped library configuration holding optional extra categories, a license URL,
 * review-prompt thresholds and search settings, each null when the JSON leaves it out.
 */
package fi.selbenix.booklibraryui

import com.google.gson.annotations.SerializedName
import java.net.URL

data class BookLibraryAppconfig(
    @SerializedName("extra_categories")
    val extraCategories: List<Category>?,
    @SerializedName("widevine_license_url")
    val licenseUrl: URL?,
    @SerializedName("books_review_prompt")
    val reviewPrompt: ReviewPrompt?,
    @SerializedName("books_search")
    val searchConfig: SearchConfig?,
) {
    data class ReviewPrompt(
        @SerializedName("minimum_books_read")
        private val _minimumBooksRead: Int?,
        @SerializedName("minimum_days_as_user")
        private val _minimumDaysAsUser: Int?,
        @SerializedName("minimumDaysBetweenPrompts")
        private val _minimumDaysBetweenPrompts: Int?,
    ) {
        /**
         * Each threshold getter falls back to 0 when its JSON field is missing or null, so callers
         * always get an Int; for example, an absent minimum_books_read reads as 0.
         */
        val minimumBooksRead: Int
            get() = _minimumBooksRead ?: 0
        val minimumDaysAsUser: Int
            get() = _minimumDaysAsUser ?: 0
        val minimumDaysBetweenPrompts: Int
            get() = _minimumDaysBetweenPrompts ?: 0
    }

    data class Category(
        @SerializedName("display_name")
        val displayName: String,
        @SerializedName("name")
        val name: String
    )
}
