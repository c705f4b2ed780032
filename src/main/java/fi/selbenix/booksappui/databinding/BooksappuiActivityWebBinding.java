/*
 * Binds the web screen layout with plain view binding, with no observers or data. inflate inflates
 * booksappui_activity_web and passes the root to bind, which looks up the web view and toolbar by
 * id and wraps them with the root LinearLayout. A missing view stops binding with a
 * NullPointerException that names the missing id.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booksappui.R;

public final class BooksappuiActivityWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView booksappuiWebView;

  @NonNull
  public final Toolbar booksappuiWebViewToolbar;

  private BooksappuiActivityWebBinding(@NonNull LinearLayout rootView,
      @NonNull WebView booksappuiWebView, @NonNull Toolbar booksappuiWebViewToolbar) {
    this.rootView = rootView;
    this.booksappuiWebView = booksappuiWebView;
    this.booksappuiWebViewToolbar = booksappuiWebViewToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooksappuiActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooksappuiActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always gets the layout's own root; when
    // attachToParent is true the root is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.booksappui_activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooksappuiActivityWebBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it still names the view that was missing.
    int id;
    // Each failed lookup breaks out of this labelled block and skips the constructor, so the throw
    // below runs only when a required view is absent.
    missingId: {
      id = R.id.booksappui_web_view;
      WebView booksappuiWebView = ViewBindings.findChildViewById(rootView, id);
      if (booksappuiWebView == null) {
        break missingId;
      }

      id = R.id.booksappui_web_view_toolbar;
      Toolbar booksappuiWebViewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (booksappuiWebViewToolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new BooksappuiActivityWebBinding((LinearLayout) rootView, booksappuiWebView,
          booksappuiWebViewToolbar);
    }
    // Turns the failing id into its resource name so the exception message says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
