/*
 * Wraps a card layout whose root is a MaterialCardView, giving typed fields for its ten required
 * children. It has no inflate method, so a caller must already hold the inflated card view, for
 * example one included in a larger layout, and pass it to bind. bind checks the children by id in
 * a fixed order, casts the root only when all of them are present, and hands the eleven views to
 * the private constructor. A missing child ends bind with a NullPointerException naming the first
 * absent id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

public final class ServerContactDetailsLockedBinding implements ViewBinding {
  /**
   * Named rootCard, while the constructor parameter and bind call it rootView; getRoot returns it.
   */
  @NonNull
  private final MaterialCardView rootCard;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatTextView fullDetailsButton;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final AppCompatImageView faderImageView;

  @NonNull
  public final AppCompatTextView extraFieldsTextView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Typed as a plain View, so a view of any class under this id satisfies the lookup.
   */
  @NonNull
  public final View horizontalDivider;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final LinearLayout lockedContentView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private ServerContactDetailsLockedBinding(@NonNull MaterialCardView rootView,
      @NonNull Barrier barrier, @NonNull AppCompatTextView fullDetailsButton,
      @NonNull AppCompatTextView descTextView, @NonNull AppCompatImageView faderImageView,
      @NonNull AppCompatTextView extraFieldsTextView, @NonNull RecyclerView recyclerView,
      @NonNull View horizontalDivider, @NonNull AppCompatImageView imageView,
      @NonNull LinearLayout lockedContentView, @NonNull AppCompatTextView titleTextView) {
    this.rootCard = rootView;
    this.barrier = barrier;
    this.fullDetailsButton = fullDetailsButton;
    this.descTextView = descTextView;
    this.faderImageView = faderImageView;
    this.extraFieldsTextView = extraFieldsTextView;
    this.recyclerView = recyclerView;
    this.horizontalDivider = horizontalDivider;
    this.imageView = imageView;
    this.lockedContentView = lockedContentView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootCard;
  }

  /**
   * Needs a view that is already inflated and whose descendants carry these ids. With no inflate
   * method in this class, this is the only way to build the binding.
   */
  @NonNull
  public static ServerContactDetailsLockedBinding bind(@NonNull View rootView) {
    int id;
    // The ten lookups run in this order, and the first null one breaks out with its id. For
    // example, if only the recycler view and the image view are missing, the recycler view is
    // checked sixth and the image view eighth, so the message names the recycler view's id.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.com_dormezo_activity_contact_details_social_locked_premium_getFullDetailsButton;
      AppCompatTextView fullDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (fullDetailsButton == null) {
        break missingId;
      }

      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.faderImageView;
      AppCompatImageView faderImageView = ViewBindings.findChildViewById(rootView, id);
      if (faderImageView == null) {
        break missingId;
      }

      id = R.id.fragment_server_contact_details__content__locked_extraFieldsTextView;
      AppCompatTextView extraFieldsTextView = ViewBindings.findChildViewById(rootView, id);
      if (extraFieldsTextView == null) {
        break missingId;
      }

      id = R.id.fragment_server_contact_details__content__locked__recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.horizontalDivider;
      View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.lockedContentView;
      LinearLayout lockedContentView = ViewBindings.findChildViewById(rootView, id);
      if (lockedContentView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root cast runs only after all ten lookups. A root that is not a MaterialCardView
      // therefore fails here with ClassCastException only when every child was found; otherwise
      // the missing child is reported first.
      return new ServerContactDetailsLockedBinding((MaterialCardView) rootView, barrier,
          fullDetailsButton, descTextView, faderImageView, extraFieldsTextView, recyclerView,
          horizontalDivider, imageView, lockedContentView, titleTextView);
    }
    // Reached only when a required child view was not found
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName converts the int id held in id into its resource name so the message says
    // which view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
