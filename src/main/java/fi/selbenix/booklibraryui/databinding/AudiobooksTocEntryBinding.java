/*
 * Gives typed access to the six views with ids in the audiobooks_toc_entry layout, so callers skip
 * repeated lookups. Either inflate overload inflates the layout and hands its root to bind, and a
 * caller holding an already inflated root can call bind directly. bind finds each child in a fixed
 * order and builds an instance only when all six are present. All fields are final and set once in
 * the private constructor.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the audiobooks_toc_entry layout. bind fails with an
 * exception naming the first required id it cannot find.
 */
public final class AudiobooksTocEntryBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is the same view bind received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View audiobooksTocEntryDivider;

  @NonNull
  public final TextView audiobooksTocEntryDurationLabel;

  @NonNull
  public final ImageView audiobooksTocEntryIcon;

  @NonNull
  public final ProgressBar audiobooksTocEntryProgressBar;

  @NonNull
  public final FrameLayout audiobooksTocEntryProgressBarContainer;

  @NonNull
  public final TextView audiobooksTocEntryTitleLabel;

  private AudiobooksTocEntryBinding(@NonNull LinearLayout rootView,
      @NonNull View audiobooksTocEntryDivider,
      @NonNull TextView audiobooksTocEntryDurationLabel,
      @NonNull ImageView audiobooksTocEntryIcon,
      @NonNull ProgressBar audiobooksTocEntryProgressBar,
      @NonNull FrameLayout audiobooksTocEntryProgressBarContainer,
      @NonNull TextView audiobooksTocEntryTitleLabel) {
    this.rootView = rootView;
    this.audiobooksTocEntryDivider = audiobooksTocEntryDivider;
    this.audiobooksTocEntryDurationLabel = audiobooksTocEntryDurationLabel;
    this.audiobooksTocEntryIcon = audiobooksTocEntryIcon;
    this.audiobooksTocEntryProgressBar = audiobooksTocEntryProgressBar;
    this.audiobooksTocEntryProgressBarContainer = audiobooksTocEntryProgressBarContainer;
    this.audiobooksTocEntryTitleLabel = audiobooksTocEntryTitleLabel;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudiobooksTocEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's
    // layout_ attributes are not applied at this point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudiobooksTocEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.audiobooks_toc_entry, parent, false);
    if (attachToParent) {
      // The view is added after inflation, and bind runs on the same root whether or not it was
      // attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudiobooksTocEntryBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the code after the block can still read the last id
    // tried.
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      // Lookup order decides the error message: if both the divider and the icon are missing, only
      // the divider's id is reported.
      id = R.id.audiobooksTocEntryDivider;
      // The result is cast to the variable's type on assignment, so a view of another class under
      // this id throws ClassCastException, not the missing-view error.
      View audiobooksTocEntryDivider = ViewBindings.findChildViewById(rootView, id);
      if (audiobooksTocEntryDivider == null) {
        break missingId;
      }

      id = R.id.audiobooksTocEntryDurationLabel;
      TextView audiobooksTocEntryDurationLabel = ViewBindings.findChildViewById(rootView, id);
      if (audiobooksTocEntryDurationLabel == null) {
        break missingId;
      }

      id = R.id.audiobooksTocEntryIcon;
      ImageView audiobooksTocEntryIcon = ViewBindings.findChildViewById(rootView, id);
      if (audiobooksTocEntryIcon == null) {
        break missingId;
      }

      id = R.id.audiobooksTocEntryProgressBar;
      ProgressBar audiobooksTocEntryProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (audiobooksTocEntryProgressBar == null) {
        break missingId;
      }

      id = R.id.audiobooksTocEntryProgressBarContainer;
      FrameLayout audiobooksTocEntryProgressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (audiobooksTocEntryProgressBarContainer == null) {
        break missingId;
      }

      id = R.id.audiobooksTocEntryTitleLabel;
      TextView audiobooksTocEntryTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (audiobooksTocEntryTitleLabel == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null; the cast throws if the root is not a
      // LinearLayout.
      return new AudiobooksTocEntryBinding((LinearLayout) rootView, audiobooksTocEntryDivider,
          audiobooksTocEntryDurationLabel, audiobooksTocEntryIcon, audiobooksTocEntryProgressBar,
          audiobooksTocEntryProgressBarContainer, audiobooksTocEntryTitleLabel);
    }
    // getResourceName gives the full package:type/entry name of the id, not just the short entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller that catches a different exception type will not
    // catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
