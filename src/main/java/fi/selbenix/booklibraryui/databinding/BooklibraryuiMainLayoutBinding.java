/*
 * Binds the main layout: inflate builds the view tree from R.layout.booklibraryui_main_layout and
 * passes it to bind. bind looks up two tab bars, a failure text, the content frame, a progress bar
 * and the included miniplayer below the root. The miniplayer view goes to
 * BooklibraryuiMiniplayerBinding.bind, which treats it as its own root and checks its six
 * children, so a fault inside the miniplayer aborts this bind too. Fields are final and are set
 * once by the private constructor, only after every check has passed.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_main_layout layout. bind fails with
 * an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiMainLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView booklibraryuiBottomTabBar;

  @NonNull
  public final TextView booklibraryuiContentLoadingFailed;

  /**
   * Looked up under R.id.booklibraryui_content_view, an underscored id, unlike the camel-case ids
   * of its neighbours.
   */
  @NonNull
  public final FrameLayout booklibraryuiContentView;

  /**
   * A binding, not a view: its getRoot is the LinearLayout found under id booklibraryuiMiniplayer,
   * and that same object is also its booklibraryuiMiniplayer field.
   */
  @NonNull
  public final BooklibraryuiMiniplayerBinding booklibraryuiMiniplayer;

  @NonNull
  public final TabLayout booklibraryuiTopTabBar;

  @NonNull
  public final ProgressBar booklibraryuiWaitingForContentProgress;

  private BooklibraryuiMainLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView booklibraryuiBottomTabBar,
      @NonNull TextView booklibraryuiContentLoadingFailed,
      @NonNull FrameLayout booklibraryuiContentView,
      @NonNull BooklibraryuiMiniplayerBinding booklibraryuiMiniplayer,
      @NonNull TabLayout booklibraryuiTopTabBar,
      @NonNull ProgressBar booklibraryuiWaitingForContentProgress) {
    this.rootView = rootView;
    this.booklibraryuiBottomTabBar = booklibraryuiBottomTabBar;
    this.booklibraryuiContentLoadingFailed = booklibraryuiContentLoadingFailed;
    this.booklibraryuiContentView = booklibraryuiContentView;
    this.booklibraryuiMiniplayer = booklibraryuiMiniplayer;
    this.booklibraryuiTopTabBar = booklibraryuiTopTabBar;
    this.booklibraryuiWaitingForContentProgress = booklibraryuiWaitingForContentProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiMainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_main_layout, parent, false);
    if (attachToParent) {
      // The root is added before bind, so a bind failure leaves the root inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiMainLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryuiBottomTabBar;
      // Checked first, so when several views are missing, the message names the bottom tab bar.
      BottomNavigationView booklibraryuiBottomTabBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBottomTabBar == null) {
        break missingId;
      }

      id = R.id.booklibraryuiContentLoadingFailed;
      TextView booklibraryuiContentLoadingFailed = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiContentLoadingFailed == null) {
        break missingId;
      }

      id = R.id.booklibraryui_content_view;
      FrameLayout booklibraryuiContentView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiContentView == null) {
        break missingId;
      }

      id = R.id.booklibraryuiMiniplayer;
      // Typed as a plain View here; the miniplayer binding's bind casts it to LinearLayout, so an
      // included root of another type fails there with a ClassCastException.
      View booklibraryuiMiniplayer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayer == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiMiniplayerBinding binding_booklibraryuiMiniplayer = BooklibraryuiMiniplayerBinding.bind(booklibraryuiMiniplayer);

      // Runs only after the miniplayer binding succeeded. If, say, the miniplayer's close button
      // is missing, the exception names booklibraryuiMiniplayerClose and this lookup never runs.
      id = R.id.booklibraryuiTopTabBar;
      TabLayout booklibraryuiTopTabBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiTopTabBar == null) {
        break missingId;
      }

      id = R.id.booklibraryuiWaitingForContentProgress;
      ProgressBar booklibraryuiWaitingForContentProgress = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiWaitingForContentProgress == null) {
        break missingId;
      }

      // The root is cast only here, after all six lookups have succeeded.
      return new BooklibraryuiMainLayoutBinding((LinearLayout) rootView, booklibraryuiBottomTabBar,
          booklibraryuiContentLoadingFailed, booklibraryuiContentView,
          binding_booklibraryuiMiniplayer, booklibraryuiTopTabBar,
          booklibraryuiWaitingForContentProgress);
    }
    // id is definitely assigned here because every break follows an assignment to it;
    // getResourceName expands it to the full package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
