/*
 * Binds a layout of delete and cancel floating buttons, rooted at a LinearLayout, to typed fields
 * after checking that all three required children exist. Only bind is offered, so the root must
 * already be inflated. bind checks the cancel button, then the delete container, then the count
 * text, and throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormezo.syncmeapp.R;

public final class DeleteCancelFabsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton cancelDeleteFab;

  @NonNull
  public final ConstraintLayout deleteFabContainer;

  @NonNull
  public final AppCompatTextView deleteFabCountTextView;

  /**
   * Private; bind calls it only after all three lookups return non-null views.
   */
  private DeleteCancelFabsBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton cancelDeleteFab,
      @NonNull ConstraintLayout deleteFabContainer,
      @NonNull AppCompatTextView deleteFabCountTextView) {
    this.rootView = rootView;
    this.cancelDeleteFab = cancelDeleteFab;
    this.deleteFabContainer = deleteFabContainer;
    this.deleteFabCountTextView = deleteFabCountTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteCancelFabsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ids carry the delete_and_cancel_fabs__ prefix while the fields drop it, and that
      // prefix appears in the resource name reported on failure.
      id = R.id.delete_and_cancel_fabs__cancelDeleteFab;
      FloatingActionButton cancelDeleteFab = ViewBindings.findChildViewById(rootView, id);
      if (cancelDeleteFab == null) {
        break missingId;
      }

      id = R.id.delete_and_cancel_fabs__deleteFabContainer;
      ConstraintLayout deleteFabContainer = ViewBindings.findChildViewById(rootView, id);
      if (deleteFabContainer == null) {
        break missingId;
      }

      id = R.id.delete_and_cancel_fabs__deleteFabCountTextView;
      AppCompatTextView deleteFabCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (deleteFabCountTextView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, not the missing-view
      // error.
      return new DeleteCancelFabsBinding((LinearLayout) rootView, cancelDeleteFab, deleteFabContainer,
          deleteFabCountTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
