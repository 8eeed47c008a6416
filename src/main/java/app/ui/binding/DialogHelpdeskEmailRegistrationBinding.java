/*
 * Wraps a dialog layout whose root is a ViewSwitcher holding a content LinearLayout, an email edit
 * text and a ProgressBar. inflate loads R.layout.dialog_helpdesk_email_registraion and defers to
 * bind. bind resolves the three children by id in that order, then uses the root itself as the
 * switcher. The first view not found ends the bind with a NullPointerException carrying its
 * resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class DialogHelpdeskEmailRegistrationBinding implements ViewBinding {
  @NonNull
  private final ViewSwitcher rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppCompatEditText dialogHelpdeskEmailRegistraionEmailEditText;

  @NonNull
  public final ProgressBar loaderContainer;

  /**
   * Same ViewSwitcher object as getRoot(); bind fills both from the one root view.
   */
  @NonNull
  public final ViewSwitcher viewSwitcher;

  private DialogHelpdeskEmailRegistrationBinding(@NonNull ViewSwitcher rootView,
      @NonNull LinearLayout content,
      @NonNull AppCompatEditText dialogHelpdeskEmailRegistraion_emailEditText,
      @NonNull ProgressBar loaderContainer, @NonNull ViewSwitcher viewSwitcher) {
    this.rootView = rootView;
    this.contentLayout = content;
    this.dialogHelpdeskEmailRegistraionEmailEditText = dialogHelpdeskEmailRegistraion_emailEditText;
    this.loaderContainer = loaderContainer;
    this.viewSwitcher = viewSwitcher;
  }

  @NonNull
  @Override
  public ViewSwitcher getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHelpdeskEmailRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no parent layout params are applied to the root and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHelpdeskEmailRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. With attachToParent true, parent must be non-null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_helpdesk_email_registraion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHelpdeskEmailRegistrationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_layout;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.dialog_helpdesk_email_registraion__emailEditText;
      AppCompatEditText dialogHelpdeskEmailRegistraion_emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (dialogHelpdeskEmailRegistraion_emailEditText == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      ProgressBar loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      // Cast only after the three child lookups succeed. A root that is not a ViewSwitcher
      // therefore fails with ClassCastException rather than the missing-view message.
      ViewSwitcher viewSwitcher = (ViewSwitcher) rootView;

      return new DialogHelpdeskEmailRegistrationBinding((ViewSwitcher) rootView, content,
          dialogHelpdeskEmailRegistraion_emailEditText, loaderContainer, viewSwitcher);
    }
    // id is the content_layout, email field or loaderContainer id, whichever lookup came back null
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
