/*
 * Binds the activity_main layout, exposing its RelativeLayout root both through getRoot and as
 * popview, along with its one WebView. The inflate overloads build the tree and pass the root to
 * bind. bind returns a holder only if the WebView is found below the root; otherwise it throws an
 * error naming that id.
 */
package com.evdetor.church.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdetor.church.R;

/**
 * A view binding class for the layout activity_main.xml.
 */
@SuppressWarnings("unused")
public final class ActivityMainBinding implements ViewBinding {
  /** The root view of the layout file. */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The root view of the layout file, bound under its id popview.
   */
  @NonNull
  public final RelativeLayout popview;

  /**
   * The view with R.id.webView in activity_main.xml.
   */
  @NonNull
  public final WebView webView;

  private ActivityMainBinding(@NonNull final RelativeLayout rootView,
                              @NonNull final RelativeLayout popview, @NonNull final WebView webView) {
    this.rootView = rootView;
    this.popview = popview;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull final LayoutInflater inflater,
                                            @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent only supplies layout params here; the view is attached afterwards, and only when
    // attachToParent is true, which then needs a non-null parent.
    final View view = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull final View rootView) {
    // popview is the root itself, and the cast runs before any lookup. A root that is not a
    // RelativeLayout therefore fails with ClassCastException before the WebView is searched.
    final RelativeLayout popview = (RelativeLayout) rootView;

    int id;
    missingId: {
      // id is assigned before the search, so the error below names R.id.webView when the WebView
      // is absent.
      id = R.id.webView;
      final WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityMainBinding((RelativeLayout) rootView, popview, webView);
    }
    // The message reads like "Missing required view with ID: …:id/webView".
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
