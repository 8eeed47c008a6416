/*
 * Wraps the dialog layout for adding entries to the block list. inflate turns the layout resource
 * into a view tree, then bind resolves each required child by ID and stores it in a final field,
 * and getRoot hands back the top ViewAnimator. Callers use the public fields instead of repeating
 * lookups. The root view also fills the viewAnimator field, so both refer to the same widget. A
 * layout lacking any expected ID fails in bind with a NullPointerException naming that ID, rather
 * than producing a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

public final class AddToBlockBlackListDialogBinding implements ViewBinding {
  @NonNull
  private final ViewAnimator rootView;

  @NonNull
  public final MaterialButton dialogAddToBlockBlackListOkButton;

  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final LinearLayout loaderContainer;

  @NonNull
  public final AppCompatTextView loadingTextView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NestedScrollViewEx scrollView;

  /**
   * Same object as rootView: bind casts the root to ViewAnimator for both, instead of searching
   * for a child.
   */
  @NonNull
  public final ViewAnimator viewAnimator;

  private AddToBlockBlackListDialogBinding(@NonNull ViewAnimator rootView,
      @NonNull MaterialButton dialogAddToBlockBlackListOkButton, @NonNull LinearLayout empty,
      @NonNull LinearLayout loaderContainer, @NonNull AppCompatTextView loadingTextView,
      @NonNull RecyclerView recyclerView, @NonNull NestedScrollViewEx scrollView,
      @NonNull ViewAnimator viewAnimator) {
    this.rootView = rootView;
    this.dialogAddToBlockBlackListOkButton = dialogAddToBlockBlackListOkButton;
    this.empty = empty;
    this.loaderContainer = loaderContainer;
    this.loadingTextView = loadingTextView;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.viewAnimator = viewAnimator;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  @NonNull
  public static AddToBlockBlackListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent, so the inflated root gets no layout params from a container and is
    // never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddToBlockBlackListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true, so the inflater returns
    // the layout root itself rather than the parent, and the parent only supplies layout params.
    // The addView below does the attaching, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_add_to_block_black_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddToBlockBlackListDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the view that
    // was not found. The checks run in field order and stop at the first miss.
    missingId: {
      id = R.id.dialog_add_to_block_black_list__okButton;
      MaterialButton dialogAddToBlockBlackListOkButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogAddToBlockBlackListOkButton == null) {
        break missingId;
      }

      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      LinearLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.loadingTextView;
      AppCompatTextView loadingTextView = ViewBindings.findChildViewById(rootView, id);
      if (loadingTextView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollViewEx scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a ViewAnimator throws
      // ClassCastException here, after all six children were found.
      ViewAnimator viewAnimator = (ViewAnimator) rootView;

      return new AddToBlockBlackListDialogBinding((ViewAnimator) rootView,
          dialogAddToBlockBlackListOkButton, empty, loaderContainer, loadingTextView, recyclerView,
          scrollView, viewAnimator);
    }
    // Only reached through a break. If the OK button is absent, for example, id still holds its ID
    // and the message shows that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
