/*
 * Helpers for a book detail header that has two title/author containers, one above the cover and
 * one below it. A boolean resource picks the container in use. Inflation adds the title/author
 * layout into that container, setTitleAuthorStrings shows it and hides the other one, and the
 * title getter, the editing switch and the text-watcher helpers look up the title inside it. Each
 * helper reads the same resource again, so they all resolve the same container while the
 * configuration stays unchanged.
 */
package fi.selbenix.booklibraryui.fragments

import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailTitleAuthorBinding

internal fun inflateTitleAuthorView(
    inflater: LayoutInflater,
    binding: BooklibraryuiDetailCoverHeaderBinding,
) {
    val container =
        if (isTitleAuthorAboveCover(binding.root)) binding.booklibraryuiDetailTitleAuthorTopContainer
        else binding.booklibraryuiDetailTitleAuthorBottomContainer
    // attachToRoot is false, so inflate returns the layout's own root, which is then added to the
    // chosen container.
    BooklibraryuiDetailTitleAuthorBinding.bind(
            inflater.inflate(
                R.layout.booklibraryui_detail_title_author,
                container,
                false
            )
        ).root
        .also { container.addView(it) }
}

internal fun setTitleAuthorStrings(
    binding: BooklibraryuiDetailCoverHeaderBinding,
    mainTitle: String?,
    subTitle: String?,
    mainTitlePlaceholder: String? = null
) {
    // The placeholder is set as the hint, so it shows only while the title text is empty.
    fun updateViews(
        mainTitle: String?,
        mainTitlePlaceholder: String?,
        subTitle: String?,
        titleView: EditText,
        authorView: TextView
    ) {
        titleView.setText(mainTitle, TextView.BufferType.NORMAL)
        titleView.hint = mainTitlePlaceholder

        // A null, empty or whitespace-only subtitle sets the author line to GONE, so it takes no
        // space.
        if (!subTitle.isNullOrBlank()) {
            authorView.text = subTitle
            authorView.visibility = View.VISIBLE
        } else {
            authorView.visibility = View.GONE
        }
    }

    if (isTitleAuthorAboveCover(binding.root)) {
        binding.booklibraryuiDetailTitleAuthorTopContainer.visibility = View.VISIBLE
        binding.booklibraryuiDetailTitleAuthorBottomContainer.visibility = View.GONE

        updateViews(
            mainTitle,
            mainTitlePlaceholder,
            subTitle,
            binding.booklibraryuiDetailTitleAuthorTopContainer.title(),
            binding.booklibraryuiDetailTitleAuthorTopContainer.author()
        )
    } else {
        binding.booklibraryuiDetailTitleAuthorTopContainer.visibility = View.GONE
        binding.booklibraryuiDetailTitleAuthorBottomContainer.visibility = View.VISIBLE

        updateViews(
            mainTitle,
            mainTitlePlaceholder,
            subTitle,
            binding.booklibraryuiDetailTitleAuthorBottomContainer.title(),
            binding.booklibraryuiDetailTitleAuthorBottomContainer.author()
        )
    }
}

internal fun removeTopMarginFromTopContainer(binding: BooklibraryuiDetailCoverHeaderBinding) {
    // Only the top container is changed, and its layout params must be ConstraintLayout params or
    // the cast throws.
    if(isTitleAuthorAboveCover(binding.root)) {
        (binding.booklibraryuiDetailTitleAuthorTopContainer.layoutParams as ConstraintLayout.LayoutParams).topMargin = 0
    }
}

internal fun setTitleEditable(
    binding: BooklibraryuiDetailCoverHeaderBinding,
    isEditable: Boolean
) {
    binding.container.title().isEnabled = isEditable
}

/**
 * Searches this container and its descendants for the title field.
 */
private fun View.title(): EditText =
    findViewById(R.id.bookDetailsTitle)

private fun View.author(): TextView =
    findViewById(R.id.bookDetailsAuthor)

internal fun getTitleText(binding: BooklibraryuiDetailCoverHeaderBinding): String? =
    binding.container.title().text?.toString()

/**
 * Use the same binding to remove the watcher later, because both helpers resolve the container the
 * same way.
 */
internal fun addTitleTextWatcher(
    binding: BooklibraryuiDetailCoverHeaderBinding,
    textWatcher: TextWatcher
) = binding.container.title().addTextChangedListener(textWatcher)

internal fun removeTitleTextWatcher(
    binding: BooklibraryuiDetailCoverHeaderBinding,
    textWatcher: TextWatcher
) = binding.container.title().removeTextChangedListener(textWatcher)

private val BooklibraryuiDetailCoverHeaderBinding.container: LinearLayout
    get() =
        if (isTitleAuthorAboveCover(root)) booklibraryuiDetailTitleAuthorTopContainer
        else booklibraryuiDetailTitleAuthorBottomContainer

/**
 * This is a resource value, so it can differ by resource qualifier, such as orientation or screen
 * size.
 */
private fun isTitleAuthorAboveCover(
    view: View
): Boolean = view.context.resources.getBoolean(
    R.bool.booklibraryui_detail_title_author_above_cover
)
