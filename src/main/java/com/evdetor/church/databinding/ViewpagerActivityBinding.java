/*
 * Binds the viewpager_activity layout, exposing its FrameLayout root both through getRoot and as
 * linearlayout, and a PhotoView from the PhotoView library. Both inflate overloads create the tree
 * and pass its root to bind. bind finds the PhotoView below the root and returns the holder; if
 * the PhotoView is missing, it throws with the missing id's name.
 */
package com.evdetor.church.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.evdetor.church.R;

/**
 * A view binding class for the layout viewpager_activity.xml.
 */
@SuppressWarnings("unused")
public final class ViewpagerActivityBinding implements ViewBinding {
  /** The root view of the layout file. */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view with R.id.adapter_gallery_image in viewpager_activity.xml.
   */
  @NonNull
  public final PhotoView adapterGalleryImage;

  /**
   * The root view of the layout file, bound under its id linearlayout.
   */
  @NonNull
  public final FrameLayout linearlayout;

  private ViewpagerActivityBinding(@NonNull final FrameLayout rootView,
                                   @NonNull final PhotoView adapterGalleryImage,
                                   @NonNull final FrameLayout linearlayout) {
    this.rootView = rootView;
    this.adapterGalleryImage = adapterGalleryImage;
    this.linearlayout = linearlayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewpagerActivityBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewpagerActivityBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // With attachToRoot false, parent contributes only layout params. The next step decides
    // whether the view is added to parent.
    final View view = inflater.inflate(R.layout.viewpager_activity, parent, false);
    // attachToParent true needs a non-null parent, since addView is invoked on it directly.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ViewpagerActivityBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
      // id is stored before the search so that, on a null result, the exception below names
      // adapter_gallery_image.
      id = R.id.adapter_gallery_image;
      final PhotoView adapterGalleryImage = ViewBindings.findChildViewById(rootView, id);
      if (adapterGalleryImage == null) {
        break missingId;
      }

      // The cast happens only once the PhotoView is found. A root that is not a FrameLayout then
      // throws ClassCastException instead of the missing-view error.
      final FrameLayout linearlayout = (FrameLayout) rootView;

      // The root is passed twice: as rootView for getRoot and as linearlayout, so both fields hold
      // the same FrameLayout.
      return new ViewpagerActivityBinding((FrameLayout) rootView, adapterGalleryImage, linearlayout
              );
    }
    // getResourceName yields package:type/entry text, so the message ends in something like
    // ":id/adapter_gallery_image".
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
