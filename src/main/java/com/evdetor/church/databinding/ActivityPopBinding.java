/*
 * Binds the activity_pop layout, exposing its RelativeLayout root both through getRoot and as
 * popView, together with the WebView webPopView. Each inflate overload ends in bind. bind casts
 * the root, searches beneath it for the WebView, and either constructs the holder or throws an
 * error that names the missing id.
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
 * A view binding class for the layout activity_pop.xml.
 */
@SuppressWarnings("unused")
public final class ActivityPopBinding implements ViewBinding {
  /** The root view of the layout file. */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The root view of the layout file, bound under its id popView.
   */
  @NonNull
  public final RelativeLayout popView;

  /**
   * The view with R.id.webPopView in activity_pop.xml.
   */
  @NonNull
  public final WebView webPopView;

  private ActivityPopBinding(@NonNull final RelativeLayout rootView,
                             @NonNull final RelativeLayout popView, @NonNull final WebView webPopView) {
    this.rootView = rootView;
    this.popView = popView;
    this.webPopView = webPopView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPopBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPopBinding inflate(@NonNull final LayoutInflater inflater,
                                           @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating against parent without attaching gives the view parent-derived layout params.
    // Adding it to parent is a separate, optional step.
    final View view = inflater.inflate(R.layout.activity_pop, parent, false);
    // With attachToParent true, a null parent makes addView throw, so callers must pass one.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityPopBinding bind(@NonNull final View rootView) {
    // popView and the root are one object. Because this cast comes first, a root of the wrong type
    // throws ClassCastException before webPopView is sought.
    final RelativeLayout popView = (RelativeLayout) rootView;

    int id;
    missingId: {
      // Setting id first lets the error below report R.id.webPopView if the search returns null.
      id = R.id.webPopView;
      final WebView webPopView = ViewBindings.findChildViewById(rootView, id);
      if (webPopView == null) {
        break missingId;
      }

      return new ActivityPopBinding((RelativeLayout) rootView, popView, webPopView);
    }
    // getResourceName turns the numeric id into readable text, so the message ends in something
    // like ":id/webPopView".
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
