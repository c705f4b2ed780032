package fi.selbenix.common.appconfig

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.common.utils.isDarkModeEnabled

/**
 * A "color group" is a set of 2 colors with one color meant to be used in
 * light usage scenarios and the other meant to be used in dark scenarios.
 */
data class ColorGroup(val dark: Int, val light: Int) : Parcelable {

	/**
	 * For color groups without the need to differentiate on both modes.
	 */
	constructor(color: Int) : this(color, color)

	fun colorForCurrentTheme(context: Context?): Int {
		// Without a context, dark mode cannot be checked, so the light color is used.
		return if (context == null) {
			light
		} else {
			if (context.isDarkModeEnabled()) dark else light
		}
	}

	companion object {

		/**
		 * Constructor order is (dark, light): white on dark themes, black on light ones.
		 */
		val defaultForeground = ColorGroup(Color.WHITE, Color.BLACK)
		val defaultBackground = ColorGroup(Color.BLACK, Color.WHITE)
		val transparent = ColorGroup(Color.TRANSPARENT)

		@JvmField
		val CREATOR: Parcelable.Creator<ColorGroup> = object : Parcelable.Creator<ColorGroup> {

			// Reads must follow writeToParcel's order, dark then light, or the two colors swap.
			override fun createFromParcel(source: Parcel): ColorGroup = ColorGroup(source.readInt(), source.readInt())
			override fun newArray(size: Int): Array<ColorGroup?> = arrayOfNulls(size)
		}
	}

	override fun describeContents() = 0
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(dark)
		parcel.writeInt(light)
	}
}
