/*
 * Gives typed access to the views of a layout whose root is a ConstraintLayout, mixing plain
 * widgets with five included sub-layouts that are exposed as their own binding objects. inflate
 * builds the tree from the layout resource and delegates to bind. bind checks fourteen ids in
 * order and wraps each included root in its binding class as it goes. Only after that does it cast
 * the root and call the private constructor. Every field is final and set once there, so a
 * returned binding carries all fourteen views and nested bindings.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_fragment_book_details layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiFragmentBookDetailsBinding implements ViewBinding {
  /**
   * Stored as ConstraintLayout because bind casts the given root to that type once all lookups
   * pass.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields typed as widgets hold the looked-up views directly, while fields typed as a binding
   * class hold the wrapper built from an included layout's root.
   */
  @NonNull
  public final Button bookDetailDescriptionReviewButton;

  @NonNull
  public final Button bookDetailReviewReviewButton;

  @NonNull
  public final TextView bookDetailsDescription;

  @NonNull
  public final LinearLayout bookDetailsDetailContainer;

  @NonNull
  public final LinearLayout bookDetailsRelatedContainer;

  /**
   * Same binding type as booklibraryuiBookDetailLoading, but each wraps a different included root
   * found by its own id, so the two are separate instances.
   */
  @NonNull
  public final BooklibraryuiLoadingOverlayBinding bookDetailsRelatedSpinner;

  @NonNull
  public final TextView bookDetailsReview;

  @NonNull
  public final LinearLayout bookDetailsReviewContainer;

  @NonNull
  public final LinearLayout bookDetailsSongsContainer;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final BooklibraryuiLoadingOverlayBinding booklibraryuiBookDetailLoading;

  @NonNull
  public final BooklibraryuiLoadingErrorOverlayBinding booklibraryuiBookDetailLoadingError;

  @NonNull
  public final BooklibraryuiDetailCoverHeaderBinding booklibraryuiDetailCoverHeaderContainer;

  @NonNull
  public final NestedScrollView booklibraryuiDetailScrollView;

  /**
   * Private; its parameter order matches the constructor call at the end of bind, so adding a view
   * means changing the field, parameter, assignment and that call together.
   */
  private BooklibraryuiFragmentBookDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button bookDetailDescriptionReviewButton,
      @NonNull Button bookDetailReviewReviewButton,
      @NonNull TextView bookDetailsDescription,
      @NonNull LinearLayout bookDetailsDetailContainer,
      @NonNull LinearLayout bookDetailsRelatedContainer,
      @NonNull BooklibraryuiLoadingOverlayBinding bookDetailsRelatedSpinner,
      @NonNull TextView bookDetailsReview,
      @NonNull LinearLayout bookDetailsReviewContainer,
      @NonNull LinearLayout bookDetailsSongsContainer,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull BooklibraryuiLoadingOverlayBinding booklibraryuiBookDetailLoading,
      @NonNull BooklibraryuiLoadingErrorOverlayBinding booklibraryuiBookDetailLoadingError,
      @NonNull BooklibraryuiDetailCoverHeaderBinding booklibraryuiDetailCoverHeaderContainer,
      @NonNull NestedScrollView booklibraryuiDetailScrollView) {
    this.rootView = rootView;
    this.bookDetailDescriptionReviewButton = bookDetailDescriptionReviewButton;
    this.bookDetailReviewReviewButton = bookDetailReviewReviewButton;
    this.bookDetailsDescription = bookDetailsDescription;
    this.bookDetailsDetailContainer = bookDetailsDetailContainer;
    this.bookDetailsRelatedContainer = bookDetailsRelatedContainer;
    this.bookDetailsRelatedSpinner = bookDetailsRelatedSpinner;
    this.bookDetailsReview = bookDetailsReview;
    this.bookDetailsReviewContainer = bookDetailsReviewContainer;
    this.bookDetailsSongsContainer = bookDetailsSongsContainer;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiBookDetailLoading = booklibraryuiBookDetailLoading;
    this.booklibraryuiBookDetailLoadingError = booklibraryuiBookDetailLoadingError;
    this.booklibraryuiDetailCoverHeaderContainer = booklibraryuiDetailCoverHeaderContainer;
    this.booklibraryuiDetailScrollView = booklibraryuiDetailScrollView;
  }

  /**
   * Returns the stored root, the same instance on every call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root has no parent-supplied layout params until it is added
   * somewhere.
   */
  @NonNull
  public static BooklibraryuiFragmentBookDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentBookDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_book_details, parent, false);
    // When attaching, the root is added before bind runs, so a bind failure leaves it already
    // inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs fourteen lookups in source order; five of them are included layouts, each found first as
   * a plain View and then passed to its own binding's bind.
   */
  @NonNull
  public static BooklibraryuiFragmentBookDetailsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; only its value at a break is used.
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.bookDetailDescriptionReviewButton;
      Button bookDetailDescriptionReviewButton = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailDescriptionReviewButton == null) {
        break missingId;
      }

      id = R.id.bookDetailReviewReviewButton;
      Button bookDetailReviewReviewButton = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailReviewReviewButton == null) {
        break missingId;
      }

      id = R.id.bookDetailsDescription;
      TextView bookDetailsDescription = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsDescription == null) {
        break missingId;
      }

      id = R.id.bookDetailsDetailContainer;
      LinearLayout bookDetailsDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsDetailContainer == null) {
        break missingId;
      }

      id = R.id.bookDetailsRelatedContainer;
      LinearLayout bookDetailsRelatedContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsRelatedContainer == null) {
        break missingId;
      }

      id = R.id.bookDetailsRelatedSpinner;
      View bookDetailsRelatedSpinner = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsRelatedSpinner == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiLoadingOverlayBinding binding_bookDetailsRelatedSpinner = BooklibraryuiLoadingOverlayBinding.bind(bookDetailsRelatedSpinner);

      // If bookDetailsReview is missing, id equals R.id.bookDetailsReview at the break, and the
      // seven later lookups (four of them included layouts) are skipped; the already built
      // bookDetailsRelatedSpinner binding is simply dropped.
      id = R.id.bookDetailsReview;
      TextView bookDetailsReview = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsReview == null) {
        break missingId;
      }

      id = R.id.bookDetailsReviewContainer;
      LinearLayout bookDetailsReviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsReviewContainer == null) {
        break missingId;
      }

      id = R.id.bookDetailsSongsContainer;
      LinearLayout bookDetailsSongsContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsSongsContainer == null) {
        break missingId;
      }

      id = R.id.booklibrary_custom_action_bar;
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      // Each nested bind runs right after its root is found and before later lookups, and nothing
      // here catches, so an exception from it leaves this method unchanged and the remaining ids
      // go unchecked.
      BooklibraryuiCustomActionBarBinding binding_booklibraryCustomActionBar = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.booklibraryuiBookDetailLoading;
      View booklibraryuiBookDetailLoading = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBookDetailLoading == null) {
        break missingId;
      }
      BooklibraryuiLoadingOverlayBinding binding_booklibraryuiBookDetailLoading = BooklibraryuiLoadingOverlayBinding.bind(booklibraryuiBookDetailLoading);

      id = R.id.booklibraryuiBookDetailLoadingError;
      View booklibraryuiBookDetailLoadingError = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBookDetailLoadingError == null) {
        break missingId;
      }
      BooklibraryuiLoadingErrorOverlayBinding binding_booklibraryuiBookDetailLoadingError = BooklibraryuiLoadingErrorOverlayBinding.bind(booklibraryuiBookDetailLoadingError);

      id = R.id.booklibraryuiDetailCoverHeaderContainer;
      View booklibraryuiDetailCoverHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailCoverHeaderContainer == null) {
        break missingId;
      }
      BooklibraryuiDetailCoverHeaderBinding binding_booklibraryuiDetailCoverHeaderContainer = BooklibraryuiDetailCoverHeaderBinding.bind(booklibraryuiDetailCoverHeaderContainer);

      // Last lookup; passing it is the only path to the constructor call below.
      id = R.id.booklibraryuiDetailScrollView;
      NestedScrollView booklibraryuiDetailScrollView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailScrollView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all fourteen lookups pass, so a root of
      // another type that holds every id fails here with ClassCastException instead of the
      // missing-view message.
      return new BooklibraryuiFragmentBookDetailsBinding((ConstraintLayout) rootView,
          bookDetailDescriptionReviewButton, bookDetailReviewReviewButton, bookDetailsDescription,
          bookDetailsDetailContainer, bookDetailsRelatedContainer,
          binding_bookDetailsRelatedSpinner, bookDetailsReview, bookDetailsReviewContainer,
          bookDetailsSongsContainer, binding_booklibraryCustomActionBar,
          binding_booklibraryuiBookDetailLoading, binding_booklibraryuiBookDetailLoadingError,
          binding_booklibraryuiDetailCoverHeaderContainer, booklibraryuiDetailScrollView);
    }
    // For a missing view this yields a package:id/entry name; for example, a missing scroll view
    // reports the entry booklibraryuiDetailScrollView.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so catch blocks for other exception types let it pass
    // through.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
