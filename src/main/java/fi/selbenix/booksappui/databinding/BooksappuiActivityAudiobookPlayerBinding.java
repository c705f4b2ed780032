/*
 * Declares the typed view fields of the audiobook player screen and the factory methods that
 * create them through the data-binding runtime. Every inflate overload ends in
 * ViewDataBinding.inflateInternal, and every bind overload in ViewDataBinding.bind, both with the
 * booksappui_activity_audiobook_player layout id. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). Because the class is abstract, callers receive the
 * binding the runtime builds for that layout, cast to this type, and reach the views through its
 * public final fields.
 */
package fi.selbenix.booksappui.databinding;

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

import fi.selbenix.booksappui.R;

/**
 * This class contains a reference to the root view
 * and all the views that have an id in the corresponding
 * layout XML file.
 */
public abstract class BooksappuiActivityAudiobookPlayerBinding extends ViewDataBinding {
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

  /**
   * audiobooksSleepTimerButton is a LinearLayout, while audiobooksSleepTimerIconButton below is a
   * Button; the declared types follow the views in the layout, not the names.
   */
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

  @NonNull
  public final ListView audiobooksTocView;

  @NonNull
  public final ConstraintLayout audiobooksTopContainer;

  @NonNull
  public final TextView audiobooksTrackTitleLabel;

  @NonNull
  public final LinearLayout container;

  /**
   * Parameters come in alphabetical order of field name, and each is assigned to the field of the
   * same name. Swapping two arguments of the same type, such as two TextViews, still compiles but
   * wires the wrong views.
   */
  protected BooksappuiActivityAudiobookPlayerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView audiobooksAuthorLabel, ImageView audiobooksBlurredCover,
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
    // _localFieldCount tells ViewDataBinding how many observable fields the binding may register.
    super(_bindingComponent, _root, _localFieldCount);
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

  @NonNull
  public static BooksappuiActivityAudiobookPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Fills in the default component and forwards to the two-argument deprecated overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BooksappuiActivityAudiobookPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent and attach flag and fills in only the component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Both component-free inflate overloads end in one of the two deprecated overloads, which still
   * do the actual work.
   */
  @NonNull
  @Deprecated
  public static BooksappuiActivityAudiobookPlayerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching it when attachToRoot is true, and
    // returns the binding built for it. The type argument only fixes the static return type.
    return ViewDataBinding.<BooksappuiActivityAudiobookPlayerBinding>inflateInternal(inflater, R.layout.booksappui_activity_audiobook_player, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BooksappuiActivityAudiobookPlayerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null root and attach false, the view is inflated without parent layout params and
    // stays detached until the caller adds it.
    return ViewDataBinding.<BooksappuiActivityAudiobookPlayerBinding>inflateInternal(inflater, R.layout.booksappui_activity_audiobook_player, null, false, component);
  }

  @NonNull
  public static BooksappuiActivityAudiobookPlayerBinding bind(@NonNull View view) {
    // Same default-component rule as the inflate overloads; the view must already hold this
    // layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooksappuiActivityAudiobookPlayerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the runtime which binding to build for an already inflated view. The
    // cast is needed because the base bind returns the general ViewDataBinding type.
    return (BooksappuiActivityAudiobookPlayerBinding)bind(component, view, R.layout.booksappui_activity_audiobook_player);
  }
}
