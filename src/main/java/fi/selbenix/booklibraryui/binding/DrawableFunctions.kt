/*
 * Builds Android drawables in code as an alternative to XML resources: each function creates and
 * configures one drawable and returns it, with no shared state between calls. Shape helpers
 * configure a GradientDrawable, while layerList and selector combine several DrawableItem values
 * into one drawable. clip and rotate wrap an existing drawable, and their visible result depends
 * on the drawable level set later.
 */
package fi.selbenix.booklibraryui.binding

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.StateSet
import android.view.Gravity

import androidx.core.content.res.ResourcesCompat

fun gradient(
    orientation: GradientDrawable.Orientation,
    startColor: Int,
    endColor: Int,
    type: Int
) =
    GradientDrawable().apply {
        setOrientation(orientation)
        setColors(intArrayOf(startColor, endColor))
        gradientType = type
    }
fun layerList(vararg layers: DrawableItem): LayerDrawable {
    // Layer order follows the vararg order, so index in the loop below is the position of the
    // matching layer.
    val layerList = LayerDrawable(layers.map { it.drawable }.toTypedArray())
    layers.forEachIndexed { index, drawableItem ->
        drawableItem.id?.also {
            // Only items with an id get one; the rest keep the default id.
            layerList.setId(index, it)
        }
        drawableItem.state?.also {
            layerList.setState(intArrayOf(it))
        }
        ?: layerList.setState(StateSet.WILD_CARD)
    }
    return layerList
}
fun clip(
    drawable: Drawable
): ClipDrawable =
    ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
fun rectangle(
    solidColor: Int? = null,
    strokeColor: Int? = null,
    strokeWidth: Int? = null,
    cornerRadius: Float? = null
) =
    GradientDrawable().apply {
        solidColor?.also {
            setColor(it)
        }
        // A border is drawn only when both width and colour are given; either alone is ignored.
        if (strokeWidth != null && strokeColor != null) {
            setStroke(strokeWidth, strokeColor)
        }
        cornerRadius?.also {
            setCornerRadius(it)
        }
        setShape(GradientDrawable.RECTANGLE)
    }
fun ring(
    thickness: Int? = null,
    strokeColor: Int? = null,
    strokeWidth: Int? = null,
    sweepColor: Int? = null
) =
    GradientDrawable().apply {
        // Thickness and inner radius ratio are set only on API 29 and above; older devices keep
        // the ring defaults.
        if (Build.VERSION.SDK_INT >= 29) {
            thickness?.also {
                setThickness(it)
            }
            // The inner radius is the ring width divided by 2.5, so a 100 px wide ring gets a 40
            // px inner radius.
            setInnerRadiusRatio(2.5f)
        }
        sweepColor?.also {
            setOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
            // Both ends use the same colour, so the sweep paints one flat colour around the ring.
            setColors(intArrayOf(it, it))
            setGradientType(GradientDrawable.SWEEP_GRADIENT)
        }
        if (strokeWidth != null && strokeColor != null) {
            setStroke(strokeWidth, strokeColor)
        }
        setShape(GradientDrawable.RING)
    }
fun line(
    strokeColor: Int,
    strokeWidth: Int,
    dashWidth: Float? = null,
    dashGap: Float? = null
) =
    GradientDrawable().apply {
        // Dashed only when both dash width and gap are given
        if (dashWidth != null && dashGap != null) {
            setStroke(strokeWidth, strokeColor, dashWidth, dashGap)
        } else {
            setStroke(strokeWidth, strokeColor)
        }
        setShape(GradientDrawable.LINE)
    }
fun oval(
    solidColor: Int? = null,
    strokeColor: Int? = null,
    strokeWidth: Int? = null
) =
    GradientDrawable().apply {
        solidColor?.also {
            setColor(it)
        }
        if (strokeWidth != null && strokeColor != null) {
            setStroke(strokeWidth, strokeColor)
        }
        setShape(GradientDrawable.OVAL)
    }
fun bitmap(
    resources: Resources,
    resourceId: Int,
    tintColor: Int
): Drawable =
    ResourcesCompat.getDrawable(resources, resourceId, null)!!.apply {
        setTintList(ColorStateList.valueOf(tintColor))
    }

fun solid(
    color: Int
) =
    GradientDrawable().apply {
        setColor(color)
    }
fun color(
    color: Int
) =
    ColorDrawable(color)
fun rotate(
    fromDegrees: Float,
    toDegrees: Float,
    drawable: Drawable
) =
    RotateDrawable().apply {
        // The rotation follows the level. For example, 0 to 360 degrees at level 5000 rotates 180
        // degrees.
        this.fromDegrees = fromDegrees
        this.toDegrees = toDegrees
        setDrawable(drawable)
    }
fun selector(
    vararg items: DrawableItem
): StateListDrawable {
    val stateListDrawable = StateListDrawable()
    items.forEach {
        // The first matching entry wins, so an item with a null state becomes a wildcard and must
        // come last.
        stateListDrawable.addState(it.state?.let { state -> intArrayOf(state) } ?: StateSet.WILD_CARD, it.drawable)
    }
    return stateListDrawable
}
