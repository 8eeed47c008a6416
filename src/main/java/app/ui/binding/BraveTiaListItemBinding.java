/*
 * Holds typed references to the four required views of a list-item layout with a ConstraintLayout
 * root. inflate creates the tree without attaching it, adds it to the parent only if asked, then
 * calls bind. bind checks the views in order and either returns a complete binding or throws,
 * naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class BraveTiaListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final CircularContactView contactView;

  @NonNull
  public final TextView descTextView;

  @NonNull
  public final TextView displayNameTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  private BraveTiaListItemBinding(@NonNull ConstraintLayout root,
      @NonNull CircularContactView contactView, @NonNull TextView descTextView,
      @NonNull TextView displayNameTextView, @NonNull MaterialToolbar toolbar) {
    this.root = root;
    this.contactView = contactView;
    this.descTextView = descTextView;
    this.displayNameTextView = displayNameTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Only the three-argument form exists here, so callers always state the parent and whether to
   * attach.
   */
  @NonNull
  public static BraveTiaListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent supplies layout params for the root even though attachment is left to the
    // check below; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_missed_call_reminder__list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BraveTiaListItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // The field name differs from the id: this view is looked up as circularContactView.
      id = R.id.circularContactView;
      CircularContactView contactView = ViewBindings.findChildViewById(rootView, id);
      if (contactView == null) {
        break missingId;
      }

      id = R.id.descTextView;
      TextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.displayNameTextView;
      TextView displayNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (displayNameTextView == null) {
        break missingId;
      }

      // Likewise, the toolbar field is found under the itemToolbar id.
      id = R.id.itemToolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new BraveTiaListItemBinding((ConstraintLayout) rootView, contactView,
          descTextView, displayNameTextView, toolbar);
    }
    // getResourceName turns the int id back into its package:type/name form for the message, so a
    // missing toolbar reports the itemToolbar entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
