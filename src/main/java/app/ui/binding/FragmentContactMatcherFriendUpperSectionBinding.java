/*
 * Holds typed references to four required views under a ConstraintLayout root: three text views
 * and a MosaicView. Its static bind finds each one by id in a fixed order and builds the binding
 * only when all four are present. Otherwise it throws a NullPointerException naming the first
 * missing id. Nothing else is kept, so the object is only a view holder.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.activities.custom_views.mosaic_view.MosaicView;
import com.dormezo.syncmeapp.R;

public final class FragmentContactMatcherFriendUpperSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView contactNameTextView;

  @NonNull
  public final MosaicView contactPhotoMosaicView;

  @NonNull
  public final AppCompatTextView contactInfoView;

  @NonNull
  public final AppCompatTextView phoneNumberTextView;

  /**
   * Private, so bind is the only path in, and every argument has already been checked for null
   * there.
   */
  private FragmentContactMatcherFriendUpperSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView contactNameTextView,
      @NonNull MosaicView contactPhotoMosaicView, @NonNull AppCompatTextView contactInfoView,
      @NonNull AppCompatTextView phoneNumberTextView) {
    this.rootView = rootView;
    this.contactNameTextView = contactNameTextView;
    this.contactPhotoMosaicView = contactPhotoMosaicView;
    this.contactInfoView = contactInfoView;
    this.phoneNumberTextView = phoneNumberTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactMatcherFriendUpperSectionBinding bind(@NonNull View rootView) {
    // On the first required view that is missing, break out and report its id.
    int id;
    missingId: {
      // The ids follow two naming styles, but each is looked up the same way, and the one left in
      // id at a break is the one reported.
      id = R.id.contactMatcherContactNameTextView;
      AppCompatTextView contactNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (contactNameTextView == null) {
        break missingId;
      }

      id = R.id.contactMatcherContactPhotoMosaicView;
      MosaicView contactPhotoMosaicView = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoMosaicView == null) {
        break missingId;
      }

      id = R.id.fragment_contact_matcher__contactInfoView;
      AppCompatTextView contactInfoView = ViewBindings.findChildViewById(rootView, id);
      if (contactInfoView == null) {
        break missingId;
      }

      id = R.id.fragment_contact_matcher__phoneNumberTextView;
      AppCompatTextView phoneNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberTextView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups. A wrong root type
      // therefore shows as ClassCastException rather than a missing-id error.
      return new FragmentContactMatcherFriendUpperSectionBinding((ConstraintLayout) rootView, contactNameTextView,
          contactPhotoMosaicView, contactInfoView, phoneNumberTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
