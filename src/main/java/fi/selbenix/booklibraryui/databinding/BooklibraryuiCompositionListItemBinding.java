/*
 * Wraps one inflated composition list item row so callers reach its 18 id-bearing child views
 * through typed final fields instead of repeated lookups. Both inflate methods end in bind, which
 * walks the ids in a fixed order and stops at the first one absent under the root. It builds an
 * instance only when every lookup succeeded, and the private constructor makes bind the only way
 * to get one. The root must be a LinearLayout, because bind casts it before calling the
 * constructor. Nothing here sets text, images or adapters on the views; it only holds references
 * to them.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_composition_list_item layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiCompositionListItemBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot. It is the exact view passed to bind, so for
   * inflated rows it is the top of the inflated layout, never the parent it was added to.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as plain View rather than a subclass, so callers get only View methods on it without
   * casting; the lookup for it in bind can therefore never fail on type.
   */
  @NonNull
  public final View booklibraryuiCompositionFeatureGradient;

  @NonNull
  public final TextView booklibraryuiCompositionListItemBookAuthor;

  @NonNull
  public final TextView booklibraryuiCompositionListItemBookTitle;

  @NonNull
  public final ImageView compositionBlurredCover;

  @NonNull
  public final View compositionCoverGradient;

  @NonNull
  public final View compositionListItemBook;

  /**
   * Only the reference is held. This class sets no adapter or layout manager, so the caller has to
   * supply them before the list can lay out any items.
   */
  @NonNull
  public final RecyclerView compositionListItemBookList;

  @NonNull
  public final TextView compositionListItemBookListTitle;

  @NonNull
  public final FrameLayout compositionListItemBookListTitleContainer;

  @NonNull
  public final ImageView compositionListItemCover;

  @NonNull
  public final CardView compositionListItemCoverWrapper;

  @NonNull
  public final LinearLayout compositionListItemDescriptionContainer;

  @NonNull
  public final TextView compositionListItemDescriptionText;

  @NonNull
  public final TextView compositionListItemExtraInfo;

  @NonNull
  public final TextView compositionListItemTitle;

  @NonNull
  public final View compositionListItemTitleSeparator;

  @NonNull
  public final TextView compositionListItemTitleSmall;

  @NonNull
  public final LinearLayout compositionListItemTopContainer;

  /**
   * Private and called only from bind after all lookups have returned non-null, so every public
   * field of an existing instance is non-null. Each argument is stored as given, without checks.
   */
  private BooklibraryuiCompositionListItemBinding(@NonNull LinearLayout rootView,
      @NonNull View booklibraryuiCompositionFeatureGradient,
      @NonNull TextView booklibraryuiCompositionListItemBookAuthor,
      @NonNull TextView booklibraryuiCompositionListItemBookTitle,
      @NonNull ImageView compositionBlurredCover,
      @NonNull View compositionCoverGradient,
      @NonNull View compositionListItemBook,
      @NonNull RecyclerView compositionListItemBookList,
      @NonNull TextView compositionListItemBookListTitle,
      @NonNull FrameLayout compositionListItemBookListTitleContainer,
      @NonNull ImageView compositionListItemCover,
      @NonNull CardView compositionListItemCoverWrapper,
      @NonNull LinearLayout compositionListItemDescriptionContainer,
      @NonNull TextView compositionListItemDescriptionText,
      @NonNull TextView compositionListItemExtraInfo,
      @NonNull TextView compositionListItemTitle,
      @NonNull View compositionListItemTitleSeparator,
      @NonNull TextView compositionListItemTitleSmall,
      @NonNull LinearLayout compositionListItemTopContainer) {
    this.rootView = rootView;
    this.booklibraryuiCompositionFeatureGradient = booklibraryuiCompositionFeatureGradient;
    this.booklibraryuiCompositionListItemBookAuthor = booklibraryuiCompositionListItemBookAuthor;
    this.booklibraryuiCompositionListItemBookTitle = booklibraryuiCompositionListItemBookTitle;
    this.compositionBlurredCover = compositionBlurredCover;
    this.compositionCoverGradient = compositionCoverGradient;
    this.compositionListItemBook = compositionListItemBook;
    this.compositionListItemBookList = compositionListItemBookList;
    this.compositionListItemBookListTitle = compositionListItemBookListTitle;
    this.compositionListItemBookListTitleContainer = compositionListItemBookListTitleContainer;
    this.compositionListItemCover = compositionListItemCover;
    this.compositionListItemCoverWrapper = compositionListItemCoverWrapper;
    this.compositionListItemDescriptionContainer = compositionListItemDescriptionContainer;
    this.compositionListItemDescriptionText = compositionListItemDescriptionText;
    this.compositionListItemExtraInfo = compositionListItemExtraInfo;
    this.compositionListItemTitle = compositionListItemTitle;
    this.compositionListItemTitleSeparator = compositionListItemTitleSeparator;
    this.compositionListItemTitleSmall = compositionListItemTitleSmall;
    this.compositionListItemTopContainer = compositionListItemTopContainer;
  }

  /**
   * Narrows ViewBinding's getRoot to LinearLayout, so callers can use LinearLayout methods on the
   * row without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes have nothing to be resolved against.
   * The row gets whatever params the container it is later added to assigns, unless the caller
   * sets its own.
   */
  @NonNull
  public static BooklibraryuiCompositionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiCompositionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_composition_list_item, parent, false);
    // Adding happens after inflation, and bind then searches only from root, so views already
    // inside parent are never matched by these ids.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing id surfaces here as the exception from bind, after the row may already have been
    // added to parent when attachToParent is true.
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiCompositionListItemBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so it is still in scope for the message after a break.
    // Java accepts it as definitely assigned there because every break follows an assignment to
    // it.
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      // The order of these lookups only matters for error reporting: when two ids are missing, the
      // one checked first is the one named in the exception.
      id = R.id.booklibraryuiCompositionFeatureGradient;
      // Searches the descendants of rootView and returns null when none has this id, which is the
      // only case that reaches the break.
      View booklibraryuiCompositionFeatureGradient = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCompositionFeatureGradient == null) {
        break missingId;
      }

      id = R.id.booklibraryuiCompositionListItemBookAuthor;
      // Declared TextView, so a view that has this id but another class fails with
      // ClassCastException at this assignment instead of producing the missing-id message.
      TextView booklibraryuiCompositionListItemBookAuthor = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCompositionListItemBookAuthor == null) {
        break missingId;
      }

      id = R.id.booklibraryuiCompositionListItemBookTitle;
      TextView booklibraryuiCompositionListItemBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCompositionListItemBookTitle == null) {
        break missingId;
      }

      id = R.id.compositionBlurredCover;
      ImageView compositionBlurredCover = ViewBindings.findChildViewById(rootView, id);
      if (compositionBlurredCover == null) {
        break missingId;
      }

      id = R.id.compositionCoverGradient;
      View compositionCoverGradient = ViewBindings.findChildViewById(rootView, id);
      if (compositionCoverGradient == null) {
        break missingId;
      }

      id = R.id.compositionListItemBook;
      View compositionListItemBook = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemBook == null) {
        break missingId;
      }

      id = R.id.compositionListItemBookList;
      RecyclerView compositionListItemBookList = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemBookList == null) {
        break missingId;
      }

      id = R.id.compositionListItemBookListTitle;
      TextView compositionListItemBookListTitle = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemBookListTitle == null) {
        break missingId;
      }

      id = R.id.compositionListItemBookListTitleContainer;
      FrameLayout compositionListItemBookListTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemBookListTitleContainer == null) {
        break missingId;
      }

      id = R.id.compositionListItemCover;
      ImageView compositionListItemCover = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemCover == null) {
        break missingId;
      }

      id = R.id.compositionListItemCoverWrapper;
      CardView compositionListItemCoverWrapper = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemCoverWrapper == null) {
        break missingId;
      }

      id = R.id.compositionListItemDescriptionContainer;
      LinearLayout compositionListItemDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.compositionListItemDescriptionText;
      TextView compositionListItemDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemDescriptionText == null) {
        break missingId;
      }

      id = R.id.compositionListItemExtraInfo;
      TextView compositionListItemExtraInfo = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemExtraInfo == null) {
        break missingId;
      }

      id = R.id.compositionListItemTitle;
      TextView compositionListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemTitle == null) {
        break missingId;
      }

      id = R.id.compositionListItemTitleSeparator;
      View compositionListItemTitleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemTitleSeparator == null) {
        break missingId;
      }

      id = R.id.compositionListItemTitleSmall;
      TextView compositionListItemTitleSmall = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemTitleSmall == null) {
        break missingId;
      }

      id = R.id.compositionListItemTopContainer;
      LinearLayout compositionListItemTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (compositionListItemTopContainer == null) {
        break missingId;
      }

      // Reached only after all 18 lookups returned non-null. The cast throws ClassCastException if
      // bind was given a root that is not a LinearLayout, a case the missing-id message never
      // reports.
      return new BooklibraryuiCompositionListItemBinding((LinearLayout) rootView,
          booklibraryuiCompositionFeatureGradient, booklibraryuiCompositionListItemBookAuthor,
          booklibraryuiCompositionListItemBookTitle, compositionBlurredCover,
          compositionCoverGradient, compositionListItemBook, compositionListItemBookList,
          compositionListItemBookListTitle, compositionListItemBookListTitleContainer,
          compositionListItemCover, compositionListItemCoverWrapper,
          compositionListItemDescriptionContainer, compositionListItemDescriptionText,
          compositionListItemExtraInfo, compositionListItemTitle, compositionListItemTitleSeparator,
          compositionListItemTitleSmall, compositionListItemTopContainer);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, if only
    // compositionListItemTitle is absent, the first fourteen lookups succeed, id holds
    // R.id.compositionListItemTitle and the message ends with :id/compositionListItemTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown type is NullPointerException even though nothing was dereferenced, so only the
    // message tells this case apart from an ordinary null access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
