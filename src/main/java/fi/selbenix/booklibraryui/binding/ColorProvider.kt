/*
 * Resolves every color the data-binding layouts ask for from one shared, process-wide object. Each
 * getter asks the installed override provider first, then the resource-backed default provider,
 * and returns 0 when neither exists. The default is built by initializeDefaultColorProvider from
 * Resources, and the override is installed by setProvider. Both should be in place before layouts
 * first read a color: getters always compute live values, but bound views only re-read on a change
 * notification. Property-change notifications raised on this object are forwarded as Unit events
 * on colorsUpdated for code outside data binding.
 */
package fi.selbenix.booklibraryui.binding

import android.content.res.Resources
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * As a Kotlin object there is exactly one instance, created on first access. BaseObservable
 * supplies the callback registry that data binding and the init block hook into. Implementing
 * Colors lets this object be handed to anything that expects a Colors provider.
 */
object ColorProvider : BaseObservable(), DataBindingValueProvider.Colors {
    /**
     * PublishSubject keeps no history, so a subscriber only hears notifications raised after it
     * subscribed. Code that needs the current colors must read the getters once when it subscribes
     * rather than wait for an event. This line must stay above colorsUpdated: Kotlin runs property
     * initializers in textual order, and reading the subject earlier would hand out null.
     */
    private val colorsUpdatedPublisher = PublishSubject.create<Unit>()
    /**
     * The override is consulted first by every getter. While it is non-null it answers all
     * properties, including any it returns as 0, so the default provider is never reached. None of
     * the shown members resets it to null once it is set.
     */
    private var colorProvider: DataBindingValueProvider.Colors? = null
    /**
     * Only code in this module can install the fallback, because the function is internal. Each
     * call builds a fresh DefaultColorProvider and replaces any earlier one. Calling it again with
     * Resources from a changed configuration therefore swaps the fallback for all later reads.
     */
    internal fun initializeDefaultColorProvider(resources: Resources) {
        // Assigning swaps only the object. Bound views keep showing values read from the previous
        // default until a property-change notification reaches this object.
        defaultColorProvider = DefaultColorProvider(resources)
    }
    /**
     * This fallback is consulted when no override is set. Until initializeDefaultColorProvider
     * runs it is null, so every getter yields 0 when no override exists either. Its place below
     * the function does not matter, because its initializer depends on no other member.
     */
    private var defaultColorProvider: DefaultColorProvider? = null
    /**
     * Subscribers see the subject only as an Observable, so they can listen but cannot push events
     * of their own. Each event carries just Unit: listeners learn that something changed, not
     * which color, and must re-read the getters they care about.
     */
    val colorsUpdated: Observable<Unit> = colorsUpdatedPublisher
    /**
     * The callback is registered in init, so the forwarder exists before any outside code can
     * reach the singleton. No notification raised after first access is missed by colorsUpdated.
     */
    init {
        // Any bindable property change is re-emitted on colorsUpdated
        addOnPropertyChangedCallback(object : androidx.databinding.Observable.OnPropertyChangedCallback() {
            // propertyId is ignored, so a notification for one color's id and a whole-object
            // notification (BaseObservable.notifyChange reports id 0) each produce one event. Two
            // notifications in a row produce two events; nothing merges or filters them.
            override fun onPropertyChanged(sender: androidx.databinding.Observable?, propertyId: Int) {
                // RxJava subjects deliver onNext on the calling thread. Subscribers therefore run
                // on whichever thread raised the property change, unless they add observeOn
                // themselves.
                colorsUpdatedPublisher.onNext(Unit)
            }
        })
    }
    /**
     * A later call replaces the earlier override, so the last call wins. Getters read the field on
     * every access, so direct readers see new values at once, but bound views and colorsUpdated
     * react only once a property-change notification is raised. Passing ColorProvider itself would
     * make primaryColor read colorProvider.primaryColor, which is itself again, over and over
     * until the stack overflows.
     */
    fun setProvider(colorProvider: DataBindingValueProvider.Colors) {
        // Only the reference is stored, and the singleton keeps it reachable for the life of the
        // process. Any Context or view held by the provider stays in memory as long as it is
        // installed.
        this.colorProvider = colorProvider
    }
    @get:Bindable
    override val primaryColor: Int
        get() = colorProvider?.primaryColor ?: defaultColorProvider?.primaryColor ?: 0
    /**
     * The elvis fallbacks trigger on null only, never on a 0 color. If an override returns 0 for
     * primaryDarkColor, the expression colorProvider?.primaryDarkColor is a non-null 0, and the
     * default's value is skipped.
     */
    @get:Bindable
    override val primaryDarkColor: Int
        get() = colorProvider?.primaryDarkColor ?: defaultColorProvider?.primaryDarkColor ?: 0
    /**
     * The final 0 is the Android ARGB int for fully transparent black. A layout that reads
     * accentColor before either provider exists therefore draws nothing visible rather than
     * failing.
     */
    @get:Bindable
    override val accentColor: Int
        get() = colorProvider?.accentColor ?: defaultColorProvider?.accentColor ?: 0
    @get:Bindable
    override val unselectedColor: Int
        get() = colorProvider?.unselectedColor ?: defaultColorProvider?.unselectedColor ?: 0
    @get:Bindable
    override val backgroundBorderColor: Int
        get() = colorProvider?.backgroundBorderColor ?: defaultColorProvider?.backgroundBorderColor ?: 0
    @get:Bindable
    override val bookCoverLoadingBackgroundColor: Int
        get() = colorProvider?.bookCoverLoadingBackgroundColor ?: defaultColorProvider?.bookCoverLoadingBackgroundColor ?: 0
    @get:Bindable
    override val defaultActionBarBackgroundColor: Int
        get() = colorProvider?.defaultActionBarBackgroundColor ?: defaultColorProvider?.defaultActionBarBackgroundColor ?: 0
    @get:Bindable
    override val defaultActionBarTitleColor: Int
        get() = colorProvider?.defaultActionBarTitleColor ?: defaultColorProvider?.defaultActionBarTitleColor ?: 0
    @get:Bindable
    override val segmentedControlTintColor: Int
        get() = colorProvider?.segmentedControlTintColor ?: defaultColorProvider?.segmentedControlTintColor ?: 0
    /**
     * The choice of provider depends only on whether colorProvider is null, never on which
     * property is read. Whichever provider answers one getter therefore answers every other getter
     * read at the same moment.
     */
    @get:Bindable
    override val categoryListItemColor: Int
        get() = colorProvider?.categoryListItemColor ?: defaultColorProvider?.categoryListItemColor ?: 0
    @get:Bindable
    override val mainBackgroundColor: Int
        get() = colorProvider?.mainBackgroundColor ?: defaultColorProvider?.mainBackgroundColor ?: 0
    @get:Bindable
    override val bookDetailsBackgroundTopColor: Int
        get() = colorProvider?.bookDetailsBackgroundTopColor ?: defaultColorProvider?.bookDetailsBackgroundTopColor ?: 0
    @get:Bindable
    override val bookDetailsBackgroundBottomColor: Int
        get() = colorProvider?.bookDetailsBackgroundBottomColor ?: defaultColorProvider?.bookDetailsBackgroundBottomColor ?: 0
    @get:Bindable
    override val bookDetailsTextColor: Int
        get() = colorProvider?.bookDetailsTextColor ?: defaultColorProvider?.bookDetailsTextColor ?: 0
    /**
     * Traced over time: before initializeDefaultColorProvider runs, this returns 0. After it runs,
     * it returns the default provider's value. After setProvider, it returns the override's value,
     * and no shown member leads back to the default's value.
     */
    @get:Bindable
    override val buttonDisabledColor: Int
        get() = colorProvider?.buttonDisabledColor ?: defaultColorProvider?.buttonDisabledColor ?: 0
    @get:Bindable
    override val bookDetailsReviewBackgroundColor: Int
        get() = colorProvider?.bookDetailsReviewBackgroundColor ?: defaultColorProvider?.bookDetailsReviewBackgroundColor ?: 0
    @get:Bindable
    override val compositionItemTitleSmallColor: Int
        get() = colorProvider?.compositionItemTitleSmallColor ?: defaultColorProvider?.compositionItemTitleSmallColor ?: 0
    @get:Bindable
    override val compositionItemTitleColor: Int
        get() = colorProvider?.compositionItemTitleColor ?: defaultColorProvider?.compositionItemTitleColor ?: 0
    @get:Bindable
    override val compositionItemBookTitleColor: Int
        get() = colorProvider?.compositionItemBookTitleColor ?: defaultColorProvider?.compositionItemBookTitleColor ?: 0
    @get:Bindable
    override val compositionItemBookAuthorColor: Int
        get() = colorProvider?.compositionItemBookAuthorColor ?: defaultColorProvider?.compositionItemBookAuthorColor ?: 0
    @get:Bindable
    override val compositionItemDescriptionColor: Int
        get() = colorProvider?.compositionItemDescriptionColor ?: defaultColorProvider?.compositionItemDescriptionColor ?: 0
    @get:Bindable
    override val compositionItemDefaultTextColor: Int
        get() = colorProvider?.compositionItemDefaultTextColor ?: defaultColorProvider?.compositionItemDefaultTextColor ?: 0
    @get:Bindable
    override val bookDetailTitleColor: Int
        get() = colorProvider?.bookDetailTitleColor ?: defaultColorProvider?.bookDetailTitleColor ?: 0
    @get:Bindable
    override val bookDetailDetailColor: Int
        get() = colorProvider?.bookDetailDetailColor ?: defaultColorProvider?.bookDetailDetailColor ?: 0
    @get:Bindable
    override val bookDetailsBookTitleColor: Int
        get() = colorProvider?.bookDetailsBookTitleColor ?: defaultColorProvider?.bookDetailsBookTitleColor ?: 0
    @get:Bindable
    override val bookDetailsBookAuthorColor: Int
        get() = colorProvider?.bookDetailsBookAuthorColor ?: defaultColorProvider?.bookDetailsBookAuthorColor ?: 0
    @get:Bindable
    override val secondaryButtonStrokeUnselectedColor: Int
        get() = colorProvider?.secondaryButtonStrokeUnselectedColor ?: defaultColorProvider?.secondaryButtonStrokeUnselectedColor ?: 0
    @get:Bindable
    override val secondaryButtonStrokeSelectedColor: Int
        get() = colorProvider?.secondaryButtonStrokeSelectedColor ?: defaultColorProvider?.secondaryButtonStrokeSelectedColor ?: 0
    /**
     * The selected and unselected variants are separate properties, resolved separately. Nothing
     * here derives one from the other, so an override supplies each of them itself.
     */
    @get:Bindable
    override val secondaryButtonFillUnselectedColor: Int
        get() = colorProvider?.secondaryButtonFillUnselectedColor ?: defaultColorProvider?.secondaryButtonFillUnselectedColor ?: 0
    @get:Bindable
    override val secondaryButtonFillSelectedColor: Int
        get() = colorProvider?.secondaryButtonFillSelectedColor ?: defaultColorProvider?.secondaryButtonFillSelectedColor ?: 0
    @get:Bindable
    override val secondaryButtonTintUnselectedColor: Int
        get() = colorProvider?.secondaryButtonTintUnselectedColor ?: defaultColorProvider?.secondaryButtonTintUnselectedColor ?: 0
    @get:Bindable
    override val secondaryButtonTintSelectedColor: Int
        get() = colorProvider?.secondaryButtonTintSelectedColor ?: defaultColorProvider?.secondaryButtonTintSelectedColor ?: 0
    @get:Bindable
    override val secondaryButtonTextColor: Int
        get() = colorProvider?.secondaryButtonTextColor ?: defaultColorProvider?.secondaryButtonTextColor ?: 0
    @get:Bindable
    override val detailItemDividerColor: Int
        get() = colorProvider?.detailItemDividerColor ?: defaultColorProvider?.detailItemDividerColor ?: 0
    @get:Bindable
    override val detailReviewCountColor: Int
        get() = colorProvider?.detailReviewCountColor ?: defaultColorProvider?.detailReviewCountColor ?: 0
    @get:Bindable
    override val detailUpcomingTitleColor: Int
        get() = colorProvider?.detailUpcomingTitleColor ?: defaultColorProvider?.detailUpcomingTitleColor ?: 0
    @get:Bindable
    override val emptyLibraryButtonBackgroundColor: Int
        get() = colorProvider?.emptyLibraryButtonBackgroundColor ?: defaultColorProvider?.emptyLibraryButtonBackgroundColor ?: 0
    @get:Bindable
    override val emptyLibraryButtonTextColor: Int
        get() = colorProvider?.emptyLibraryButtonTextColor ?: defaultColorProvider?.emptyLibraryButtonTextColor ?: 0
    @get:Bindable
    override val emptyLibraryDescriptionColor: Int
        get() = colorProvider?.emptyLibraryDescriptionColor ?: defaultColorProvider?.emptyLibraryDescriptionColor ?: 0
    @get:Bindable
    override val bookListItemCoverOverlayBackgroundColor: Int
        get() = colorProvider?.bookListItemCoverOverlayBackgroundColor ?: defaultColorProvider?.bookListItemCoverOverlayBackgroundColor ?: 0
    @get:Bindable
    override val bookListItemCoverOverlayTitleColor: Int
        get() = colorProvider?.bookListItemCoverOverlayTitleColor ?: defaultColorProvider?.bookListItemCoverOverlayTitleColor ?: 0
    @get:Bindable
    override val bookListItemCoverOverlayDescriptionColor: Int
        get() = colorProvider?.bookListItemCoverOverlayDescriptionColor ?: defaultColorProvider?.bookListItemCoverOverlayDescriptionColor ?: 0
    @get:Bindable
    override val searchFieldContainerBackgroundColor: Int
        get() = colorProvider?.searchFieldContainerBackgroundColor ?: defaultColorProvider?.searchFieldContainerBackgroundColor ?: 0
    /**
     * A 0 result here is ambiguous. It comes out both when no provider exists and when a
     * provider's own value is 0, so callers cannot use 0 to detect that initialization has not
     * happened.
     */
    @get:Bindable
    override val transparentColor: Int
        get() = colorProvider?.transparentColor ?: defaultColorProvider?.transparentColor ?: 0
    @get:Bindable
    override val compositionItemPodcastEpisodeCountColor: Int
        get() = colorProvider?.compositionItemPodcastEpisodeCountColor ?: defaultColorProvider?.compositionItemPodcastEpisodeCountColor ?: 0
    @get:Bindable
    override val podcastListMainTextColor: Int
        get() = colorProvider?.podcastListMainTextColor ?: defaultColorProvider?.podcastListMainTextColor ?: 0
    @get:Bindable
    override val podcastListMainBackgroundColor: Int
        get() = colorProvider?.podcastListMainBackgroundColor ?: defaultColorProvider?.podcastListMainBackgroundColor ?: 0
    @get:Bindable
    override val podcastListAlternateTextColor: Int
        get() = colorProvider?.podcastListAlternateTextColor ?: defaultColorProvider?.podcastListAlternateTextColor ?: 0
    @get:Bindable
    override val podcastListAlternateBackgroundColor: Int
        get() = colorProvider?.podcastListAlternateBackgroundColor ?: defaultColorProvider?.podcastListAlternateBackgroundColor ?: 0
    @get:Bindable
    override val librarySelectedItemOverlayBackgroundColor: Int
        get() = colorProvider?.librarySelectedItemOverlayBackgroundColor ?: defaultColorProvider?.librarySelectedItemOverlayBackgroundColor ?: 0
    /**
     * The select-all button reads nine colors in this run: pressed, disabled and default states
     * for background, stroke and text. Each getter reads colorProvider anew. Reading all nine on
     * one thread, with no setProvider call in between, yields values from a single provider.
     */
    @get:Bindable
    override val libraryEditModeSelectAllButtonBackgroundPressedColor: Int
        get() = colorProvider?.libraryEditModeSelectAllButtonBackgroundPressedColor ?: defaultColorProvider?.libraryEditModeSelectAllButtonBackgroundPressedColor ?: 0
    @get:Bindable
    override val libraryEditModeSelectAllButtonBackgroundDisabledColor: Int
        get() = colorProvider?.libraryEditModeSelectAllButtonBackgroundDisabledColor ?: defaultColorProvider?.libraryEditModeSelectAllButtonBackgroundDisabledColor ?: 0
    @get:Bindable
    override val libraryEditModeSelectAllButtonBackgroundDefaultColor: Int
        get() = colorProvider?.libraryEditModeSelectAllButtonBackgroundDefaultColor ?: defaultColorProvider?.libraryEditModeSelectAllButtonBackgroundDefaultColor ?: 0
    @get:Bindable
    override val libraryEditModeSelectAllButtonBackgroundStrokePressedColor: Int
        get() = colorProvider?.libraryEditModeSelectAllButtonBackgroundStrokePressedColor ?: defaultColorProvider?.libraryEditModeSelectAllButtonBackgroundStrokePressedColor ?: 0
    @get:Bindable
    override val libraryEditModeSelectAllButtonBackgroundStrokeDisabledColor: Int
        get() = colorProvider?.libraryEditModeSelectAllButtonBackgroundStrokeDisabledColor ?: defaultColorProvider?.libraryEditModeSelectAllButtonBackgroundStrokeDisabledColor ?: 0
    @get:Bindable
    override val libraryEditModeSelectAllButtonBackgroundStrokeDefaultColor: Int
        get() = colorProvider?.libraryEditModeSelectAllButtonBackgroundStrokeDefaultColor ?: defaultColorProvider?.libraryEditModeSelectAllButtonBackgroundStrokeDefaultColor ?: 0
    @get:Bindable
    override val libraryEditModeSelectAllButtonTextPressedColor: Int
        get() = colorProvider?.libraryEditModeSelectAllButtonTextPressedColor ?: defaultColorProvider?.libraryEditModeSelectAllButtonTextPressedColor ?: 0
    @get:Bindable
    override val libraryEditModeSelectAllButtonTextDisabledColor: Int
        get() = colorProvider?.libraryEditModeSelectAllButtonTextDisabledColor ?: defaultColorProvider?.libraryEditModeSelectAllButtonTextDisabledColor ?: 0
    @get:Bindable
    override val libraryEditModeSelectAllButtonTextDefaultColor: Int
        get() = colorProvider?.libraryEditModeSelectAllButtonTextDefaultColor ?: defaultColorProvider?.libraryEditModeSelectAllButtonTextDefaultColor ?: 0
    /**
     * This run mirrors the select-all run with the same nine pressed, disabled and default roles.
     * Each delete-button role has its own BR id, so bindings can be refreshed one role at a time.
     */
    @get:Bindable
    override val libraryEditModeDeleteButtonBackgroundPressedColor: Int
        get() = colorProvider?.libraryEditModeDeleteButtonBackgroundPressedColor ?: defaultColorProvider?.libraryEditModeDeleteButtonBackgroundPressedColor ?: 0
    @get:Bindable
    override val libraryEditModeDeleteButtonBackgroundDisabledColor: Int
        get() = colorProvider?.libraryEditModeDeleteButtonBackgroundDisabledColor ?: defaultColorProvider?.libraryEditModeDeleteButtonBackgroundDisabledColor ?: 0
    @get:Bindable
    override val libraryEditModeDeleteButtonBackgroundDefaultColor: Int
        get() = colorProvider?.libraryEditModeDeleteButtonBackgroundDefaultColor ?: defaultColorProvider?.libraryEditModeDeleteButtonBackgroundDefaultColor ?: 0
    @get:Bindable
    override val libraryEditModeDeleteButtonBackgroundStrokePressedColor: Int
        get() = colorProvider?.libraryEditModeDeleteButtonBackgroundStrokePressedColor ?: defaultColorProvider?.libraryEditModeDeleteButtonBackgroundStrokePressedColor ?: 0
    @get:Bindable
    override val libraryEditModeDeleteButtonBackgroundStrokeDisabledColor: Int
        get() = colorProvider?.libraryEditModeDeleteButtonBackgroundStrokeDisabledColor ?: defaultColorProvider?.libraryEditModeDeleteButtonBackgroundStrokeDisabledColor ?: 0
    @get:Bindable
    override val libraryEditModeDeleteButtonBackgroundStrokeDefaultColor: Int
        get() = colorProvider?.libraryEditModeDeleteButtonBackgroundStrokeDefaultColor ?: defaultColorProvider?.libraryEditModeDeleteButtonBackgroundStrokeDefaultColor ?: 0
    @get:Bindable
    override val libraryEditModeDeleteButtonTextPressedColor: Int
        get() = colorProvider?.libraryEditModeDeleteButtonTextPressedColor ?: defaultColorProvider?.libraryEditModeDeleteButtonTextPressedColor ?: 0
    @get:Bindable
    override val libraryEditModeDeleteButtonTextDisabledColor: Int
        get() = colorProvider?.libraryEditModeDeleteButtonTextDisabledColor ?: defaultColorProvider?.libraryEditModeDeleteButtonTextDisabledColor ?: 0
    @get:Bindable
    override val libraryEditModeDeleteButtonTextDefaultColor: Int
        get() = colorProvider?.libraryEditModeDeleteButtonTextDefaultColor ?: defaultColorProvider?.libraryEditModeDeleteButtonTextDefaultColor ?: 0
    /**
     * The miniplayer members, like the rest, are computed on every read and never stored. Swapping
     * either provider changes them all on the next read, with no cached copy to invalidate here.
     */
    @get:Bindable
    override val miniplayerBackgroundColor: Int
        get() = colorProvider?.miniplayerBackgroundColor ?: defaultColorProvider?.miniplayerBackgroundColor ?: 0
    @get:Bindable
    override val miniplayerTitleColor: Int
        get() = colorProvider?.miniplayerTitleColor ?: defaultColorProvider?.miniplayerTitleColor ?: 0
    @get:Bindable
    override val miniplayerRemainingColor: Int
        get() = colorProvider?.miniplayerRemainingColor ?: defaultColorProvider?.miniplayerRemainingColor ?: 0
    @get:Bindable
    override val miniplayerButtonTint: Int
        get() = colorProvider?.miniplayerButtonTint ?: defaultColorProvider?.miniplayerButtonTint ?: 0
    @get:Bindable
    override val bookActionsMenuItemTintColor: Int
        get() = colorProvider?.bookActionsMenuItemTintColor ?: defaultColorProvider?.bookActionsMenuItemTintColor ?: 0
    @get:Bindable
    override val detailDownloadProgressBorderColor: Int
        get() = colorProvider?.detailDownloadProgressBorderColor ?: defaultColorProvider?.detailDownloadProgressBorderColor ?: 0
    @get:Bindable
    override val detailDownloadProgressCircleColor: Int
        get() = colorProvider?.detailDownloadProgressCircleColor ?: defaultColorProvider?.detailDownloadProgressCircleColor ?: 0
    @get:Bindable
    override val bookListItemRatingNotRatedColor: Int
        get() = colorProvider?.bookListItemRatingNotRatedColor ?: defaultColorProvider?.bookListItemRatingNotRatedColor ?: 0
    @get:Bindable
    override val bookListItemRatingRatedColor: Int
        get() = colorProvider?.bookListItemRatingRatedColor ?: defaultColorProvider?.bookListItemRatingRatedColor ?: 0
    @get:Bindable
    override val bookListItemTitleColor: Int
        get() = colorProvider?.bookListItemTitleColor ?: defaultColorProvider?.bookListItemTitleColor ?: 0
    @get:Bindable
    override val bookListItemAuthorColor: Int
        get() = colorProvider?.bookListItemAuthorColor ?: defaultColorProvider?.bookListItemAuthorColor ?: 0
    @get:Bindable
    override val filterListItemBackgroundColor: Int
        get() = colorProvider?.filterListItemBackgroundColor ?: defaultColorProvider?.filterListItemBackgroundColor ?: 0
    @get:Bindable
    override val filterListItemBackgroundSelectedColor: Int
        get() = colorProvider?.filterListItemBackgroundSelectedColor ?: defaultColorProvider?.filterListItemBackgroundSelectedColor ?: 0
    @get:Bindable
    override val tabBarBackgroundColor: Int
        get() = colorProvider?.tabBarBackgroundColor ?: defaultColorProvider?.tabBarBackgroundColor ?: 0
    @get:Bindable
    override val tabBarTintSelectedColor: Int
        get() = colorProvider?.tabBarTintSelectedColor ?: defaultColorProvider?.tabBarTintSelectedColor ?: 0
    @get:Bindable
    override val tabBarTintUnselectedColor: Int
        get() = colorProvider?.tabBarTintUnselectedColor ?: defaultColorProvider?.tabBarTintUnselectedColor ?: 0
    @get:Bindable
    override val musicItemTitleColor: Int
        get() = colorProvider?.musicItemTitleColor ?: defaultColorProvider?.musicItemTitleColor ?: 0
    @get:Bindable
    override val musicItemArtistColor: Int
        get() = colorProvider?.musicItemArtistColor ?: defaultColorProvider?.musicItemArtistColor ?: 0
    @get:Bindable
    override val musicItemCaretColor: Int
        get() = colorProvider?.musicItemCaretColor ?: defaultColorProvider?.musicItemCaretColor ?: 0
    @get:Bindable
    override val actionBarLabelButtonColor: Int
        get() = colorProvider?.actionBarLabelButtonColor ?: defaultColorProvider?.actionBarLabelButtonColor ?: 0
    @get:Bindable
    override val actionBarButtonTintColor: Int
        get() = colorProvider?.actionBarButtonTintColor ?: defaultColorProvider?.actionBarButtonTintColor ?: 0
    @get:Bindable
    override val removeCircleTintColor: Int
        get() = colorProvider?.removeCircleTintColor ?: defaultColorProvider?.removeCircleTintColor ?: 0
    @get:Bindable
    override val dragHandleTintColor: Int
        get() = colorProvider?.dragHandleTintColor ?: defaultColorProvider?.dragHandleTintColor ?: 0
    @get:Bindable
    override val categoryListDividerColor: Int
        get() = colorProvider?.categoryListDividerColor ?: defaultColorProvider?.categoryListDividerColor ?: 0
    @get:Bindable
    override val buttonBackgroundColor: Int
        get() = colorProvider?.buttonBackgroundColor ?: defaultColorProvider?.buttonBackgroundColor ?: 0
    @get:Bindable
    override val smallIconTint: Int
        get() = colorProvider?.smallIconTint ?: defaultColorProvider?.smallIconTint ?: 0
    /**
     * The start and end of this gradient come from two separate reads. A gradient built from them
     * gets one provider's pair unless setProvider runs between the two reads.
     */
    @get:Bindable
    override val detailSecondaryGradientStart: Int
        get() = colorProvider?.detailSecondaryGradientStart ?: defaultColorProvider?.detailSecondaryGradientStart ?: 0
    @get:Bindable
    override val detailSecondaryGradientEnd: Int
        get() = colorProvider?.detailSecondaryGradientEnd ?: defaultColorProvider?.detailSecondaryGradientEnd ?: 0
    /**
     * Player colors resolve from the providers at read time. A player screen first bound after
     * setProvider already shows the override's colors, with no notification needed for that first
     * bind.
     */
    @get:Bindable
    override val playerPlayerBackgroundColor: Int
        get() = colorProvider?.playerPlayerBackgroundColor ?: defaultColorProvider?.playerPlayerBackgroundColor ?: 0
    @get:Bindable
    override val playerTocBackgroundColor: Int
        get() = colorProvider?.playerTocBackgroundColor ?: defaultColorProvider?.playerTocBackgroundColor ?: 0
    @get:Bindable
    override val playerMainTintColor: Int
        get() = colorProvider?.playerMainTintColor ?: defaultColorProvider?.playerMainTintColor ?: 0
    @get:Bindable
    override val playerDarkTintColor: Int
        get() = colorProvider?.playerDarkTintColor ?: defaultColorProvider?.playerDarkTintColor ?: 0
    @get:Bindable
    override val playerSeekBarThumbTintColor: Int
        get() = colorProvider?.playerSeekBarThumbTintColor ?: defaultColorProvider?.playerSeekBarThumbTintColor ?: 0
    @get:Bindable
    override val playerSeekBarProgressTintColor: Int
        get() = colorProvider?.playerSeekBarProgressTintColor ?: defaultColorProvider?.playerSeekBarProgressTintColor ?: 0
    @get:Bindable
    override val playerSeekBarProgressBackgroundTintColor: Int
        get() = colorProvider?.playerSeekBarProgressBackgroundTintColor ?: defaultColorProvider?.playerSeekBarProgressBackgroundTintColor ?: 0
    @get:Bindable
    override val playerTocEntrySelectedColor: Int
        get() = colorProvider?.playerTocEntrySelectedColor ?: defaultColorProvider?.playerTocEntrySelectedColor ?: 0
    /**
     * notifyPropertyChanged with this property's BR id refreshes only bindings to this id, yet
     * colorsUpdated still fires once. Subscribers to colorsUpdated cannot tell a one-color refresh
     * from a full one.
     */
    @get:Bindable
    override val playerTocEntryUnselectedColor: Int
        get() = colorProvider?.playerTocEntryUnselectedColor ?: defaultColorProvider?.playerTocEntryUnselectedColor ?: 0
    @get:Bindable
    override val playerTocEntryNotPlayableColor: Int
        get() = colorProvider?.playerTocEntryNotPlayableColor ?: defaultColorProvider?.playerTocEntryNotPlayableColor ?: 0
    @get:Bindable
    override val playerTocEntrySelectedBackgroundColor: Int
        get() = colorProvider?.playerTocEntrySelectedBackgroundColor ?: defaultColorProvider?.playerTocEntrySelectedBackgroundColor ?: 0
    @get:Bindable
    override val playerTocEntryProgressBarTintColor: Int
        get() = colorProvider?.playerTocEntryProgressBarTintColor ?: defaultColorProvider?.playerTocEntryProgressBarTintColor ?: 0
    @get:Bindable
    override val playerTocEntryProgressBarBackgroundTintColor: Int
        get() = colorProvider?.playerTocEntryProgressBarBackgroundTintColor ?: defaultColorProvider?.playerTocEntryProgressBarBackgroundTintColor ?: 0
    @get:Bindable
    override val playerTocProgressHeaderProgressColor: Int
        get() = colorProvider?.playerTocProgressHeaderProgressColor ?: defaultColorProvider?.playerTocProgressHeaderProgressColor ?: 0
    @get:Bindable
    override val playerTocProgressHeaderRemainingColor: Int
        get() = colorProvider?.playerTocProgressHeaderRemainingColor ?: defaultColorProvider?.playerTocProgressHeaderRemainingColor ?: 0
    @get:Bindable
    override val playerSleepTimerOnColor: Int
        get() = colorProvider?.playerSleepTimerOnColor ?: defaultColorProvider?.playerSleepTimerOnColor ?: 0
    @get:Bindable
    override val playerSleepTimerOffColor: Int
        get() = colorProvider?.playerSleepTimerOffColor ?: defaultColorProvider?.playerSleepTimerOffColor ?: 0
    @get:Bindable
    override val playerNoConnectionColor: Int
        get() = colorProvider?.playerNoConnectionColor ?: defaultColorProvider?.playerNoConnectionColor ?: 0
    @get:Bindable
    override val playerNoConnectionBackgroundColor: Int
        get() = colorProvider?.playerNoConnectionBackgroundColor ?: defaultColorProvider?.playerNoConnectionBackgroundColor ?: 0
    @get:Bindable
    override val playerSheetBackground: Int
        get() = colorProvider?.playerSheetBackground ?: defaultColorProvider?.playerSheetBackground ?: 0
    @get:Bindable
    override val playerSheetText: Int
        get() = colorProvider?.playerSheetText ?: defaultColorProvider?.playerSheetText ?: 0
    /**
     * The reader colors come in four parallel groups, White, Sepia, Dark and Black, each with the
     * same eight roles from text through TOC entry title. Every group resolves through the same
     * override-then-default chain as the other colors.
     */
    @get:Bindable
    override val readerThemeWhiteTextColor: Int
        get() = colorProvider?.readerThemeWhiteTextColor ?: defaultColorProvider?.readerThemeWhiteTextColor ?: 0
    @get:Bindable
    override val readerThemeWhitePageColor: Int
        get() = colorProvider?.readerThemeWhitePageColor ?: defaultColorProvider?.readerThemeWhitePageColor ?: 0
    @get:Bindable
    override val readerThemeWhiteInactiveColor: Int
        get() = colorProvider?.readerThemeWhiteInactiveColor ?: defaultColorProvider?.readerThemeWhiteInactiveColor ?: 0
    @get:Bindable
    override val readerThemeWhiteAuxiliaryViewBackgroundColor: Int
        get() = colorProvider?.readerThemeWhiteAuxiliaryViewBackgroundColor ?: defaultColorProvider?.readerThemeWhiteAuxiliaryViewBackgroundColor ?: 0
    @get:Bindable
    override val readerThemeWhiteButtonBorderColor: Int
        get() = colorProvider?.readerThemeWhiteButtonBorderColor ?: defaultColorProvider?.readerThemeWhiteButtonBorderColor ?: 0
    @get:Bindable
    override val readerThemeWhiteSelectedButtonBorderColor: Int
        get() = colorProvider?.readerThemeWhiteSelectedButtonBorderColor ?: defaultColorProvider?.readerThemeWhiteSelectedButtonBorderColor ?: 0
    @get:Bindable
    override val readerThemeWhiteControlTintColor: Int
        get() = colorProvider?.readerThemeWhiteControlTintColor ?: defaultColorProvider?.readerThemeWhiteControlTintColor ?: 0
    @get:Bindable
    override val readerThemeWhiteTocEntryTitleColor: Int
        get() = colorProvider?.readerThemeWhiteTocEntryTitleColor ?: defaultColorProvider?.readerThemeWhiteTocEntryTitleColor ?: 0
    /**
     * Each getter here overrides a Colors member. A role added to Colors as an abstract member
     * needs a matching getter here, with the same annotation and two-step fallback, or this object
     * stops compiling.
     */
    @get:Bindable
    override val readerThemeSepiaTextColor: Int
        get() = colorProvider?.readerThemeSepiaTextColor ?: defaultColorProvider?.readerThemeSepiaTextColor ?: 0
    @get:Bindable
    override val readerThemeSepiaPageColor: Int
        get() = colorProvider?.readerThemeSepiaPageColor ?: defaultColorProvider?.readerThemeSepiaPageColor ?: 0
    @get:Bindable
    override val readerThemeSepiaInactiveColor: Int
        get() = colorProvider?.readerThemeSepiaInactiveColor ?: defaultColorProvider?.readerThemeSepiaInactiveColor ?: 0
    @get:Bindable
    override val readerThemeSepiaAuxiliaryViewBackgroundColor: Int
        get() = colorProvider?.readerThemeSepiaAuxiliaryViewBackgroundColor ?: defaultColorProvider?.readerThemeSepiaAuxiliaryViewBackgroundColor ?: 0
    @get:Bindable
    override val readerThemeSepiaButtonBorderColor: Int
        get() = colorProvider?.readerThemeSepiaButtonBorderColor ?: defaultColorProvider?.readerThemeSepiaButtonBorderColor ?: 0
    @get:Bindable
    override val readerThemeSepiaSelectedButtonBorderColor: Int
        get() = colorProvider?.readerThemeSepiaSelectedButtonBorderColor ?: defaultColorProvider?.readerThemeSepiaSelectedButtonBorderColor ?: 0
    @get:Bindable
    override val readerThemeSepiaControlTintColor: Int
        get() = colorProvider?.readerThemeSepiaControlTintColor ?: defaultColorProvider?.readerThemeSepiaControlTintColor ?: 0
    @get:Bindable
    override val readerThemeSepiaTocEntryTitleColor: Int
        get() = colorProvider?.readerThemeSepiaTocEntryTitleColor ?: defaultColorProvider?.readerThemeSepiaTocEntryTitleColor ?: 0
    /**
     * Because the providers are whole objects, installing an override switches all 32 reader-theme
     * values at once on the next read. No single theme group can be left on the default while the
     * others use the override.
     */
    @get:Bindable
    override val readerThemeDarkTextColor: Int
        get() = colorProvider?.readerThemeDarkTextColor ?: defaultColorProvider?.readerThemeDarkTextColor ?: 0
    @get:Bindable
    override val readerThemeDarkPageColor: Int
        get() = colorProvider?.readerThemeDarkPageColor ?: defaultColorProvider?.readerThemeDarkPageColor ?: 0
    @get:Bindable
    override val readerThemeDarkInactiveColor: Int
        get() = colorProvider?.readerThemeDarkInactiveColor ?: defaultColorProvider?.readerThemeDarkInactiveColor ?: 0
    @get:Bindable
    override val readerThemeDarkAuxiliaryViewBackgroundColor: Int
        get() = colorProvider?.readerThemeDarkAuxiliaryViewBackgroundColor ?: defaultColorProvider?.readerThemeDarkAuxiliaryViewBackgroundColor ?: 0
    @get:Bindable
    override val readerThemeDarkButtonBorderColor: Int
        get() = colorProvider?.readerThemeDarkButtonBorderColor ?: defaultColorProvider?.readerThemeDarkButtonBorderColor ?: 0
    @get:Bindable
    override val readerThemeDarkSelectedButtonBorderColor: Int
        get() = colorProvider?.readerThemeDarkSelectedButtonBorderColor ?: defaultColorProvider?.readerThemeDarkSelectedButtonBorderColor ?: 0
    @get:Bindable
    override val readerThemeDarkControlTintColor: Int
        get() = colorProvider?.readerThemeDarkControlTintColor ?: defaultColorProvider?.readerThemeDarkControlTintColor ?: 0
    @get:Bindable
    override val readerThemeDarkTocEntryTitleColor: Int
        get() = colorProvider?.readerThemeDarkTocEntryTitleColor ?: defaultColorProvider?.readerThemeDarkTocEntryTitleColor ?: 0
    /**
     * No getter depends on another having been read first, and none caches its result. Reading
     * readerThemeBlackTextColor alone, in any order relative to the rest, gives the same value.
     */
    @get:Bindable
    override val readerThemeBlackTextColor: Int
        get() = colorProvider?.readerThemeBlackTextColor ?: defaultColorProvider?.readerThemeBlackTextColor ?: 0
    @get:Bindable
    override val readerThemeBlackPageColor: Int
        get() = colorProvider?.readerThemeBlackPageColor ?: defaultColorProvider?.readerThemeBlackPageColor ?: 0
    @get:Bindable
    override val readerThemeBlackInactiveColor: Int
        get() = colorProvider?.readerThemeBlackInactiveColor ?: defaultColorProvider?.readerThemeBlackInactiveColor ?: 0
    @get:Bindable
    override val readerThemeBlackAuxiliaryViewBackgroundColor: Int
        get() = colorProvider?.readerThemeBlackAuxiliaryViewBackgroundColor ?: defaultColorProvider?.readerThemeBlackAuxiliaryViewBackgroundColor ?: 0
    @get:Bindable
    override val readerThemeBlackButtonBorderColor: Int
        get() = colorProvider?.readerThemeBlackButtonBorderColor ?: defaultColorProvider?.readerThemeBlackButtonBorderColor ?: 0
    @get:Bindable
    override val readerThemeBlackSelectedButtonBorderColor: Int
        get() = colorProvider?.readerThemeBlackSelectedButtonBorderColor ?: defaultColorProvider?.readerThemeBlackSelectedButtonBorderColor ?: 0
    @get:Bindable
    override val readerThemeBlackControlTintColor: Int
        get() = colorProvider?.readerThemeBlackControlTintColor ?: defaultColorProvider?.readerThemeBlackControlTintColor ?: 0
    /**
     * Bindings that use this property re-evaluate only on a notification for its own id or for all
     * properties (id 0). Notifications for other colors leave it showing the old value, even when
     * the providers have changed.
     */
    @get:Bindable
    override val readerThemeBlackTocEntryTitleColor: Int
        get() = colorProvider?.readerThemeBlackTocEntryTitleColor ?: defaultColorProvider?.readerThemeBlackTocEntryTitleColor ?: 0
}
