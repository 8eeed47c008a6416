/*
 * Binds a dialog layout whose LinearLayout root holds a phone list, a remember-my-choice checkbox
 * and a title. Both inflate overloads end in bind, which finds the three children in order and
 * throws on the first absent one. bind can also wrap a tree inflated elsewhere.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

public final class PhoneChooserDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * The binding only stores this list view; it sets no adapter or layout manager.
   */
  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView phonesRecyclerView;

  @NonNull
  public final AppCompatCheckBox rememberMyChoiceCheckbox;

  @NonNull
  public final AppCompatTextView titleTextView;

  private PhoneChooserDialogBinding(@NonNull LinearLayout root,
      @NonNull NoOverScrollWhenNotNeededRecyclerView phonesRecyclerView,
      @NonNull AppCompatCheckBox rememberMyChoiceCheckbox,
      @NonNull AppCompatTextView titleTextView) {
    this.root = root;
    this.phonesRecyclerView = phonesRecyclerView;
    this.rememberMyChoiceCheckbox = rememberMyChoiceCheckbox;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PhoneChooserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root comes back detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled after inflation rather than by the inflater; when it is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_favorites__phone_chooser_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneChooserDialogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.phonesRecyclerView;
      NoOverScrollWhenNotNeededRecyclerView phonesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (phonesRecyclerView == null) {
        break missingId;
      }

      id = R.id.rememberMyChoiceCheckbox;
      AppCompatCheckBox rememberMyChoiceCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (rememberMyChoiceCheckbox == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Construction happens only after all three lookups succeed, and the cast requires the root
      // to be a LinearLayout.
      return new PhoneChooserDialogBinding((LinearLayout) rootView, phonesRecyclerView,
          rememberMyChoiceCheckbox, titleTextView);
    }
    // If only the checkbox is absent, id holds rememberMyChoiceCheckbox and the exception names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
