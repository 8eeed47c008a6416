/*
 * Holds the views of one row in the quick messages editor list, inside a ConstraintLayout root.
 * The row has a CheckBox from the project's ui package rather than the platform one, a drag handle
 * image and a text view. inflate loads R.layout.activity_quick_messages_editor__list_item and
 * hands the root to bind. bind checks checkbox, dragHandle and textView by id in that order, and
 * the root also serves as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CheckBox;

public final class QuickMessagesEditorListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  /**
   * Same object as getRoot(); bind casts the root into it instead of searching by id.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView dragHandle;

  @NonNull
  public final AppCompatTextView textView;

  private QuickMessagesEditorListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkbox, @NonNull ConstraintLayout container,
      @NonNull AppCompatImageView dragHandle, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.container = container;
    this.dragHandle = dragHandle;
    this.textView = textView;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickMessagesEditorListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false gives the row parent-based layout params but leaves
    // adding it to the caller. Passing true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_quick_messages_editor__list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickMessagesEditorListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // Cast after the checkbox lookup, so a wrongly typed root throws ClassCastException only
      // when checkbox is present.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.dragHandle;
      AppCompatImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new QuickMessagesEditorListItemBinding((ConstraintLayout) rootView, checkbox,
          container, dragHandle, textView);
    }
    // Names whichever of checkbox, dragHandle or textView was first found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
