/*
 * Binds the search screen layout: inflate builds the view tree from
 * R.layout.booklibraryui_fragment_search, can add it to a parent, and hands it to bind, which is
 * also the entry point for a tree that is already inflated. bind looks up six views below the root
 * in a fixed order and wraps four of them in the bindings of their included layouts. It stops at
 * the first view that is absent. Every field is final and set once by the private constructor, so
 * the views are never looked up again.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_fragment_search layout. bind fails
 * with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiFragmentSearchBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the root to LinearLayout, so a root
   * of any other type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the binding of the included layout rather than the raw view; the view found under this
   * id is what that binding's bind received.
   */
  @NonNull
  public final BooklibraryuiBookListViewBinding booklibraryBookListView;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final BooklibraryuiSearchInitialBackgroundBinding booklibrarySearchInitialBackground;

  @NonNull
  public final TextView booklibraryuiSearchNoResults;

  /**
   * Wraps the view found under id fragmentSearchBookType, so callers reach that view's inner views
   * through this binding.
   */
  @NonNull
  public final BooklibraryuiSegmentedControlBookTypeBinding fragmentSearchBookType;

  @NonNull
  public final SearchView fragmentSearchSearchView;

  /**
   * Private, so instances come only from bind, after every required view has been found.
   */
  private BooklibraryuiFragmentSearchBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiBookListViewBinding booklibraryBookListView,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull BooklibraryuiSearchInitialBackgroundBinding booklibrarySearchInitialBackground,
      @NonNull TextView booklibraryuiSearchNoResults,
      @NonNull BooklibraryuiSegmentedControlBookTypeBinding fragmentSearchBookType,
      @NonNull SearchView fragmentSearchSearchView) {
    this.rootView = rootView;
    this.booklibraryBookListView = booklibraryBookListView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibrarySearchInitialBackground = booklibrarySearchInitialBackground;
    this.booklibraryuiSearchNoResults = booklibraryuiSearchNoResults;
    this.fragmentSearchBookType = fragmentSearchBookType;
    this.fragmentSearchSearchView = fragmentSearchSearchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root gets no layout params from a parent; use the
    // three-argument form when they must come from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_search, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind then throws, the root stays inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiFragmentSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryBookListView;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when nothing matches.
      View booklibraryBookListView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryBookListView == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiBookListViewBinding binding_booklibraryBookListView = BooklibraryuiBookListViewBinding.bind(booklibraryBookListView);

      id = R.id.booklibrary_custom_action_bar;
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      BooklibraryuiCustomActionBarBinding binding_booklibraryCustomActionBar = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.booklibrarySearchInitialBackground;
      View booklibrarySearchInitialBackground = ViewBindings.findChildViewById(rootView, id);
      if (booklibrarySearchInitialBackground == null) {
        break missingId;
      }
      BooklibraryuiSearchInitialBackgroundBinding binding_booklibrarySearchInitialBackground = BooklibraryuiSearchInitialBackgroundBinding.bind(booklibrarySearchInitialBackground);

      id = R.id.booklibraryuiSearchNoResults;
      // The result is assigned straight to a TextView, so a view of another type under this id
      // throws a ClassCastException here instead of taking the missing-id path.
      TextView booklibraryuiSearchNoResults = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiSearchNoResults == null) {
        break missingId;
      }

      id = R.id.fragmentSearchBookType;
      View fragmentSearchBookType = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSearchBookType == null) {
        break missingId;
      }
      BooklibraryuiSegmentedControlBookTypeBinding binding_fragmentSearchBookType = BooklibraryuiSegmentedControlBookTypeBinding.bind(fragmentSearchBookType);

      id = R.id.fragmentSearchSearchView;
      SearchView fragmentSearchSearchView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSearchSearchView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root is cast only here, so a missing child
      // is reported before a wrong root type.
      return new BooklibraryuiFragmentSearchBinding((LinearLayout) rootView,
          binding_booklibraryBookListView, binding_booklibraryCustomActionBar,
          binding_booklibrarySearchInitialBackground, booklibraryuiSearchNoResults,
          binding_fragmentSearchBookType, fragmentSearchSearchView);
    }
    // Runs only after a break, so id holds the id that failed. The local may share the label's
    // name because labels live in their own namespace. getResourceName gives the full
    // package:id/entry name, for example ending in id/fragmentSearchSearchView when only the
    // search view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException whose message is the fixed prefix followed by that full
    // resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
