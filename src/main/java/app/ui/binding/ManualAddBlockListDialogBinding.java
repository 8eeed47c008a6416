/*
 * Gives typed access to the manual add to block list dialog layout, whose root is a ViewSwitcher.
 * The inflate overloads inflate the layout unattached, attach it only when asked, and hand the
 * root to bind. bind looks up seven required children by id in order and throws a
 * NullPointerException naming the first missing one's resource. It then exposes the root a second
 * time as rootSwitcher, so a built binding has no null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

/**
 * A utility class that provides access to view entities of the layout.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class ManualAddBlockListDialogBinding implements ViewBinding {
  // Private root returned by getRoot; it is the same instance as rootSwitcher.
  @NonNull
  private final ViewSwitcher root;

  @NonNull
  public final NestedScrollViewEx editingContainer;

  @NonNull
  public final AppCompatEditText nameEditText;

  // Bound to the name progress bar id and typed as a LinearLayout, so a view of another type under
  // that id makes the assignment in bind throw ClassCastException.
  @NonNull
  public final LinearLayout nameProgressBar;

  @NonNull
  public final ViewSwitcher nameViewSwitcher;

  @NonNull
  public final AppCompatEditText phoneEditText;

  @NonNull
  public final LinearLayout loaderContainer;

  @NonNull
  public final AppCompatTextView textView;

  // Same ViewSwitcher as root, exposed as a public field; bind sets it by cast, not by lookup.
  @NonNull
  public final ViewSwitcher rootSwitcher;

  private ManualAddBlockListDialogBinding(@NonNull ViewSwitcher root,
      @NonNull NestedScrollViewEx editingContainer, @NonNull AppCompatEditText nameEditText,
      @NonNull LinearLayout nameProgressBar, @NonNull ViewSwitcher nameViewSwitcher,
      @NonNull AppCompatEditText phoneEditText, @NonNull LinearLayout loaderContainer,
      @NonNull AppCompatTextView textView, @NonNull ViewSwitcher rootSwitcher) {
    this.root = root;
    this.editingContainer = editingContainer;
    this.nameEditText = nameEditText;
    this.nameProgressBar = nameProgressBar;
    this.nameViewSwitcher = nameViewSwitcher;
    this.phoneEditText = phoneEditText;
    this.loaderContainer = loaderContainer;
    this.textView = textView;
    this.rootSwitcher = rootSwitcher;
  }

  @Override
  @NonNull
  public ViewSwitcher getRoot() {
    return root;
  }

  @NonNull
  public static ManualAddBlockListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless overload; attachToParent false keeps the null parent from being dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManualAddBlockListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the parent, if given, is attached to only below, and true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_manual_add_to_block_black_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualAddBlockListDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Order fixes the reported id: if the editing container and the phone field were both missing,
    // only the editing container's id would be named.
    missingId: {
      id = R.id.dialog_manual_add_to_block_black_list__editingContainer;
      NestedScrollViewEx editingContainer = ViewBindings.findChildViewById(rootView, id);
      if (editingContainer == null) {
        break missingId;
      }

      id = R.id.dialog_manual_add_to_block_black_list__nameEditText;
      AppCompatEditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.dialog_manual_add_to_block_black_list__nameProgressBar;
      LinearLayout nameProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (nameProgressBar == null) {
        break missingId;
      }

      id = R.id.dialog_manual_add_to_block_black_list__nameViewSwitcher;
      ViewSwitcher nameViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (nameViewSwitcher == null) {
        break missingId;
      }

      id = R.id.dialog_manual_add_to_block_black_list__phoneEditText;
      AppCompatEditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      LinearLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      // Uses the framework id android.R.id.text1 rather than an app id; the view found must be an
      // AppCompatTextView.
      id = android.R.id.text1;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Needs no null check, since it is the root itself; it throws ClassCastException only if the
      // root is not a ViewSwitcher.
      ViewSwitcher rootSwitcher = (ViewSwitcher) rootView;

      return new ManualAddBlockListDialogBinding((ViewSwitcher) rootView, editingContainer,
          nameEditText, nameProgressBar, nameViewSwitcher, phoneEditText, loaderContainer, textView,
          rootSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
