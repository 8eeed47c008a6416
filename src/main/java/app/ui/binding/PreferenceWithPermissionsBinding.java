/*
 * Binds a layout whose root is a ViewSwitcher and whose one required child is wrapped in an
 * ActivityMainNoPermissionsBinding. inflate inflates it detached, can attach it, and then calls
 * bind. bind finds the child view, hands it to the nested binding's bind, and only then casts the
 * root. A child that is not found is reported by resource name in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class PreferenceWithPermissionsBinding implements ViewBinding {
  @NonNull
  private final ViewSwitcher root;

  /**
   * A nested binding rather than a view, so callers reach the no-permission layout's children
   * through it.
   */
  @NonNull
  public final ActivityMainNoPermissionsBinding noPermissionView;

  /**
   * Same object as the root.
   */
  @NonNull
  public final ViewSwitcher switcher;

  private PreferenceWithPermissionsBinding(@NonNull ViewSwitcher root,
      @NonNull ActivityMainNoPermissionsBinding noPermissionView, @NonNull ViewSwitcher switcher) {
    this.root = root;
    this.noPermissionView = noPermissionView;
    this.switcher = switcher;
  }

  @Override
  @NonNull
  public ViewSwitcher getRoot() {
    return root;
  }

  @NonNull
  public static PreferenceWithPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachToParent true needs a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.fragment_preference_with_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceWithPermissionsBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.fragment_preference_with_permissions__noPermissionView;
      // Looked up as a plain View because the nested binding's bind takes a View and does its own
      // typing.
      View noPermissionView = ViewBindings.findChildViewById(rootView, id);
      if (noPermissionView == null) {
        break missingId;
      }
      // An exception thrown by the nested bind propagates from here unchanged and does not go
      // through this method's missing-id message.
      ActivityMainNoPermissionsBinding binding_noPermissionView = ActivityMainNoPermissionsBinding.bind(noPermissionView);

      // The cast comes after the nested bind, so a root that is not a ViewSwitcher fails with
      // ClassCastException only after the child has been bound.
      ViewSwitcher switcher = (ViewSwitcher) rootView;

      return new PreferenceWithPermissionsBinding((ViewSwitcher) rootView, binding_noPermissionView,
          switcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
