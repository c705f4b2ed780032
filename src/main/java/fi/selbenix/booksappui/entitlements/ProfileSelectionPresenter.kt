/*
 * Fills a container with one tappable row per subaccount and returns a Single that succeeds with
 * the subaccount whose row is tapped first. Each row reuses the category list item layout, with
 * the arrow hidden, a profile icon shown and the theme's selectable background applied. Primary
 * subaccounts have their nickname wrapped in a string resource. An empty list adds no rows, and
 * the Single then never completes.
 */
package fi.selbenix.booksappui.entitlements

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding
import fi.selbenix.booksappui.R
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

internal class ProfileSelectionPresenter {

    fun present(
        view: View,
        accountContainer: ViewGroup,
        subaccounts: List<AlpoEntitlementsResponse.Subaccount>
    ): Single<AlpoEntitlementsResponse.Subaccount> {
        val subject = SingleSubject.create<AlpoEntitlementsResponse.Subaccount>()
        val inflater = LayoutInflater.from(view.context)
        val value = TypedValue()
        // Resolved once and shared by every row as its background resource.
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        subaccounts.forEachIndexed { index, subaccount ->
            val subaccountView = BooklibraryuiCategoryListItemBinding.inflate(inflater).apply {
                // Only the first row gets a top divider.
                booklibraryuiCategoryListItemTopDivider.isVisible = index == 0
                categoryListItemArrow.isVisible = false
                categoryListItem.text =
                    if (subaccount.primary) view.context.getString(R.string.profile_selection_primary_user, subaccount.nickname)
                    else subaccount.nickname
                booklibraryuiCategoryListItemIcon.setImageResource(R.drawable.booksappui_profile_selection_icon)
                booklibraryuiCategoryListItemIcon.isVisible = true
                // A SingleSubject emits only once, so taps after the first are ignored.
                root.setOnClickListener { subject.onSuccess(subaccount) }
                root.setBackgroundResource(value.resourceId)
            }
            accountContainer.addView(subaccountView.root)
        }
        return subject
    }
}
