/*
 * Exposes one app-wide set of typefaces to data binding layouts. Each named slot is read from a
 * replaceable provider and falls back, slot by slot, to a default provider built from a Context.
 * Callers call initializeDefaultFontProvider first, then may swap in another provider with
 * setProvider, which notifies all bindings at once. A property-changed callback registered at
 * construction turns every such notification into a Unit on fontsUpdated, so code outside data
 * binding can react to the same change. Both providers are held as mutable state in this
 * singleton, and every getter reads them afresh without caching.
 */
package fi.selbenix.booklibraryui.binding

import android.content.Context
import android.graphics.Typeface
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * As a Kotlin object, a single instance is shared process-wide. Its init block runs on first
 * access, before any setProvider call can reach it, so no change notification is missed by the
 * fontsUpdated stream.
 */
object FontProvider : BaseObservable(), DataBindingValueProvider.Fonts {
    /**
     * Stays null until initializeDefaultFontProvider runs. Until then, every slot the custom
     * provider leaves null resolves to null, and so does every slot when no custom provider is
     * set.
     */
    private var defaultFontProvider: DataBindingValueProvider.Fonts? = null
    /**
     * Takes priority over the default for each slot. Nothing in this object clears it; setProvider
     * only replaces it.
     */
    private var fontProvider: DataBindingValueProvider.Fonts? = null
    /**
     * A PublishSubject replays nothing, so a subscriber only sees updates made after it
     * subscribes, not a provider that was set earlier.
     */
    private val fontsUpdatedPublisher: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Exposed as a plain Observable so outside code can subscribe but cannot emit.
     */
    val fontsUpdated: Observable<Unit> = fontsUpdatedPublisher

    init {
        // The callback ignores propertyId, so any change notification from this object becomes
        // exactly one Unit emission. This covers both notifyChange and a single-property notify.
        addOnPropertyChangedCallback(object : androidx.databinding.Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: androidx.databinding.Observable?, propertyId: Int) {
                fontsUpdatedPublisher.onNext(Unit)
            }
        })
    }

    /**
     * Builds a new default from the given context on each call, replacing any earlier one. It
     * sends no change notification, so bindings already evaluated keep their old typefaces until
     * the next notifyChange.
     */
    fun initializeDefaultFontProvider(context: Context) {
        defaultFontProvider = DefaultFontProvider(context)
    }

    /**
     * The new provider is consulted first for every slot from the next read on, while the default
     * still fills the slots it returns null for.
     */
    fun setProvider(fontProvider: DataBindingValueProvider.Fonts) {
        this.fontProvider = fontProvider
        // On BaseObservable, notifyChange signals that all properties changed. This makes bound
        // layouts re-read every getter and, through the init callback, emits once on fontsUpdated.
        notifyChange()
    }

    /**
     * Each getter follows the same rule: the custom provider's value if non-null, else the
     * default's, else null. Fallback is per slot. For example, if the custom provider returns null
     * for playerAuthorFont but a typeface for playerTitleFont, the first comes from the default
     * and the second from the custom provider.
     */
    @get:Bindable
    override val playerAuthorFont: Typeface?
        get() = fontProvider?.playerAuthorFont ?: defaultFontProvider?.playerAuthorFont

    @get:Bindable
    override val playerTitleFont: Typeface?
        get() = fontProvider?.playerTitleFont ?: defaultFontProvider?.playerTitleFont

    @get:Bindable
    override val playerSleepTimerFont: Typeface?
        get() = fontProvider?.playerSleepTimerFont ?: defaultFontProvider?.playerSleepTimerFont

    @get:Bindable
    override val playerSpeedButtonFont: Typeface?
        get() = fontProvider?.playerSpeedButtonFont ?: defaultFontProvider?.playerSpeedButtonFont

    @get:Bindable
    override val playerSheetListItemFont: Typeface?
        get() = fontProvider?.playerSheetListItemFont ?: defaultFontProvider?.playerSheetListItemFont

    @get:Bindable
    override val playerSeekBarPositionFont: Typeface?
        get() = fontProvider?.playerSeekBarPositionFont ?: defaultFontProvider?.playerSeekBarPositionFont // ktlint-disable max-line-length

    @get:Bindable
    override val playerSeekBarRemainingFont: Typeface?
        get() = fontProvider?.playerSeekBarRemainingFont ?: defaultFontProvider?.playerSeekBarRemainingFont // ktlint-disable max-line-length

    @get:Bindable
    override val playerTotalTimeRemainingFont: Typeface?
        get() = fontProvider?.playerTotalTimeRemainingFont ?: defaultFontProvider?.playerTotalTimeRemainingFont // ktlint-disable max-line-length

    @get:Bindable
    override val playerTocEntryDurationFont: Typeface?
        get() = fontProvider?.playerTocEntryDurationFont ?: defaultFontProvider?.playerTocEntryDurationFont // ktlint-disable max-line-length

    @get:Bindable
    override val playerTocEntryTitleFont: Typeface?
        get() = fontProvider?.playerTocEntryTitleFont ?: defaultFontProvider?.playerTocEntryTitleFont

    @get:Bindable
    override val playerTocProgressHeaderProgress: Typeface?
        get() = fontProvider?.playerTocProgressHeaderProgress ?: defaultFontProvider?.playerTocProgressHeaderProgress // ktlint-disable max-line-length

    @get:Bindable
    override val playerTocProgressHeaderRemaining: Typeface?
        get() = fontProvider?.playerTocProgressHeaderRemaining ?: defaultFontProvider?.playerTocProgressHeaderRemaining // ktlint-disable max-line-length

    @get:Bindable
    override val actionBarLabelButtonFont: Typeface?
        get() = fontProvider?.actionBarLabelButtonFont ?: defaultFontProvider?.actionBarLabelButtonFont

    @get:Bindable
    override val actionBarTitleFont: Typeface?
        get() = fontProvider?.actionBarTitleFont ?: defaultFontProvider?.actionBarTitleFont

    @get:Bindable
    override val alertMessageFont: Typeface?
        get() = fontProvider?.alertMessageFont ?: defaultFontProvider?.alertMessageFont

    @get:Bindable
    override val bookActionsMenuItemFont: Typeface?
        get() = fontProvider?.bookActionsMenuItemFont ?: defaultFontProvider?.bookActionsMenuItemFont

    @get:Bindable
    override val bookListItemAuthorFont: Typeface?
        get() = fontProvider?.bookListItemAuthorFont ?: defaultFontProvider?.bookListItemAuthorFont

    /**
     * Split across two lines but resolves with the same two-step fallback as the one-line getters.
     */
    @get:Bindable
    override val bookListItemCoverOverlayDescriptionFont: Typeface?
        get() = fontProvider?.bookListItemCoverOverlayDescriptionFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.bookListItemCoverOverlayDescriptionFont

    @get:Bindable
    override val bookListItemCoverOverlayTitleFont: Typeface?
        get() = fontProvider?.bookListItemCoverOverlayTitleFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.bookListItemCoverOverlayTitleFont

    @get:Bindable
    override val bookListItemTitleFont: Typeface?
        get() = fontProvider?.bookListItemTitleFont ?: defaultFontProvider?.bookListItemTitleFont

    @get:Bindable
    override val bottomTabBarItemFont: Typeface?
        get() = fontProvider?.bottomTabBarItemFont ?: defaultFontProvider?.bottomTabBarItemFont

    @get:Bindable
    override val categoryListItemFont: Typeface?
        get() = fontProvider?.categoryListItemFont ?: defaultFontProvider?.categoryListItemFont

    @get:Bindable
    override val categoryListTitleFont: Typeface?
        get() = fontProvider?.categoryListTitleFont ?: defaultFontProvider?.categoryListTitleFont

    @get:Bindable
    override val compositionItemBookAuthorFont: Typeface?
        get() = fontProvider?.compositionItemBookAuthorFont ?: defaultFontProvider?.compositionItemBookAuthorFont // ktlint-disable max-line-length

    @get:Bindable
    override val compositionItemBookTitleFont: Typeface?
        get() = fontProvider?.compositionItemBookTitleFont ?: defaultFontProvider?.compositionItemBookTitleFont // ktlint-disable max-line-length

    @get:Bindable
    override val compositionItemDescriptionFont: Typeface?
        get() = fontProvider?.compositionItemDescriptionFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.compositionItemDescriptionFont

    @get:Bindable
    override val compositionItemTitleFont: Typeface?
        get() = fontProvider?.compositionItemTitleFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.compositionItemTitleFont

    /**
     * There is no fallback between related slots. If both providers return null here, the result
     * is null rather than compositionItemTitleFont.
     */
    @get:Bindable
    override val compositionItemTitleSmallFont: Typeface?
        get() = fontProvider?.compositionItemTitleSmallFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.compositionItemTitleSmallFont

    /**
     * Because getters don't cache, a provider whose own values change over time is reflected on
     * the next read. Bindings, however, only re-read after a change notification from this object.
     */
    @get:Bindable
    override val detailAuthorFont: Typeface?
        get() = fontProvider?.detailAuthorFont ?: defaultFontProvider?.detailAuthorFont

    @get:Bindable
    override val detailBottomDetailTextFont: Typeface?
        get() = fontProvider?.detailBottomDetailTextFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.detailBottomDetailTextFont

    @get:Bindable
    override val detailBottomDetailTitleFont: Typeface?
        get() = fontProvider?.detailBottomDetailTitleFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.detailBottomDetailTitleFont

    @get:Bindable
    override val detailButtonFont: Typeface?
        get() = fontProvider?.detailButtonFont ?: defaultFontProvider?.detailButtonFont

    @get:Bindable
    override val detailDescriptionFont: Typeface?
        get() = fontProvider?.detailDescriptionFont ?: defaultFontProvider?.detailDescriptionFont

    @get:Bindable
    override val detailRateBookTitleFont: Typeface?
        get() = fontProvider?.detailRateBookTitleFont ?: defaultFontProvider?.detailRateBookTitleFont

    @get:Bindable
    override val detailReviewFont: Typeface?
        get() = fontProvider?.detailReviewFont ?: defaultFontProvider?.detailReviewFont

    @get:Bindable
    override val detailReviewCountFont: Typeface?
        get() = fontProvider?.detailReviewCountFont ?: defaultFontProvider?.detailReviewCountFont

    @get:Bindable
    override val detailReviewTitleFont: Typeface?
        get() = fontProvider?.detailReviewTitleFont ?: defaultFontProvider?.detailReviewTitleFont

    @get:Bindable
    override val detailUpcomingTitleFont: Typeface?
        get() = fontProvider?.detailUpcomingTitleFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.detailUpcomingTitleFont

    @get:Bindable
    override val detailSecondaryButtonFont: Typeface?
        get() = fontProvider?.detailSecondaryButtonFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.detailSecondaryButtonFont

    @get:Bindable
    override val detailSecondaryButtonContentFont: Typeface?
        get() = fontProvider?.detailSecondaryButtonContentFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.detailSecondaryButtonContentFont

    @get:Bindable
    override val detailSongItemArtistFont: Typeface?
        get() = fontProvider?.detailSongItemArtistFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.detailSongItemArtistFont

    @get:Bindable
    override val detailSongItemTitleFont: Typeface?
        get() = fontProvider?.detailSongItemTitleFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.detailSongItemTitleFont

    @get:Bindable
    override val detailTitleFont: Typeface?
        get() = fontProvider?.detailTitleFont ?: defaultFontProvider?.detailTitleFont

    @get:Bindable
    override val editModeButtonFont: Typeface?
        get() = fontProvider?.editModeButtonFont ?: defaultFontProvider?.editModeButtonFont

    @get:Bindable
    override val libraryEmptyLibraryButtonFont: Typeface?
        get() = fontProvider?.libraryEmptyLibraryButtonFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.libraryEmptyLibraryButtonFont

    @get:Bindable
    override val libraryEmptyLibraryDescriptionFont: Typeface?
        get() = fontProvider?.libraryEmptyLibraryDescriptionFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.libraryEmptyLibraryDescriptionFont

    @get:Bindable
    override val miniplayerRemainingFont: Typeface?
        get() = fontProvider?.miniplayerRemainingFont ?: defaultFontProvider?.miniplayerRemainingFont

    @get:Bindable
    override val miniplayerTitleFont: Typeface?
        get() = fontProvider?.miniplayerTitleFont ?: defaultFontProvider?.miniplayerTitleFont

    @get:Bindable
    override val podcastEpisodeCountFont: Typeface?
        get() = fontProvider?.podcastEpisodeCountFont ?: defaultFontProvider?.podcastEpisodeCountFont

    @get:Bindable
    override val progressUnitFont: Typeface?
        get() = fontProvider?.progressUnitFont ?: defaultFontProvider?.progressUnitFont

    @get:Bindable
    override val progressValueFont: Typeface?
        get() = fontProvider?.progressValueFont ?: defaultFontProvider?.progressValueFont

    @get:Bindable
    override val searchViewFont: Typeface?
        get() = fontProvider?.searchViewFont ?: defaultFontProvider?.searchViewFont

    /**
     * Likewise, the checked and unchecked variants do not fall back to segmentedControlFont. Each
     * of the three is resolved on its own.
     */
    @get:Bindable
    override val segmentedControlCheckedFont: Typeface?
        get() = fontProvider?.segmentedControlCheckedFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.segmentedControlCheckedFont

    @get:Bindable
    override val segmentedControlFont: Typeface?
        get() = fontProvider?.segmentedControlFont ?: defaultFontProvider?.segmentedControlFont

    @get:Bindable
    override val segmentedControlUncheckedFont: Typeface?
        get() = fontProvider?.segmentedControlUncheckedFont // ktlint-disable max-line-length
            ?: defaultFontProvider?.segmentedControlUncheckedFont
}
