/*
 * Supplies the typefaces used by the player and library screens, resolving one font resource per
 * property through the getFontOrNull extension on the context passed in. Every property is a val
 * with an initializer, so all lookups run once, in declaration order, while the object is being
 * constructed. Later reads return the stored Typeface or null without touching resources again.
 * Callers reach these values through the DataBindingValueProvider.Fonts interface, and because
 * each one is typed Typeface?, any consumer must cope with null.
 */
package fi.selbenix.booklibraryui.binding

import android.content.Context
import android.graphics.Typeface
import fi.selbenix.booklibraryui.R

/**
 * The context is kept as a private property; in this class it is read only by the initializers
 * below, all during construction, yet the reference stays held for as long as the provider lives.
 */
class DefaultFontProvider(private val context: Context): DataBindingValueProvider.Fonts {

    /**
     * First of the player fonts, all drawn from resources with the audiobooks_ prefix; as with
     * every property here, the value is fixed at construction, so a font that comes back null
     * stays null for this instance.
     */
    override val playerAuthorFont: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_author)

    /**
     * Each resource id is a constant from the generated R class, so a missing font resource fails
     * the build rather than yielding null here; a null value can only come from the getFontOrNull
     * call itself.
     */
    override val playerTitleFont: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_title)

    override val playerSleepTimerFont: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_sleep_timer)

    override val playerSpeedButtonFont: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_speed_button)

    override val playerSheetListItemFont: Typeface? =
        context.getFontOrNull(R.font.audiobooks_sheet_list_item)

    override val playerSeekBarPositionFont: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_seek_bar_position)

    override val playerSeekBarRemainingFont: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_seek_bar_remaining)

    override val playerTotalTimeRemainingFont: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_total_time_remaining)

    override val playerTocEntryDurationFont: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_toc_entry_duration)

    override val playerTocEntryTitleFont: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_toc_entry_title)

    /**
     * Property names must match the members of DataBindingValueProvider.Fonts exactly, so this one
     * and the next keep the names declared there; the resource id on the right can be changed
     * freely without touching the interface.
     */
    override val playerTocProgressHeaderProgress: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_toc_progress_header_progress)

    override val playerTocProgressHeaderRemaining: Typeface? =
        context.getFontOrNull(R.font.audiobooks_player_toc_progress_header_remaining)

    /**
     * From here to the end, the resources use the booklibraryui_ prefix; properties and resources
     * pair one to one, so adding a font means adding a font resource, an interface member and an
     * override here.
     */
    override val actionBarLabelButtonFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_action_bar_label_button)

    override val actionBarTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_action_bar_title)

    override val alertMessageFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_alert_message)

    override val bookActionsMenuItemFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_book_actions_menu_item)

    override val bookListItemAuthorFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_book_list_item_author)

    override val bookListItemCoverOverlayDescriptionFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_book_list_item_cover_overlay_description)

    override val bookListItemCoverOverlayTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_book_list_item_cover_overlay_title)

    override val bookListItemTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_book_list_item_title)

    override val bottomTabBarItemFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_bottom_tab_bar_item)

    override val categoryListItemFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_category_list_item)

    override val categoryListTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_category_list_title)

    override val compositionItemBookAuthorFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_composition_item_book_author)

    override val compositionItemBookTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_composition_item_book_title)

    override val compositionItemDescriptionFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_composition_item_description)

    override val compositionItemTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_composition_item_title)

    /**
     * The small title variant is a separate resource and lookup, so it can resolve to null even
     * when compositionItemTitleFont succeeds; nothing here substitutes one for the other.
     */
    override val compositionItemTitleSmallFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_composition_item_title_small)

    override val detailAuthorFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_author)

    override val detailBottomDetailTextFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_bottom_detail_text)

    override val detailBottomDetailTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_bottom_detail_title)

    override val detailButtonFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_button)

    override val detailDescriptionFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_description)

    override val detailRateBookTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_rate_book_title)

    override val detailReviewFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_review)

    override val detailReviewCountFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_review_count)

    override val detailReviewTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_review_title)

    override val detailSecondaryButtonFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_secondary_button)

    override val detailSecondaryButtonContentFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_secondary_button_content)

    override val detailSongItemArtistFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_song_item_artist)

    override val detailSongItemTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_song_item_title)

    override val detailTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_title)

    override val detailUpcomingTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_detail_upcoming_title)

    override val editModeButtonFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_edit_mode_button)

    override val libraryEmptyLibraryButtonFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_library_empty_library_button)

    override val libraryEmptyLibraryDescriptionFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_library_empty_library_description)

    /**
     * Each miniplayer font is looked up on its own, so a failure for one leaves the other
     * unaffected.
     */
    override val miniplayerRemainingFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_miniplayer_remaining)

    override val miniplayerTitleFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_miniplayer_title)

    override val podcastEpisodeCountFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_podcast_episode_count)

    override val progressUnitFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_progress_unit)

    override val progressValueFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_progress_value)

    override val searchViewFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_search_view)

    /**
     * The checked, general and unchecked segmented control typefaces are resolved independently; a
     * null for one does not fall back to another here, so any fallback between them has to happen
     * in the caller.
     */
    override val segmentedControlCheckedFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_segmented_control_checked)

    override val segmentedControlFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_segmented_control)

    /**
     * This is the last initializer to run; once it returns, construction is finished and every
     * property holds its final value.
     */
    override val segmentedControlUncheckedFont: Typeface? =
        context.getFontOrNull(R.font.booklibraryui_segmented_control_unchecked)

}
