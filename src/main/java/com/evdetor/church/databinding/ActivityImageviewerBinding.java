/*
 * Holds typed references to the four views of the activity_imageviewer layout, two Buttons, a
 * TextView and a MyViewPager, inside its root FrameLayout. Both inflate overloads build the layout
 * and hand its root to bind. bind looks up each child by id in a fixed order and builds the holder
 * only when all four are found; otherwise it throws, naming the first missing id.
 */
package com.evdetor.church.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdetor.church.R;
import com.evdetor.church.ui.MyViewPager;

/**
 * A view binding class for the layout activity_imageviewer.xml.
 */
@SuppressWarnings("unused")
public final class ActivityImageviewerBinding implements ViewBinding {
  /** The root view of the layout file. */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view with R.id.closebtn in activity_imageviewer.xml.
   */
  @NonNull
  public final Button closebtn;

  /**
   * The view with R.id.downbtn in activity_imageviewer.xml.
   */
  @NonNull
  public final Button downbtn;

  /**
   * The view with R.id.postxt in activity_imageviewer.xml.
   */
  @NonNull
  public final TextView postxt;

  /**
   * The view with R.id.viewpager in activity_imageviewer.xml.
   */
  @NonNull
  public final MyViewPager viewpager;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ActivityImageviewerBinding(@NonNull final FrameLayout rootView,
                                     @NonNull final Button closebtn, @NonNull final Button downbtn,
                                     @NonNull final TextView postxt,
                                     @NonNull final MyViewPager viewpager) {
    this.rootView = rootView;
    this.closebtn = closebtn;
    this.downbtn = downbtn;
    this.postxt = postxt;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageviewerBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageviewerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from parent
    // without adding the view; attaching is left to the next step.
    final View view = inflater.inflate(R.layout.activity_imageviewer, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityImageviewerBinding bind(@NonNull final View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id at the first missing view.
    // For example, if closebtn is found but downbtn is not, id is R.id.downbtn and postxt and
    // viewpager are never searched.
    missingId: {
      id = R.id.closebtn;
      final Button closebtn = ViewBindings.findChildViewById(rootView, id);
      if (closebtn == null) {
        break missingId;
      }

      id = R.id.downbtn;
      final Button downbtn = ViewBindings.findChildViewById(rootView, id);
      if (downbtn == null) {
        break missingId;
      }

      id = R.id.postxt;
      final TextView postxt = ViewBindings.findChildViewById(rootView, id);
      if (postxt == null) {
        break missingId;
      }

      id = R.id.viewpager;
      final MyViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type throws ClassCastException here instead
      // of the missing-view error.
      return new ActivityImageviewerBinding((FrameLayout) rootView, closebtn, downbtn, postxt,
          viewpager);
    }
    // getResourceName returns the package:type/entry form, so the message ends in something like
    // ":id/downbtn".
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
