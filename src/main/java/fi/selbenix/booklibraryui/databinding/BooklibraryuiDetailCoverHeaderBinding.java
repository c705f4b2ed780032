/*
 * Wraps an inflated detail cover header so callers reach its 32 id-bearing children through typed
 * final fields, two of which are themselves bindings for included layouts. inflate always ends in
 * bind, which looks the ids up in a fixed order and stops at the first one absent under the root,
 * naming it in the exception. An instance is built only once every lookup has passed. For the two
 * included layouts, bind first finds the include's root by id here and then hands that view to the
 * included layout's own binding class, whose outcome this class does not check further. The root
 * must be a ConstraintLayout, because bind casts it.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_detail_cover_header layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiDetailCoverHeaderBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; it is the same view bind received, after the cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The blurred cover and the sharp cover are two separate ImageViews, so a caller showing a cover
   * image has to set each of them itself; nothing here links them.
   */
  @NonNull
  public final ImageView bookDetailsBlurredCover;

  @NonNull
  public final ImageView bookDetailsCover;

  /**
   * Declared as plain View, so its lookup in bind can never fail on type, only on absence.
   */
  @NonNull
  public final View bookDetailsCoverGradient;

  /**
   * A LinearLayout rather than a Button, so its text is not set through this field but through
   * bookDetailsEditionButtonText, which is bound on its own.
   */
  @NonNull
  public final LinearLayout bookDetailsEditionButton;

  @NonNull
  public final TextView bookDetailsEditionButtonText;

  /**
   * A real Button widget, unlike the edition button and the secondary actions, which are bound as
   * layouts; text and click handling can be set directly on it.
   */
  @NonNull
  public final Button bookDetailsListenButton;

  @NonNull
  public final Button bookDetailsReadButton;

  @NonNull
  public final TextView bookDetailsUpcomingTitle;

  /**
   * Holds the binding of an included layout, not a view. The include's root is reached through
   * that binding's getRoot and its inner views through that binding's own fields.
   */
  @NonNull
  public final BooklibraryuiBookCoverOverlayBinding booklibraryuiCoverOverlay;

  @NonNull
  public final LinearLayout booklibraryuiDetailDownloadReviewContainer;

  @NonNull
  public final TextView booklibraryuiDetailHeaderDescription;

  @NonNull
  public final TextView booklibraryuiDetailReviewCount;

  @NonNull
  public final LinearLayout booklibraryuiDetailReviewCountContainer;

  /**
   * Only this container is bound. Views inside it that are not among the ids looked up in bind
   * have to be reached through the container's own child methods.
   */
  @NonNull
  public final LinearLayout booklibraryuiDetailReviewCountStars;

  @NonNull
  public final LinearLayout booklibraryuiDetailSecondaryContainer;

  /**
   * Each secondary action is bound as a FrameLayout, with its background, label and, where
   * present, icon or image as separate fields. Changing an action's look means updating those
   * fields, not this container alone.
   */
  @NonNull
  public final FrameLayout booklibraryuiDetailSecondaryDownloadButton;

  @NonNull
  public final View booklibraryuiDetailSecondaryDownloadButtonBackground;

  @NonNull
  public final TextView booklibraryuiDetailSecondaryDownloadButtonLabel;

  /**
   * Bound like any other child; nothing in this class sets its progress, range or visibility.
   */
  @NonNull
  public final ProgressBar booklibraryuiDetailSecondaryProgress;

  @NonNull
  public final FrameLayout booklibraryuiDetailSecondaryRateButton;

  @NonNull
  public final View booklibraryuiDetailSecondaryRateButtonBackground;

  @NonNull
  public final TextView booklibraryuiDetailSecondaryRateButtonContentLabel;

  @NonNull
  public final ImageView booklibraryuiDetailSecondaryRateButtonIcon;

  @NonNull
  public final TextView booklibraryuiDetailSecondaryRateButtonLabel;

  @NonNull
  public final FrameLayout booklibraryuiDetailSecondaryReadingListButton;

  @NonNull
  public final View booklibraryuiDetailSecondaryReadingListButtonBackground;

  @NonNull
  public final ImageView booklibraryuiDetailSecondaryReadingListButtonImage;

  @NonNull
  public final TextView booklibraryuiDetailSecondaryReadingListButtonLabel;

  @NonNull
  public final LinearLayout booklibraryuiDetailTitleAuthorBottomContainer;

  @NonNull
  public final LinearLayout booklibraryuiDetailTitleAuthorTopContainer;

  /**
   * A nested binding like booklibraryuiCoverOverlay. Its lookup comes second to last in bind, so
   * it is built only after every earlier id was found.
   */
  @NonNull
  public final BooklibraryuiProgressOverlayBinding booklibraryuiProgressOverlay;

  @NonNull
  public final View booklibraryuiSecondaryGradient;

  /**
   * Private and called only from bind after all 32 lookups and both nested binds have completed,
   * so no public field of an instance is null. Arguments are stored as given.
   */
  private BooklibraryuiDetailCoverHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bookDetailsBlurredCover,
      @NonNull ImageView bookDetailsCover,
      @NonNull View bookDetailsCoverGradient,
      @NonNull LinearLayout bookDetailsEditionButton,
      @NonNull TextView bookDetailsEditionButtonText,
      @NonNull Button bookDetailsListenButton,
      @NonNull Button bookDetailsReadButton,
      @NonNull TextView bookDetailsUpcomingTitle,
      @NonNull BooklibraryuiBookCoverOverlayBinding booklibraryuiCoverOverlay,
      @NonNull LinearLayout booklibraryuiDetailDownloadReviewContainer,
      @NonNull TextView booklibraryuiDetailHeaderDescription,
      @NonNull TextView booklibraryuiDetailReviewCount,
      @NonNull LinearLayout booklibraryuiDetailReviewCountContainer,
      @NonNull LinearLayout booklibraryuiDetailReviewCountStars,
      @NonNull LinearLayout booklibraryuiDetailSecondaryContainer,
      @NonNull FrameLayout booklibraryuiDetailSecondaryDownloadButton,
      @NonNull View booklibraryuiDetailSecondaryDownloadButtonBackground,
      @NonNull TextView booklibraryuiDetailSecondaryDownloadButtonLabel,
      @NonNull ProgressBar booklibraryuiDetailSecondaryProgress,
      @NonNull FrameLayout booklibraryuiDetailSecondaryRateButton,
      @NonNull View booklibraryuiDetailSecondaryRateButtonBackground,
      @NonNull TextView booklibraryuiDetailSecondaryRateButtonContentLabel,
      @NonNull ImageView booklibraryuiDetailSecondaryRateButtonIcon,
      @NonNull TextView booklibraryuiDetailSecondaryRateButtonLabel,
      @NonNull FrameLayout booklibraryuiDetailSecondaryReadingListButton,
      @NonNull View booklibraryuiDetailSecondaryReadingListButtonBackground,
      @NonNull ImageView booklibraryuiDetailSecondaryReadingListButtonImage,
      @NonNull TextView booklibraryuiDetailSecondaryReadingListButtonLabel,
      @NonNull LinearLayout booklibraryuiDetailTitleAuthorBottomContainer,
      @NonNull LinearLayout booklibraryuiDetailTitleAuthorTopContainer,
      @NonNull BooklibraryuiProgressOverlayBinding booklibraryuiProgressOverlay,
      @NonNull View booklibraryuiSecondaryGradient) {
    this.rootView = rootView;
    this.bookDetailsBlurredCover = bookDetailsBlurredCover;
    this.bookDetailsCover = bookDetailsCover;
    this.bookDetailsCoverGradient = bookDetailsCoverGradient;
    this.bookDetailsEditionButton = bookDetailsEditionButton;
    this.bookDetailsEditionButtonText = bookDetailsEditionButtonText;
    this.bookDetailsListenButton = bookDetailsListenButton;
    this.bookDetailsReadButton = bookDetailsReadButton;
    this.bookDetailsUpcomingTitle = bookDetailsUpcomingTitle;
    this.booklibraryuiCoverOverlay = booklibraryuiCoverOverlay;
    this.booklibraryuiDetailDownloadReviewContainer = booklibraryuiDetailDownloadReviewContainer;
    this.booklibraryuiDetailHeaderDescription = booklibraryuiDetailHeaderDescription;
    this.booklibraryuiDetailReviewCount = booklibraryuiDetailReviewCount;
    this.booklibraryuiDetailReviewCountContainer = booklibraryuiDetailReviewCountContainer;
    this.booklibraryuiDetailReviewCountStars = booklibraryuiDetailReviewCountStars;
    this.booklibraryuiDetailSecondaryContainer = booklibraryuiDetailSecondaryContainer;
    this.booklibraryuiDetailSecondaryDownloadButton = booklibraryuiDetailSecondaryDownloadButton;
    this.booklibraryuiDetailSecondaryDownloadButtonBackground = booklibraryuiDetailSecondaryDownloadButtonBackground;
    this.booklibraryuiDetailSecondaryDownloadButtonLabel = booklibraryuiDetailSecondaryDownloadButtonLabel;
    this.booklibraryuiDetailSecondaryProgress = booklibraryuiDetailSecondaryProgress;
    this.booklibraryuiDetailSecondaryRateButton = booklibraryuiDetailSecondaryRateButton;
    this.booklibraryuiDetailSecondaryRateButtonBackground = booklibraryuiDetailSecondaryRateButtonBackground;
    this.booklibraryuiDetailSecondaryRateButtonContentLabel = booklibraryuiDetailSecondaryRateButtonContentLabel;
    this.booklibraryuiDetailSecondaryRateButtonIcon = booklibraryuiDetailSecondaryRateButtonIcon;
    this.booklibraryuiDetailSecondaryRateButtonLabel = booklibraryuiDetailSecondaryRateButtonLabel;
    this.booklibraryuiDetailSecondaryReadingListButton = booklibraryuiDetailSecondaryReadingListButton;
    this.booklibraryuiDetailSecondaryReadingListButtonBackground = booklibraryuiDetailSecondaryReadingListButtonBackground;
    this.booklibraryuiDetailSecondaryReadingListButtonImage = booklibraryuiDetailSecondaryReadingListButtonImage;
    this.booklibraryuiDetailSecondaryReadingListButtonLabel = booklibraryuiDetailSecondaryReadingListButtonLabel;
    this.booklibraryuiDetailTitleAuthorBottomContainer = booklibraryuiDetailTitleAuthorBottomContainer;
    this.booklibraryuiDetailTitleAuthorTopContainer = booklibraryuiDetailTitleAuthorTopContainer;
    this.booklibraryuiProgressOverlay = booklibraryuiProgressOverlay;
    this.booklibraryuiSecondaryGradient = booklibraryuiSecondaryGradient;
  }

  /**
   * Narrows ViewBinding's getRoot to ConstraintLayout, so callers can use ConstraintLayout methods
   * without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes are not turned into params. The
   * header gets whatever params its eventual container assigns, unless the caller sets its own.
   */
  @NonNull
  public static BooklibraryuiDetailCoverHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiDetailCoverHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_detail_cover_header, parent, false);
    // Adding happens after inflation, and bind searches only from root, so views already inside
    // parent are never matched by these ids.
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true, a missing id makes bind throw after root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiDetailCoverHeaderBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the message code after it can still read the last id
    // tried. Java treats it as assigned there because every break follows an assignment.
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      // The order of lookups decides which id is named when several are missing: the earliest one
      // checked wins.
      id = R.id.bookDetailsBlurredCover;
      // Searches the descendants of rootView and returns null when none has this id; only that
      // null leads to the break.
      ImageView bookDetailsBlurredCover = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsBlurredCover == null) {
        break missingId;
      }

      id = R.id.bookDetailsCover;
      ImageView bookDetailsCover = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsCover == null) {
        break missingId;
      }

      id = R.id.bookDetailsCoverGradient;
      View bookDetailsCoverGradient = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsCoverGradient == null) {
        break missingId;
      }

      id = R.id.bookDetailsEditionButton;
      // Declared LinearLayout, so a view that has this id but another class throws
      // ClassCastException here, before any later id is checked, and is never reported by the
      // missing-id message.
      LinearLayout bookDetailsEditionButton = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsEditionButton == null) {
        break missingId;
      }

      id = R.id.bookDetailsEditionButtonText;
      TextView bookDetailsEditionButtonText = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsEditionButtonText == null) {
        break missingId;
      }

      id = R.id.bookDetailsListenButton;
      Button bookDetailsListenButton = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsListenButton == null) {
        break missingId;
      }

      id = R.id.bookDetailsReadButton;
      Button bookDetailsReadButton = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsReadButton == null) {
        break missingId;
      }

      id = R.id.bookDetailsUpcomingTitle;
      TextView bookDetailsUpcomingTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsUpcomingTitle == null) {
        break missingId;
      }

      id = R.id.booklibraryuiCoverOverlay;
      // Kept as plain View because only the presence of the id is checked here; the typed access
      // comes from the nested binding built right after.
      View booklibraryuiCoverOverlay = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCoverOverlay == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiBookCoverOverlayBinding binding_booklibraryuiCoverOverlay = BooklibraryuiBookCoverOverlayBinding.bind(booklibraryuiCoverOverlay);

      // The cover overlay binding already exists at this point, so if this or any later lookup
      // fails, that binding is dropped along with the other locals and nothing of it is returned.
      id = R.id.booklibraryuiDetailDownloadReviewContainer;
      LinearLayout booklibraryuiDetailDownloadReviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailDownloadReviewContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailHeaderDescription;
      TextView booklibraryuiDetailHeaderDescription = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailHeaderDescription == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailReviewCount;
      TextView booklibraryuiDetailReviewCount = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailReviewCount == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailReviewCountContainer;
      LinearLayout booklibraryuiDetailReviewCountContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailReviewCountContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailReviewCountStars;
      LinearLayout booklibraryuiDetailReviewCountStars = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailReviewCountStars == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryContainer;
      LinearLayout booklibraryuiDetailSecondaryContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryDownloadButton;
      FrameLayout booklibraryuiDetailSecondaryDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryDownloadButton == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryDownloadButtonBackground;
      View booklibraryuiDetailSecondaryDownloadButtonBackground = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryDownloadButtonBackground == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryDownloadButtonLabel;
      TextView booklibraryuiDetailSecondaryDownloadButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryDownloadButtonLabel == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryProgress;
      // Declared ProgressBar, so the view carrying this id must be a ProgressBar or a subclass, or
      // the assignment throws ClassCastException.
      ProgressBar booklibraryuiDetailSecondaryProgress = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryProgress == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryRateButton;
      FrameLayout booklibraryuiDetailSecondaryRateButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryRateButton == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryRateButtonBackground;
      View booklibraryuiDetailSecondaryRateButtonBackground = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryRateButtonBackground == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryRateButtonContentLabel;
      TextView booklibraryuiDetailSecondaryRateButtonContentLabel = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryRateButtonContentLabel == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryRateButtonIcon;
      ImageView booklibraryuiDetailSecondaryRateButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryRateButtonIcon == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryRateButtonLabel;
      TextView booklibraryuiDetailSecondaryRateButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryRateButtonLabel == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryReadingListButton;
      FrameLayout booklibraryuiDetailSecondaryReadingListButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryReadingListButton == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryReadingListButtonBackground;
      View booklibraryuiDetailSecondaryReadingListButtonBackground = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryReadingListButtonBackground == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryReadingListButtonImage;
      ImageView booklibraryuiDetailSecondaryReadingListButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryReadingListButtonImage == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailSecondaryReadingListButtonLabel;
      TextView booklibraryuiDetailSecondaryReadingListButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailSecondaryReadingListButtonLabel == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailTitleAuthorBottomContainer;
      LinearLayout booklibraryuiDetailTitleAuthorBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailTitleAuthorBottomContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailTitleAuthorTopContainer;
      LinearLayout booklibraryuiDetailTitleAuthorTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailTitleAuthorTopContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiProgressOverlay;
      // A missing include root is reported by this method with this id, because the nested bind
      // below runs only after this view has been found.
      View booklibraryuiProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiProgressOverlay == null) {
        break missingId;
      }
      // Runs after 31 of the 32 lookups. Anything the nested bind throws leaves this method at
      // once, so booklibraryuiSecondaryGradient is then never checked and the missing-id message
      // is skipped.
      BooklibraryuiProgressOverlayBinding binding_booklibraryuiProgressOverlay = BooklibraryuiProgressOverlayBinding.bind(booklibraryuiProgressOverlay);

      // Last lookup, so its absence is reported only when every earlier id was found and both
      // nested binds returned.
      id = R.id.booklibraryuiSecondaryGradient;
      View booklibraryuiSecondaryGradient = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiSecondaryGradient == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind received anything other than a
      // ConstraintLayout. In the two overlay slots the nested bindings are passed, not the include
      // roots found by id.
      return new BooklibraryuiDetailCoverHeaderBinding((ConstraintLayout) rootView,
          bookDetailsBlurredCover, bookDetailsCover, bookDetailsCoverGradient,
          bookDetailsEditionButton, bookDetailsEditionButtonText, bookDetailsListenButton,
          bookDetailsReadButton, bookDetailsUpcomingTitle, binding_booklibraryuiCoverOverlay,
          booklibraryuiDetailDownloadReviewContainer, booklibraryuiDetailHeaderDescription,
          booklibraryuiDetailReviewCount, booklibraryuiDetailReviewCountContainer,
          booklibraryuiDetailReviewCountStars, booklibraryuiDetailSecondaryContainer,
          booklibraryuiDetailSecondaryDownloadButton,
          booklibraryuiDetailSecondaryDownloadButtonBackground,
          booklibraryuiDetailSecondaryDownloadButtonLabel, booklibraryuiDetailSecondaryProgress,
          booklibraryuiDetailSecondaryRateButton, booklibraryuiDetailSecondaryRateButtonBackground,
          booklibraryuiDetailSecondaryRateButtonContentLabel,
          booklibraryuiDetailSecondaryRateButtonIcon, booklibraryuiDetailSecondaryRateButtonLabel,
          booklibraryuiDetailSecondaryReadingListButton,
          booklibraryuiDetailSecondaryReadingListButtonBackground,
          booklibraryuiDetailSecondaryReadingListButtonImage,
          booklibraryuiDetailSecondaryReadingListButtonLabel,
          booklibraryuiDetailTitleAuthorBottomContainer, booklibraryuiDetailTitleAuthorTopContainer,
          binding_booklibraryuiProgressOverlay, booklibraryuiSecondaryGradient);
    }
    // For example, if only booklibraryuiDetailSecondaryProgress is absent, lookups one to eighteen
    // succeed and the cover overlay binding is already built. id then holds
    // R.id.booklibraryuiDetailSecondaryProgress, and the message ends with
    // :id/booklibraryuiDetailSecondaryProgress.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown type is NullPointerException whichever id was missing, so callers tell the cases
    // apart only by the resolved name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
