/*
 * Binds the activity_splash layout: its FrameLayout root, which is also exposed as mainSplash, and
 * one ImageView. Both inflate overloads build the tree and end in bind. bind looks up the
 * ImageView and constructs the holder only when it is found; otherwise it throws an error naming
 * that id.
 */
package com.evdetor.church.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdetor.church.R;

/**
 * A view binding class for the layout activity_splash.xml.
 */
@SuppressWarnings("unused")
public final class ActivitySplashBinding implements ViewBinding {
  /** The root view of the layout file. */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view with R.id.church_loading_view in activity_splash.xml.
   */
  @NonNull
  public final ImageView churchLoadingView;

  /**
   * The root view of the layout file, bound under its id main_splash.
   */
  @NonNull
  public final FrameLayout mainSplash;

  private ActivitySplashBinding(@NonNull final FrameLayout rootView,
                                @NonNull final ImageView churchLoadingView,
                                @NonNull final FrameLayout mainSplash) {
    this.rootView = rootView;
    this.churchLoadingView = churchLoadingView;
    this.mainSplash = mainSplash;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull final LayoutInflater inflater,
                                              @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent here provides layout params only; attaching is done below when asked, and then
    // requires a non-null parent.
    final View view = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
      // Only church_loading_view is searched. If it is absent, the block exits with id still
      // holding this value for the error message.
      id = R.id.church_loading_view;
      final ImageView churchLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (churchLoadingView == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds, so a missing ImageView is reported before
      // a root of the wrong type could throw ClassCastException.
      final FrameLayout mainSplash = (FrameLayout) rootView;

      // rootView and mainSplash refer to the same FrameLayout, so getRoot and mainSplash return
      // one object.
      return new ActivitySplashBinding((FrameLayout) rootView, churchLoadingView, mainSplash);
    }
    // The resource name gives a message like "Missing required view with ID:
    // …:id/church_loading_view".
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
