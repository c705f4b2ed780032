/*
 * Binds the booklibraryui_fragment_library layout, the largest of these screens. inflate creates
 * the view tree and hands its root to bind. bind resolves thirteen children by id in a fixed
 * order: six included layouts are wrapped in their own bindings, and seven plain views (two
 * LinearLayouts, three Buttons, a FrameLayout and a TextView) are kept as typed fields. Every
 * field is final and non-null once bind returns. The first id that is not found ends bind with a
 * NullPointerException naming that id.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_fragment_library layout. bind fails
 * with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiFragmentLibraryBinding implements ViewBinding {
  /**
   * Set from the view passed to bind and cast only after all thirteen lookups. A root of another
   * type throws ClassCastException even when every id is present.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Binding for the included layout at id booklibraryBookListView. Its own bind checks the views
   * inside it.
   */
  @NonNull
  public final BooklibraryuiBookListViewBinding booklibraryBookListView;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  /**
   * Plain views like this one hold the found view itself with its layout type, so no wrapper
   * binding is built.
   */
  @NonNull
  public final LinearLayout booklibraryuiEditModeButtonContainer;

  @NonNull
  public final Button booklibraryuiEditModeDeleteButton;

  @NonNull
  public final Button booklibraryuiEditModeSelectAllButton;

  @NonNull
  public final FrameLayout booklibraryuiLibraryContent;

  @NonNull
  public final Button booklibraryuiLibraryEmptyButton;

  @NonNull
  public final LinearLayout booklibraryuiLibraryEmptyContainer;

  @NonNull
  public final TextView booklibraryuiLibraryEmptyDescription;

  /**
   * The loading and error overlays are separate included layouts, each found under its own id and
   * wrapped in its own binding class.
   */
  @NonNull
  public final BooklibraryuiLoadingOverlayBinding booklibraryuiLibraryLoading;

  @NonNull
  public final BooklibraryuiLoadingErrorOverlayBinding booklibraryuiLibraryLoadingError;

  /**
   * The layout id is booklibraryui_media_filter_picker_item, and this field name is that id in
   * camel case.
   */
  @NonNull
  public final BooklibraryuiMediaFilterPickerItemBinding booklibraryuiMediaFilterPickerItem;

  @NonNull
  public final BooklibraryuiLibrarySegmentedControlBinding fragmentLibraryBookType;

  /**
   * Private, with one parameter per field, so an instance exists only after bind has found every
   * view.
   */
  private BooklibraryuiFragmentLibraryBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiBookListViewBinding booklibraryBookListView,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull LinearLayout booklibraryuiEditModeButtonContainer,
      @NonNull Button booklibraryuiEditModeDeleteButton,
      @NonNull Button booklibraryuiEditModeSelectAllButton,
      @NonNull FrameLayout booklibraryuiLibraryContent,
      @NonNull Button booklibraryuiLibraryEmptyButton,
      @NonNull LinearLayout booklibraryuiLibraryEmptyContainer,
      @NonNull TextView booklibraryuiLibraryEmptyDescription,
      @NonNull BooklibraryuiLoadingOverlayBinding booklibraryuiLibraryLoading,
      @NonNull BooklibraryuiLoadingErrorOverlayBinding booklibraryuiLibraryLoadingError,
      @NonNull BooklibraryuiMediaFilterPickerItemBinding booklibraryuiMediaFilterPickerItem,
      @NonNull BooklibraryuiLibrarySegmentedControlBinding fragmentLibraryBookType) {
    this.rootView = rootView;
    this.booklibraryBookListView = booklibraryBookListView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiEditModeButtonContainer = booklibraryuiEditModeButtonContainer;
    this.booklibraryuiEditModeDeleteButton = booklibraryuiEditModeDeleteButton;
    this.booklibraryuiEditModeSelectAllButton = booklibraryuiEditModeSelectAllButton;
    this.booklibraryuiLibraryContent = booklibraryuiLibraryContent;
    this.booklibraryuiLibraryEmptyButton = booklibraryuiLibraryEmptyButton;
    this.booklibraryuiLibraryEmptyContainer = booklibraryuiLibraryEmptyContainer;
    this.booklibraryuiLibraryEmptyDescription = booklibraryuiLibraryEmptyDescription;
    this.booklibraryuiLibraryLoading = booklibraryuiLibraryLoading;
    this.booklibraryuiLibraryLoadingError = booklibraryuiLibraryLoadingError;
    this.booklibraryuiMediaFilterPickerItem = booklibraryuiMediaFilterPickerItem;
    this.fragmentLibraryBookType = fragmentLibraryBookType;
  }

  /**
   * Returns the LinearLayout type rather than View, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attach. The root then carries no
   * layout params from a container.
   */
  @NonNull
  public static BooklibraryuiFragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_library, parent, false);
    // Attaching here, rather than through inflate, keeps root as the layout's own top view. With
    // attach true, LayoutInflater.inflate would return parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches rootView's subtree once per id. Order matters only for the error: if both
   * booklibraryuiLibraryEmptyButton and booklibraryuiLibraryEmptyDescription are missing, only the
   * button's id is reported, because it is looked up first.
   */
  @NonNull
  public static BooklibraryuiFragmentLibraryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryBookListView;
      View booklibraryBookListView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryBookListView == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiBookListViewBinding binding_booklibraryBookListView = BooklibraryuiBookListViewBinding.bind(booklibraryBookListView);

      // The same id is used in the other fragment bindings here. Lookups are limited to rootView's
      // subtree, so another screen using that id does not interfere.
      id = R.id.booklibrary_custom_action_bar;
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      // The wrapper is built right after its lookup. A failure inside the included layout's own
      // bind is therefore thrown before any later id is checked.
      BooklibraryuiCustomActionBarBinding binding_booklibraryCustomActionBar = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.booklibraryuiEditModeButtonContainer;
      // The typed local makes the generic findChildViewById cast to LinearLayout. A view of a
      // different type with this id throws ClassCastException rather than breaking to the
      // missing-id path.
      LinearLayout booklibraryuiEditModeButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiEditModeButtonContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiEditModeDeleteButton;
      Button booklibraryuiEditModeDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiEditModeDeleteButton == null) {
        break missingId;
      }

      id = R.id.booklibraryuiEditModeSelectAllButton;
      Button booklibraryuiEditModeSelectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiEditModeSelectAllButton == null) {
        break missingId;
      }

      id = R.id.booklibraryuiLibraryContent;
      FrameLayout booklibraryuiLibraryContent = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryContent == null) {
        break missingId;
      }

      id = R.id.booklibraryuiLibraryEmptyButton;
      Button booklibraryuiLibraryEmptyButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryEmptyButton == null) {
        break missingId;
      }

      id = R.id.booklibraryuiLibraryEmptyContainer;
      LinearLayout booklibraryuiLibraryEmptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryEmptyContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiLibraryEmptyDescription;
      TextView booklibraryuiLibraryEmptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryEmptyDescription == null) {
        break missingId;
      }

      // The loading overlay and the error overlay below are looked up under separate ids, so each
      // can be absent on its own and is reported under its own name.
      id = R.id.booklibraryuiLibraryLoading;
      View booklibraryuiLibraryLoading = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryLoading == null) {
        break missingId;
      }
      BooklibraryuiLoadingOverlayBinding binding_booklibraryuiLibraryLoading = BooklibraryuiLoadingOverlayBinding.bind(booklibraryuiLibraryLoading);

      id = R.id.booklibraryuiLibraryLoadingError;
      View booklibraryuiLibraryLoadingError = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryLoadingError == null) {
        break missingId;
      }
      BooklibraryuiLoadingErrorOverlayBinding binding_booklibraryuiLibraryLoadingError = BooklibraryuiLoadingErrorOverlayBinding.bind(booklibraryuiLibraryLoadingError);

      id = R.id.booklibraryui_media_filter_picker_item;
      View booklibraryuiMediaFilterPickerItem = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMediaFilterPickerItem == null) {
        break missingId;
      }
      BooklibraryuiMediaFilterPickerItemBinding binding_booklibraryuiMediaFilterPickerItem = BooklibraryuiMediaFilterPickerItemBinding.bind(booklibraryuiMediaFilterPickerItem);

      id = R.id.fragmentLibraryBookType;
      View fragmentLibraryBookType = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLibraryBookType == null) {
        break missingId;
      }
      BooklibraryuiLibrarySegmentedControlBinding binding_fragmentLibraryBookType = BooklibraryuiLibrarySegmentedControlBinding.bind(fragmentLibraryBookType);

      // Reached only after all thirteen lookups succeed, so a partly filled binding is never
      // built.
      return new BooklibraryuiFragmentLibraryBinding((LinearLayout) rootView,
          binding_booklibraryBookListView, binding_booklibraryCustomActionBar,
          booklibraryuiEditModeButtonContainer, booklibraryuiEditModeDeleteButton,
          booklibraryuiEditModeSelectAllButton, booklibraryuiLibraryContent,
          booklibraryuiLibraryEmptyButton, booklibraryuiLibraryEmptyContainer,
          booklibraryuiLibraryEmptyDescription, binding_booklibraryuiLibraryLoading,
          binding_booklibraryuiLibraryLoadingError, binding_booklibraryuiMediaFilterPickerItem,
          binding_fragmentLibraryBookType);
    }
    // Resources.getResourceName gives the package:type/name form of the last id tried. It throws
    // NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception always names exactly one id, the first missing one, even when several are
    // missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
