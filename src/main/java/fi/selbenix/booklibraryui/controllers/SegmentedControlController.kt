/*
 * Makes a group of radio buttons act as a segmented control. A clicked segment gets the checked
 * typeface, the others the unchecked one, and it is then reported to onButtonChecked. At
 * construction, the initial button is checked and styled without being reported.
 */
package fi.selbenix.booklibraryui.controllers

import android.graphics.Typeface
import android.view.View
import android.widget.RadioButton
import fi.selbenix.booklibraryui.binding.FontProvider

internal class SegmentedControlController(segments: List<RadioButton>, initialCheckedRadioButton: RadioButton, onButtonChecked: (RadioButton) -> Unit) {

    private val segments = segments
    private val checkedFont: Typeface? = FontProvider.segmentedControlCheckedFont
    private val uncheckedFont: Typeface? = FontProvider.segmentedControlUncheckedFont

    init {
        segments.forEach {
            it.setOnClickListener { segment ->
                setFonts(segment)
                // The listener is attached only to the given RadioButtons, so this cast matches
                // the clicked view.
                onButtonChecked(segment as RadioButton)
            }
        }
        // Setting isChecked in code does not fire the click listener, so onButtonChecked is not
        // called for the initial button.
        initialCheckedRadioButton.isChecked = true
        setFonts(initialCheckedRadioButton)
    }

    private fun setFonts(selected: View) {
        // If either font is missing, the typefaces are left as they are.
        if (selected is RadioButton && checkedFont != null && uncheckedFont != null) {
            segments.forEach {
                if (it == selected) {
                    it.typeface = checkedFont
                } else {
                    it.typeface = uncheckedFont
                }
            }
        }
    }

}
