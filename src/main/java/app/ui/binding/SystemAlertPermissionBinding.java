/*
 * Binds the system alert permission screen, whose layout comes in variants. bind requires the
 * description text, image container, request button, switch and image view. It records the app
 * icon, left and right cards and relativeLayout2 only if it finds them, leaving those fields null
 * otherwise. The root is kept as a plain View, so no cast is made and any root type is accepted.
 * Callers must null-check the @Nullable fields before use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class SystemAlertPermissionBinding implements ViewBinding {
  /**
   * Typed as View rather than a layout class, so bind needs no cast and accepts whatever root each
   * layout variant declares.
   */
  @NonNull
  private final View rootView;

  @Nullable
  public final AppCompatImageView appIconImageView;

  @NonNull
  public final AppCompatTextView descriptionTextView;

  @NonNull
  public final ConstraintLayout imageContainer;

  @NonNull
  public final MaterialButton requestPermissionButton;

  @NonNull
  public final SwitchCompat switchView;

  @Nullable
  public final View cardLeft;

  @Nullable
  public final View cardRight;

  @NonNull
  public final AppCompatImageView imageView;

  @Nullable
  public final ConstraintLayout relativeLayout2;

  private SystemAlertPermissionBinding(@NonNull View rootView,
      @Nullable AppCompatImageView appIconImageView,
      @NonNull AppCompatTextView descriptionTextView, @NonNull ConstraintLayout imageContainer,
      @NonNull MaterialButton requestPermissionButton, @NonNull SwitchCompat switchView,
      @Nullable View cardLeft, @Nullable View cardRight, @NonNull AppCompatImageView imageView,
      @Nullable ConstraintLayout relativeLayout2) {
    this.rootView = rootView;
    this.appIconImageView = appIconImageView;
    this.descriptionTextView = descriptionTextView;
    this.imageContainer = imageContainer;
    this.requestPermissionButton = requestPermissionButton;
    this.switchView = switchView;
    this.cardLeft = cardLeft;
    this.cardRight = cardRight;
    this.imageView = imageView;
    this.relativeLayout2 = relativeLayout2;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemAlertPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without a container's layout params and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemAlertPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_system_alert_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemAlertPermissionBinding bind(@NonNull View rootView) {
    int id;
    // Required and optional lookups are interleaved. The optional ones pass their ID inline and
    // never touch id or break, so a later failure still reports the last required ID tried.
    missingId: {
      // Optional view, only present in some layout variants
      AppCompatImageView appIconImageView = ViewBindings.findChildViewById(rootView,
          R.id.activity_system_alert_permission__appIconImageView);

      id = R.id.activity_system_alert_permission__descriptionTextView;
      AppCompatTextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.activity_system_alert_permission__imageContainer;
      ConstraintLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.activity_system_alert_permission__requestPermissionButton;
      MaterialButton requestPermissionButton = ViewBindings.findChildViewById(rootView, id);
      if (requestPermissionButton == null) {
        break missingId;
      }

      id = R.id.activity_system_alert_permission__switchView;
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      // Both cards are optional. A null here is stored as is, not treated as an error, so a
      // variant lacking cardLeft still binds.
      View cardLeft = ViewBindings.findChildViewById(rootView, R.id.cardLeft);

      View cardRight = ViewBindings.findChildViewById(rootView, R.id.cardRight);

      // If descriptionTextView through switchView exist but imageView does not, id is
      // R.id.imageView and the break reports it, even though optional lookups ran in between.
      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // relativeLayout2 is optional too. The binding built below may hold null in up to four
      // fields, but never in the five required ones.
      ConstraintLayout relativeLayout2 = ViewBindings.findChildViewById(rootView,
          R.id.relativeLayout2);

      return new SystemAlertPermissionBinding(rootView, appIconImageView, descriptionTextView,
          imageContainer, requestPermissionButton, switchView, cardLeft, cardRight, imageView,
          relativeLayout2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
