/*
 * Binds the views of the photo viewer fragment layout to typed fields. Either inflate method loads
 * the layout and passes its root to bind. bind looks up the back button, linear layout, pager,
 * share icon and title by id. It then builds the binding, or throws naming the first id it could
 * not find; the root must be a ConstraintLayout because bind casts it.
 */
package com.bravovia.plm.photoviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.bravovia.plm.photoviewer.R;

public final class FragmentPhotoViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButtonReview;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ViewPager2 photoPager;

  @NonNull
  public final ImageView share;

  @NonNull
  public final TextView title;

  private FragmentPhotoViewLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButtonReview, @NonNull LinearLayout linearLayout,
      @NonNull ViewPager2 photoPager, @NonNull ImageView share, @NonNull TextView title) {
    this.rootView = rootView;
    this.backButtonReview = backButtonReview;
    this.linearLayout = linearLayout;
    this.photoPager = photoPager;
    this.share = share;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the returned root stands alone until the caller adds it
    // to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach off even when attachToParent is true, so layout params still come from
    // parent while the single addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_photo_view_layout, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoViewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // The lookups run in a fixed order and the first null breaks out with id still set to that
    // view's id, so only the first missing view is named.
    missingId: {
      id = R.id.back_button_review;
      ImageView backButtonReview = ViewBindings.findChildViewById(rootView, id);
      if (backButtonReview == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.photo_pager;
      ViewPager2 photoPager = ViewBindings.findChildViewById(rootView, id);
      if (photoPager == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is any other view type.
      return new FragmentPhotoViewLayoutBinding((ConstraintLayout) rootView, backButtonReview,
          linearLayout, photoPager, share, title);
    }
    // getResourceName yields the full package:type/entry name, so the message shows which view id
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
