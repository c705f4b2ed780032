/*
 * Binds the miniplayer layout: inflate builds the tree from R.layout.booklibraryui_miniplayer.
 * bind, which the main layout binding also calls on its included miniplayer view, takes that view
 * as its root. bind first casts the root to LinearLayout, then looks up two image buttons, a
 * progress bar, a FrameLayout and two texts, stopping at the first one that is absent. The root
 * fills both rootView and booklibraryuiMiniplayer, and every field is final and set once by the
 * private constructor.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_miniplayer layout. bind fails with
 * an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiMiniplayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same LinearLayout as rootView, so a holder of the main layout binding reaches it both through
   * this field and through getRoot of the nested binding.
   */
  @NonNull
  public final LinearLayout booklibraryuiMiniplayer;

  @NonNull
  public final ImageButton booklibraryuiMiniplayerClose;

  @NonNull
  public final ImageButton booklibraryuiMiniplayerPlayPause;

  /**
   * Looked up from the root independently of the FrameLayout below; bind does not check that
   * either one is nested in the other.
   */
  @NonNull
  public final ProgressBar booklibraryuiMiniplayerProgressBar;

  @NonNull
  public final FrameLayout booklibraryuiMiniplayerProgressBarContainer;

  @NonNull
  public final TextView booklibraryuiMiniplayerRemaining;

  @NonNull
  public final TextView booklibraryuiMiniplayerTitle;

  private BooklibraryuiMiniplayerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout booklibraryuiMiniplayer,
      @NonNull ImageButton booklibraryuiMiniplayerClose,
      @NonNull ImageButton booklibraryuiMiniplayerPlayPause,
      @NonNull ProgressBar booklibraryuiMiniplayerProgressBar,
      @NonNull FrameLayout booklibraryuiMiniplayerProgressBarContainer,
      @NonNull TextView booklibraryuiMiniplayerRemaining,
      @NonNull TextView booklibraryuiMiniplayerTitle) {
    this.rootView = rootView;
    this.booklibraryuiMiniplayer = booklibraryuiMiniplayer;
    this.booklibraryuiMiniplayerClose = booklibraryuiMiniplayerClose;
    this.booklibraryuiMiniplayerPlayPause = booklibraryuiMiniplayerPlayPause;
    this.booklibraryuiMiniplayerProgressBar = booklibraryuiMiniplayerProgressBar;
    this.booklibraryuiMiniplayerProgressBarContainer = booklibraryuiMiniplayerProgressBarContainer;
    this.booklibraryuiMiniplayerRemaining = booklibraryuiMiniplayerRemaining;
    this.booklibraryuiMiniplayerTitle = booklibraryuiMiniplayerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiMiniplayerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiMiniplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_miniplayer, parent, false);
    if (attachToParent) {
      // The root is added to parent before bind, so if bind throws, the root remains attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiMiniplayerBinding bind(@NonNull View rootView) {
    // No id is assigned before the root cast, but nothing can break there, so id is always set
    // when the code after the block runs.
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      // The root itself carries this id and needs no lookup.
      LinearLayout booklibraryuiMiniplayer = (LinearLayout) rootView;

      // The cast above has already run, so a root that is not a LinearLayout fails with a
      // ClassCastException before any child is checked.
      id = R.id.booklibraryuiMiniplayerClose;
      ImageButton booklibraryuiMiniplayerClose = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerClose == null) {
        break missingId;
      }

      id = R.id.booklibraryuiMiniplayerPlayPause;
      ImageButton booklibraryuiMiniplayerPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerPlayPause == null) {
        break missingId;
      }

      id = R.id.booklibraryuiMiniplayerProgressBar;
      // Lookups stop at the first null: with the progress bar and the title both absent, id ends
      // as booklibraryuiMiniplayerProgressBar and only that one is reported.
      ProgressBar booklibraryuiMiniplayerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerProgressBar == null) {
        break missingId;
      }

      id = R.id.booklibraryuiMiniplayerProgressBarContainer;
      FrameLayout booklibraryuiMiniplayerProgressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerProgressBarContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiMiniplayerRemaining;
      TextView booklibraryuiMiniplayerRemaining = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerRemaining == null) {
        break missingId;
      }

      id = R.id.booklibraryuiMiniplayerTitle;
      TextView booklibraryuiMiniplayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerTitle == null) {
        break missingId;
      }

      // Reached only after all six children are found; the root is cast a second time, which
      // cannot fail because the first cast succeeded.
      return new BooklibraryuiMiniplayerBinding((LinearLayout) rootView, booklibraryuiMiniplayer,
          booklibraryuiMiniplayerClose, booklibraryuiMiniplayerPlayPause,
          booklibraryuiMiniplayerProgressBar, booklibraryuiMiniplayerProgressBarContainer,
          booklibraryuiMiniplayerRemaining, booklibraryuiMiniplayerTitle);
    }
    // getResourceName expands id to its full package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException; when this binding is built by the main layout binding's
    // bind, it propagates out of that bind as well.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
