package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the audiobooks_sheet_list_item layout. bind fails
 * with an exception naming the first required id it cannot find.
 */
public final class AudiobooksSheetListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout sheetListItem;

  @NonNull
  public final TextView sheetListItemText;

  private AudiobooksSheetListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout sheetListItem,
      @NonNull TextView sheetListItemText) {
    this.rootView = rootView;
    this.sheetListItem = sheetListItem;
    this.sheetListItemText = sheetListItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudiobooksSheetListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudiobooksSheetListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.audiobooks_sheet_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudiobooksSheetListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      // The root itself carries this id and needs no lookup.
      LinearLayout sheetListItem = (LinearLayout) rootView;

      id = R.id.sheetListItemText;
      TextView sheetListItemText = ViewBindings.findChildViewById(rootView, id);
      if (sheetListItemText == null) {
        break missingId;
      }

      return new AudiobooksSheetListItemBinding((LinearLayout) rootView, sheetListItem,
          sheetListItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
