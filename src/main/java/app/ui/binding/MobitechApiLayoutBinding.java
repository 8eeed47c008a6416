/*
 * Binds a ConstraintLayout holding an attribution text, a description, an icon, a main image and a
 * title. The one-argument inflate forwards with no parent; the three-argument one inflates without
 * attaching, adds the view to the parent when asked and calls bind. bind resolves the five
 * children by ID in field order and returns the binding, or throws a NullPointerException naming
 * the first absent ID. The fields are only references; nothing here fills them with content.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class MobitechApiLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain TextView, so the layout may use TextView or any subclass such as
   * AppCompatTextView under this ID.
   */
  @NonNull
  public final TextView adAttribution;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ImageView iconImageView;

  /**
   * Unlike iconImageView, which accepts any ImageView, this field requires an AppCompatImageView
   * or subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView imgMainView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Three parameters are TextView; swapping adAttribution, descriptionTextView and titleTextView
   * compiles but mixes up the views, so bind must keep this order.
   */
  private MobitechApiLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView adAttribution, @NonNull TextView descriptionTextView,
      @NonNull ImageView iconImageView, @NonNull AppCompatImageView imgMainView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.adAttribution = adAttribution;
    this.descriptionTextView = descriptionTextView;
    this.iconImageView = iconImageView;
    this.imgMainView = imgMainView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobitechApiLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MobitechApiLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attachToParent true with a null parent fails at addView below.
    View root = inflater.inflate(R.layout.mobitech_api_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobitechApiLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The ID name does not match the field name adAttribution, so finding it in the layout needs
      // the ID as written here.
      id = R.id.activity_after_call__native_ad__adAttribution;
      TextView adAttribution = ViewBindings.findChildViewById(rootView, id);
      if (adAttribution == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.imgMainView;
      AppCompatImageView imgMainView = ViewBindings.findChildViewById(rootView, id);
      if (imgMainView == null) {
        break missingId;
      }

      // If only titleTextView is absent, the four earlier lookups succeed, id holds the title ID
      // at the break and the message names it.
      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all five lookups succeed.
      return new MobitechApiLayoutBinding((ConstraintLayout) rootView, adAttribution,
          descriptionTextView, iconImageView, imgMainView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
