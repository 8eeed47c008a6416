/*
 * Holds the views of a dialog with a title, a message and two buttons under a LinearLayout root.
 * inflate creates the layout, optionally adds it to a parent, and hands the root to bind, which
 * resolves the four children in a fixed order and throws naming the first that is absent. The
 * public final fields let callers reach those views without further lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

/**
 * A binding class for the following layout files:
 * <ul>
 * <li>res/layout/activity_main__gift_from_inviting_friends_dialog.xml
 * </ul>
 */
public final class GiftDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton getMoreDaysButton;

  @NonNull
  public final MaterialButton gotItButton;

  @NonNull
  public final AppCompatTextView messageTextView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private GiftDialogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton getMoreDaysButton, @NonNull MaterialButton gotItButton,
      @NonNull AppCompatTextView messageTextView, @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.getMoreDaysButton = getMoreDaysButton;
    this.gotItButton = gotItButton;
    this.messageTextView = messageTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false defers attachment to the addView call below while the parent still provides
    // layout params; a true attachToParent assumes a non-null parent.
    View root = inflater.inflate(R.layout.activity_main__gift_from_inviting_friends_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftDialogBinding bind(@NonNull View rootView) {
    int id;
    // Field names differ from some IDs: messageTextView and titleTextView come from IDs ending in
    // message and title, so searching by ID text will not match these field names.
    missingId: {
      id = R.id.activity_main__gift_from_inviting_friends_dialog__getMoreDaysButton;
      MaterialButton getMoreDaysButton = ViewBindings.findChildViewById(rootView, id);
      if (getMoreDaysButton == null) {
        break missingId;
      }

      id = R.id.activity_main__gift_from_inviting_friends_dialog__gotItButton;
      MaterialButton gotItButton = ViewBindings.findChildViewById(rootView, id);
      if (gotItButton == null) {
        break missingId;
      }

      id = R.id.activity_main__gift_from_inviting_friends_dialog__message;
      AppCompatTextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.activity_main__gift_from_inviting_friends_dialog__title;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast; other root types throw ClassCastException.
      return new GiftDialogBinding((LinearLayout) rootView, getMoreDaysButton, gotItButton,
          messageTextView, titleTextView);
    }
    // Uses the ID stored in id by the failed lookup; when only the title view is absent, every
    // earlier lookup succeeded and the title ID is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
