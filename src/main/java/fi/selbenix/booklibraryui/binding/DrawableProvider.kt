package fi.selbenix.booklibraryui.binding

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.graphics.drawable.StateListDrawable
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import fi.selbenix.booklibraryui.R

@Suppress("unused")
object DrawableProvider : BaseObservable() {
    /**
     * Stays null until configure runs. dimen and dimenInt fall back to zero while it is null, but
     * the bitmap-based getters dereference it with !! and throw NullPointerException instead.
     * Because this is a singleton, the reference is held for the life of the process.
     */
    private var resources: Resources? = null

    /**
     * Call this before any dimension-dependent getter is read, or those getters build drawables
     * with zero sizes. Calling it again swaps the Resources used by later getter reads, but
     * drawables already built keep the sizes they were built with.
     */
    fun configure(resources: Resources) {
        this.resources = resources
    }

    /**
     * getDimension returns the dimension already scaled to pixels for the current display metrics,
     * as a float. Radii and dash lengths keep that fractional precision.
     */
    private fun dimen(dimenRes: Int): Float {
        return resources?.getDimension(dimenRes) ?: 0f
    }

    /**
     * toInt truncates toward zero, so a dimension of 2.75 px becomes a stroke width of 2. A
     * missing Resources gives 0, which means no visible stroke.
     */
    private fun dimenInt(dimenRes: Int): Int {
        return resources?.getDimension(dimenRes)?.toInt() ?: 0
    }

    /**
     * None of these getters has a backing field. Every read builds a fresh drawable from the
     * current ColorProvider values and dimensions, so two reads never return the same instance.
     */
    @get:Bindable
    val playerCoverBackgroundGradient: GradientDrawable
        get() =
            gradient(
                GradientDrawable.Orientation.TOP_BOTTOM,
                0x19191966,
                ColorProvider.playerPlayerBackgroundColor,
                0
            )

    /**
     * The two layers carry android.R.id.background and android.R.id.progress, the ids a SeekBar
     * looks up in its LayerDrawable to find the track and the fill. Only the fill line is passed
     * through clip. Both lines read the same thickness dimension, so track and fill come out
     * equally thick.
     */
    @get:Bindable
    val playerSeekBar: LayerDrawable
        get() = layerList(
            DrawableItem(
                line(
                    strokeColor = ColorProvider.playerSeekBarProgressBackgroundTintColor,
                    strokeWidth = dimenInt(R.dimen.audiobooksSeekBarThickness)
                ),
                id = android.R.id.background
            ),
            DrawableItem(
                clip(
                    line(
                        strokeColor = ColorProvider.playerSeekBarProgressTintColor,
                        strokeWidth = dimenInt(R.dimen.audiobooksSeekBarThickness)
                    )
                ),
                id = android.R.id.progress
            )
        )

    /**
     * Uses the same fill colour, stroke colour and stroke width as searchFieldBackground. Unlike
     * that getter, it passes no corner radius.
     */
    @get:Bindable
    val borderBackground: GradientDrawable
        get() =
            rectangle(
                ColorProvider.primaryColor,
                ColorProvider.backgroundBorderColor,
                dimenInt(R.dimen.booklibraryui_button_stroke_width)
            )

    /**
     * The entries are listed as pressed, then disabled, then a stateless default. A negative state
     * id such as -state_enabled matches only when that state is off. StateListDrawable picks the
     * first entry whose states match, so if selector keeps the listed order, the last entry is the
     * fallback. A pressed but disabled button would then show the pressed look.
     */
    @get:Bindable
    val buttonSelector: StateListDrawable
        get() =
            selector(
                DrawableItem(
                    rectangle(
                        ColorProvider.defaultActionBarBackgroundColor,
                        ColorProvider.bookDetailsTextColor,
                        dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        dimen(R.dimen.booklibraryui_button_radius)
                    ),
                    state = android.R.attr.state_pressed
                ),
                DrawableItem(
                    rectangle(
                        strokeColor = ColorProvider.buttonDisabledColor,
                        strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                    ),
                    state = -android.R.attr.state_enabled
                ),
                DrawableItem(
                    rectangle(
                        strokeColor = ColorProvider.bookDetailsTextColor,
                        strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        cornerRadius = dimen(R.dimen.booklibraryui_button_radius)
                    )
                )
            )

    /**
     * Follows the same pressed, disabled, default order as buttonSelector, with three differences.
     * It uses the small radius. The pressed fill is bookDetailsTextColor, the same colour as its
     * stroke. The default entry sets a transparent fill explicitly.
     */
    @get:Bindable
    val buttonSelectorSmall: StateListDrawable
        get() =
            selector(
                DrawableItem(
                    rectangle(
                        ColorProvider.bookDetailsTextColor,
                        ColorProvider.bookDetailsTextColor,
                        dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        dimen(R.dimen.booklibraryui_button_radius_small)
                    ),
                    state = android.R.attr.state_pressed
                ),
                DrawableItem(
                    rectangle(
                        strokeColor = ColorProvider.buttonDisabledColor,
                        strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)
                    ),
                    state = -android.R.attr.state_enabled
                ),
                DrawableItem(
                    rectangle(
                        solidColor = Color.TRANSPARENT,
                        strokeColor = ColorProvider.bookDetailsTextColor,
                        strokeWidth = dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small)
                    )
                )
            )

    /**
     * Has only two entries and passes no stroke arguments. With no disabled entry, a disabled
     * button shows the default fill unless it is also pressed. The pressed fill reuses the colour
     * named for this button's text.
     */
    @get:Bindable
    val buttonSelectorEmptyLibrary: StateListDrawable
        get() =
            selector(
                DrawableItem(
                    rectangle(
                        cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small),
                        solidColor = ColorProvider.emptyLibraryButtonTextColor,
                    ),
                    state = android.R.attr.state_pressed
                ),
                DrawableItem(
                    rectangle(
                        cornerRadius = dimen(R.dimen.booklibraryui_button_radius_small),
                        solidColor = ColorProvider.emptyLibraryButtonBackgroundColor,
                    )
                )
            )

    @get:Bindable
    val circleShape: GradientDrawable
        get() {
            // The width is truncated to whole pixels by dimenInt. It is 0 if configure has not
            // run, which leaves the oval with no visible outline.
            val strokeWidth = dimenInt(R.dimen.booklibraryui_detail_secondary_download_progress_stroke)
            return oval(
                strokeColor = ColorProvider.detailDownloadProgressBorderColor,
                strokeWidth = strokeWidth
            )
        }

    /**
     * Builds a ring whose thickness comes from its own dimension, then wraps it with rotate into a
     * RotateDrawable. Both angle arguments are 270f.
     */
    @get:Bindable
    val circularProgress: RotateDrawable
        get() = rotate(
            270f,
            270f,
            ring(
                dimenInt(R.dimen.booklibraryui_detail_secondary_download_progress_thickness),
                sweepColor = ColorProvider.detailDownloadProgressCircleColor
            )
        )

    /**
     * The same dimension is added to 10 three times, as an integer for the stroke and as floats
     * for dash width and gap. For example, a dimension of 4.6 px gives a stroke of 14 and dashes
     * and gaps of 14.6 each. Before configure, all three are 10.
     */
    @get:Bindable
    val detailItemDivider: GradientDrawable
        get() = line(
            strokeColor = ColorProvider.detailItemDividerColor,
            strokeWidth = 10 + dimenInt(R.dimen.booklibraryui_detail_divider_dash_width_gap),
            dashWidth = 10 + dimen(R.dimen.booklibraryui_detail_divider_dash_width_gap),
            dashGap = 10 + dimen(R.dimen.booklibraryui_detail_divider_dash_width_gap)
        )

    /**
     * Passes a literal 0 for every argument after the orientation. Unlike the other gradients, it
     * reads nothing from ColorProvider.
     */
    @get:Bindable
    val compositionListFeatureItemGradient: GradientDrawable
        get() = gradient(
            GradientDrawable.Orientation.TOP_BOTTOM,
            0,
            0,
            0
        )

    /**
     * Has the same form as playerCoverBackgroundGradient. Only the middle argument differs: it
     * comes from bookDetailsBackgroundTopColor instead of the player background colour.
     */
    @get:Bindable
    val detailCoverBackgroundGradient: GradientDrawable
        get() =
            gradient(
                GradientDrawable.Orientation.TOP_BOTTOM,
                0x19191966,
                ColorProvider.bookDetailsBackgroundTopColor,
                0
            )

    /**
     * Switches on state_selected rather than pressed. The selected and unselected ovals differ
     * only in colours and share one stroke dimension.
     */
    @get:Bindable
    val detailSecondaryButtonBackground: StateListDrawable
        get() =
            selector(
                DrawableItem(
                    oval(
                        ColorProvider.secondaryButtonFillSelectedColor,
                        ColorProvider.secondaryButtonStrokeSelectedColor,
                        dimenInt(R.dimen.booklibraryui_detail_secondary_button_stroke)
                    ),
                    state = android.R.attr.state_selected
                ),
                DrawableItem(
                    oval(
                        ColorProvider.secondaryButtonFillUnselectedColor,
                        ColorProvider.secondaryButtonStrokeUnselectedColor,
                        dimenInt(R.dimen.booklibraryui_detail_secondary_button_stroke)
                    )
                )
            )

    /**
     * The entries are listed as selected, then activated, then the default download icon. If
     * selector keeps this order, a view that is both selected and activated shows the downloaded
     * icon. The selected icon takes the selected tint, and both other icons take the unselected
     * tint. Each bitmap call dereferences resources, so reading this before configure throws.
     */
    @get:Bindable
    val detailSecondaryDownload: StateListDrawable
        get() =
            selector(
                DrawableItem(
                    bitmap(
                        resources!!,
                        R.drawable.booklibraryui_detail_secondary_downloaded,
                        ColorProvider.secondaryButtonTintSelectedColor
                    ),
                    state = android.R.attr.state_selected
                ),
                DrawableItem(
                    bitmap(
                        resources!!,
                        R.drawable.booklibraryui_detail_secondary_cancel_download,
                        ColorProvider.secondaryButtonTintUnselectedColor
                    ),
                    state = android.R.attr.state_activated
                ),
                DrawableItem(
                    bitmap(
                        resources!!,
                        R.drawable.booklibraryui_detail_secondary_download_all,
                        ColorProvider.secondaryButtonTintUnselectedColor
                    )
                )
            )

    /**
     * Toggles between two icons on state_selected, with the selected and unselected tints. Like
     * detailSecondaryDownload, it throws if configure has not supplied Resources.
     */
    @get:Bindable
    val detailSecondaryReadingList: StateListDrawable
        get() =
            selector(
                DrawableItem(
                    bitmap(
                        resources!!,
                        R.drawable.booklibraryui_detail_secondary_delete_all,
                        ColorProvider.secondaryButtonTintSelectedColor
                    ),
                    state = android.R.attr.state_selected
                ),
                DrawableItem(
                    bitmap(
                        resources!!,
                        R.drawable.booklibraryui_detail_secondary_add_to_reading_list,
                        ColorProvider.secondaryButtonTintUnselectedColor
                    )
                )
            )

    /**
     * Both gradient colours come from ColorProvider, so this gradient follows whatever values
     * those properties return at read time.
     */
    @get:Bindable
    val detailSecondaryGradient: GradientDrawable
        get() =
            gradient(
                GradientDrawable.Orientation.TOP_BOTTOM,
                ColorProvider.detailSecondaryGradientStart,
                ColorProvider.detailSecondaryGradientEnd,
                0
            )

    /**
     * Follows the same pressed, disabled, default order as buttonSelector. Here every state sets
     * both fill and stroke from dedicated delete-button colours, with the regular radius and
     * stroke width.
     */
    @get:Bindable
    val editModeDeleteSelector: StateListDrawable
        get() =
            selector(
                DrawableItem(
                    rectangle(
                        ColorProvider.libraryEditModeDeleteButtonBackgroundPressedColor,
                        ColorProvider.libraryEditModeDeleteButtonBackgroundStrokePressedColor,
                        dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        dimen(R.dimen.booklibraryui_button_radius)
                    ),
                    state = android.R.attr.state_pressed
                ),
                DrawableItem(
                    rectangle(
                        ColorProvider.libraryEditModeDeleteButtonBackgroundDisabledColor,
                        ColorProvider.libraryEditModeDeleteButtonBackgroundStrokeDisabledColor,
                        dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        dimen(R.dimen.booklibraryui_button_radius)
                    ),
                    state = -android.R.attr.state_enabled
                ),
                DrawableItem(
                    rectangle(
                        ColorProvider.libraryEditModeDeleteButtonBackgroundDefaultColor,
                        ColorProvider.libraryEditModeDeleteButtonBackgroundStrokeDefaultColor,
                        dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        dimen(R.dimen.booklibraryui_button_radius)
                    )
                )
            )

    /**
     * Mirrors editModeDeleteSelector in structure, dimensions and state order. Only the colours
     * differ, coming from the select-all set, so a layout change made to one selector usually
     * needs the same change in the other.
     */
    @get:Bindable
    val editModeSelectAllSelector: StateListDrawable
        get() =
            selector(
                DrawableItem(
                    rectangle(
                        ColorProvider.libraryEditModeSelectAllButtonBackgroundPressedColor,
                        ColorProvider.libraryEditModeSelectAllButtonBackgroundStrokePressedColor,
                        dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        dimen(R.dimen.booklibraryui_button_radius)
                    ),
                    state = android.R.attr.state_pressed
                ),
                DrawableItem(
                    rectangle(
                        ColorProvider.libraryEditModeSelectAllButtonBackgroundDisabledColor,
                        ColorProvider.libraryEditModeSelectAllButtonBackgroundStrokeDisabledColor,
                        dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        dimen(R.dimen.booklibraryui_button_radius)
                    ),
                    state = -android.R.attr.state_enabled
                ),
                DrawableItem(
                    rectangle(
                        ColorProvider.libraryEditModeSelectAllButtonBackgroundDefaultColor,
                        ColorProvider.libraryEditModeSelectAllButtonBackgroundStrokeDefaultColor,
                        dimenInt(R.dimen.booklibraryui_button_stroke_width),
                        dimen(R.dimen.booklibraryui_button_radius)
                    )
                )
            )

    /**
     * Takes the same fill, stroke colour and width as borderBackground, adding the small corner
     * radius. Before configure, both width and radius are 0, giving square, unstroked corners.
     */
    @get:Bindable
    val searchFieldBackground: GradientDrawable
        get() =
            rectangle(
                ColorProvider.primaryColor,
                ColorProvider.backgroundBorderColor,
                dimenInt(R.dimen.booklibraryui_button_stroke_width),
                dimen(R.dimen.booklibraryui_button_radius_small)
            )
}
