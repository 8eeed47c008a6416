/*
 * Binds the remind-me-later chooser dialog, whose root is a ViewSwitcher. inflate builds it from
 * the layout resource, and bind checks three children before building the binding. The root is
 * held both as rootView and as the public viewSwitcher field, so both name the same object.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class DialogRemindMeLaterChooserBinding implements ViewBinding {
  @NonNull
  private final ViewSwitcher rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ProgressBar loaderContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  private DialogRemindMeLaterChooserBinding(@NonNull ViewSwitcher rootView,
      @NonNull LinearLayout contentLayout, @NonNull ProgressBar loaderContainer,
      @NonNull RecyclerView recyclerView, @NonNull ViewSwitcher viewSwitcher) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.loaderContainer = loaderContainer;
    this.recyclerView = recyclerView;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public ViewSwitcher getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRemindMeLaterChooserBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for the no-parent case. attachToParent is false here, so the null parent is never
    // used for addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRemindMeLaterChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_remind_me_later_chooser, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRemindMeLaterChooserBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that is reported.
    int id;
    // The first missing child among content_layout, loaderContainer and recyclerView ends the
    // block with id still pointing at it. Later children are not checked.
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      ProgressBar loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The viewSwitcher field is the root itself rather than a found child, so it can never be
      // reported missing. A root that is not a ViewSwitcher throws ClassCastException here.
      ViewSwitcher viewSwitcher = (ViewSwitcher) rootView;

      return new DialogRemindMeLaterChooserBinding((ViewSwitcher) rootView, contentLayout,
          loaderContainer, recyclerView, viewSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
