/*
 * Holds a typed reference to each view of the activity_audiobook_player layout. Static factories
 * produce an instance either by inflating that layout or by binding an already inflated root view.
 * The factories without a component argument fetch DataBindingUtil's default component and pass it
 * to their deprecated counterparts, which hand the layout id to ViewDataBinding. The protected
 * constructor receives the views and stores each in a final field, so the references stay fixed
 * for the life of the binding. The class is abstract; a usable instance comes back from
 * ViewDataBinding's inflateInternal or bind, cast to this type.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import fi.selbenix.booklibraryui.R;

/**
 * Callers reach the player controls, seek bar labels, sleep timer, speed button and
 * table-of-contents drawer through the public final fields below rather than looking views up by
 * id.
 */
public abstract class ActivityAudiobookPlayerBinding extends ViewDataBinding {
  @NonNull
  public final TextView audiobooksAuthorLabel;

  @NonNull
  public final ImageView audiobooksBlurredCover;

  @NonNull
  public final TextView audiobooksBookTitleLabel;

  @NonNull
  public final ImageButton audiobooksCloseButton;

  @NonNull
  public final FrameLayout audiobooksCoverGradient;

  @NonNull
  public final ImageView audiobooksCoverImage;

  @NonNull
  public final DrawerLayout audiobooksDrawerLayout;

  @NonNull
  public final ImageButton audiobooksForwardButton;

  @NonNull
  public final LinearLayout audiobooksNoConnectionContainer;

  @NonNull
  public final TextView audiobooksNoConnectionLabel;

  @NonNull
  public final ImageButton audiobooksPlayPauseButton;

  @NonNull
  public final SeekBar audiobooksPositionSeekBar;

  @NonNull
  public final ImageButton audiobooksRewindButton;

  @NonNull
  public final LinearLayout audiobooksSeekBarContainer;

  @NonNull
  public final TextView audiobooksSeekBarPositionLabel;

  @NonNull
  public final TextView audiobooksSeekBarRemainingLabel;

  @NonNull
  public final TextView audiobooksSeekBarTotalTimeRemainingLabel;

  @NonNull
  public final LinearLayout audiobooksSleepTimerButton;

  @NonNull
  public final Button audiobooksSleepTimerIconButton;

  @NonNull
  public final TextView audiobooksSleepTimerLabel;

  @NonNull
  public final Button audiobooksSpeedButton;

  @NonNull
  public final ImageButton audiobooksTocButton;

  @NonNull
  public final LinearLayout audiobooksTocDrawer;

  @NonNull
  public final FrameLayout audiobooksTocHeader;

  @NonNull
  public final TextView audiobooksTocHeaderProgress;

  @NonNull
  public final TextView audiobooksTocHeaderRemaining;

  /**
   * List view for the table-of-contents rows; its ListView type, together with the DrawerLayout
   * field above, matches what TocViewManager's constructor takes.
   */
  @NonNull
  public final ListView audiobooksTocView;

  @NonNull
  public final ConstraintLayout audiobooksTopContainer;

  @NonNull
  public final TextView audiobooksTrackTitleLabel;

  @NonNull
  public final LinearLayout container;

  /**
   * The three leading arguments go straight to ViewDataBinding, and each later argument is stored
   * under the field of the same name. Many arguments share a type, such as TextView or
   * ImageButton, so a caller that swaps two of them still compiles but binds the wrong view.
   */
  protected ActivityAudiobookPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView audiobooksAuthorLabel, ImageView audiobooksBlurredCover,
      TextView audiobooksBookTitleLabel, ImageButton audiobooksCloseButton,
      FrameLayout audiobooksCoverGradient, ImageView audiobooksCoverImage,
      DrawerLayout audiobooksDrawerLayout, ImageButton audiobooksForwardButton,
      LinearLayout audiobooksNoConnectionContainer, TextView audiobooksNoConnectionLabel,
      ImageButton audiobooksPlayPauseButton, SeekBar audiobooksPositionSeekBar,
      ImageButton audiobooksRewindButton, LinearLayout audiobooksSeekBarContainer,
      TextView audiobooksSeekBarPositionLabel, TextView audiobooksSeekBarRemainingLabel,
      TextView audiobooksSeekBarTotalTimeRemainingLabel, LinearLayout audiobooksSleepTimerButton,
      Button audiobooksSleepTimerIconButton, TextView audiobooksSleepTimerLabel,
      Button audiobooksSpeedButton, ImageButton audiobooksTocButton,
      LinearLayout audiobooksTocDrawer, FrameLayout audiobooksTocHeader,
      TextView audiobooksTocHeaderProgress, TextView audiobooksTocHeaderRemaining,
      ListView audiobooksTocView, ConstraintLayout audiobooksTopContainer,
      TextView audiobooksTrackTitleLabel, LinearLayout container) {
    // Java requires the superclass call first; it hands the component, root view and local field
    // count to ViewDataBinding before any field is set.
    super(_bindingComponent, _root, _localFieldCount);
    // References are stored without null checks, so the @NonNull promise on each field holds only
    // if the caller passes real views.
    this.audiobooksAuthorLabel = audiobooksAuthorLabel;
    this.audiobooksBlurredCover = audiobooksBlurredCover;
    this.audiobooksBookTitleLabel = audiobooksBookTitleLabel;
    this.audiobooksCloseButton = audiobooksCloseButton;
    this.audiobooksCoverGradient = audiobooksCoverGradient;
    this.audiobooksCoverImage = audiobooksCoverImage;
    this.audiobooksDrawerLayout = audiobooksDrawerLayout;
    this.audiobooksForwardButton = audiobooksForwardButton;
    this.audiobooksNoConnectionContainer = audiobooksNoConnectionContainer;
    this.audiobooksNoConnectionLabel = audiobooksNoConnectionLabel;
    this.audiobooksPlayPauseButton = audiobooksPlayPauseButton;
    this.audiobooksPositionSeekBar = audiobooksPositionSeekBar;
    this.audiobooksRewindButton = audiobooksRewindButton;
    this.audiobooksSeekBarContainer = audiobooksSeekBarContainer;
    this.audiobooksSeekBarPositionLabel = audiobooksSeekBarPositionLabel;
    this.audiobooksSeekBarRemainingLabel = audiobooksSeekBarRemainingLabel;
    this.audiobooksSeekBarTotalTimeRemainingLabel = audiobooksSeekBarTotalTimeRemainingLabel;
    this.audiobooksSleepTimerButton = audiobooksSleepTimerButton;
    this.audiobooksSleepTimerIconButton = audiobooksSleepTimerIconButton;
    this.audiobooksSleepTimerLabel = audiobooksSleepTimerLabel;
    this.audiobooksSpeedButton = audiobooksSpeedButton;
    this.audiobooksTocButton = audiobooksTocButton;
    this.audiobooksTocDrawer = audiobooksTocDrawer;
    this.audiobooksTocHeader = audiobooksTocHeader;
    this.audiobooksTocHeaderProgress = audiobooksTocHeaderProgress;
    this.audiobooksTocHeaderRemaining = audiobooksTocHeaderRemaining;
    this.audiobooksTocView = audiobooksTocView;
    this.audiobooksTopContainer = audiobooksTopContainer;
    this.audiobooksTrackTitleLabel = audiobooksTrackTitleLabel;
    this.container = container;
  }

  /**
   * Inflates with an optional parent; under LayoutInflater's usual contract, when attachToRoot is
   * false the parent only supplies layout parameters.
   */
  @NonNull
  public static ActivityAudiobookPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAudiobookPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing this layout id ties the result to activity_audiobook_player; no other layout can be
    // inflated through this method.
    return ViewDataBinding.<ActivityAudiobookPlayerBinding>inflateInternal(inflater, R.layout.activity_audiobook_player, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAudiobookPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Fills in the default component, just as the three-argument overload does, and inflates with
    // no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAudiobookPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the caller must add the returned root view to a hierarchy
    // itself.
    return ViewDataBinding.<ActivityAudiobookPlayerBinding>inflateInternal(inflater, R.layout.activity_audiobook_player, null, false, component);
  }

  /**
   * Wraps a view that already exists, such as one inflated elsewhere, instead of inflating a new
   * one.
   */
  @NonNull
  public static ActivityAudiobookPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAudiobookPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_audiobook_player, because the
    // binding returned for it is built for that layout id.
    return (ActivityAudiobookPlayerBinding)bind(component, view, R.layout.activity_audiobook_player);
  }
}
