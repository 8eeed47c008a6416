/*
 * Holds typed references to a layout with a RelativeLayout root: a name text view, a LinearLayout
 * container, a progress bar inside a FrameLayout, and two more text views. inflate creates the
 * tree and hands it to bind. bind finds six ids in order, then builds the holder or throws with
 * the name of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class FragmentSyncUpdatingContactBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView contactFullNameText;

  @NonNull
  public final LinearLayout syncFieldsContainer;

  @NonNull
  public final ProgressBar syncProgressBar;

  @NonNull
  public final FrameLayout syncProgressContainer;

  @NonNull
  public final AppCompatTextView syncProgressText;

  @NonNull
  public final AppCompatTextView syncUpdatedTextView;

  private FragmentSyncUpdatingContactBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView contactFullNameText, @NonNull LinearLayout syncFieldsContainer,
      @NonNull ProgressBar syncProgressBar, @NonNull FrameLayout syncProgressContainer,
      @NonNull AppCompatTextView syncProgressText, @NonNull AppCompatTextView syncUpdatedTextView) {
    this.rootView = rootView;
    this.contactFullNameText = contactFullNameText;
    this.syncFieldsContainer = syncFieldsContainer;
    this.syncProgressBar = syncProgressBar;
    this.syncProgressContainer = syncProgressContainer;
    this.syncProgressText = syncProgressText;
    this.syncUpdatedTextView = syncUpdatedTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The single inflate overload; callers who want a detached tree pass a null parent and false.
   */
  @NonNull
  public static FragmentSyncUpdatingContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so that parent only supplies layout params, and attaching is done by
    // addView below. attachToParent true needs a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_sync__updating_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSyncUpdatingContactBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so the first missing view can be reported by name.
    int id;
    // Each missing view breaks out with id still holding its value, so the message below names
    // exactly that id. Lookups after the first failure are not run.
    missingId: {
      id = R.id.contactFullNameText;
      AppCompatTextView contactFullNameText = ViewBindings.findChildViewById(rootView, id);
      if (contactFullNameText == null) {
        break missingId;
      }

      id = R.id.fragment_sync__updating_contact__syncFieldsContainer;
      LinearLayout syncFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (syncFieldsContainer == null) {
        break missingId;
      }

      id = R.id.syncProgressBar;
      ProgressBar syncProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (syncProgressBar == null) {
        break missingId;
      }

      // The lookup goes by the id sync_progressBar_container, not by the field name, so renaming
      // the id in the layout means changing it here.
      id = R.id.sync_progressBar_container;
      FrameLayout syncProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (syncProgressContainer == null) {
        break missingId;
      }

      id = R.id.syncProgressText;
      AppCompatTextView syncProgressText = ViewBindings.findChildViewById(rootView, id);
      if (syncProgressText == null) {
        break missingId;
      }

      id = R.id.syncUpdatedTextView;
      AppCompatTextView syncUpdatedTextView = ViewBindings.findChildViewById(rootView, id);
      if (syncUpdatedTextView == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast throws ClassCastException if the root
      // is not a RelativeLayout.
      return new FragmentSyncUpdatingContactBinding((RelativeLayout) rootView, contactFullNameText,
          syncFieldsContainer, syncProgressBar, syncProgressContainer, syncProgressText,
          syncUpdatedTextView);
    }
    // Turns the failing id into its full resource name, for example package:id/syncProgressText,
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
