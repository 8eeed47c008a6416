/*
 * Binds one entry of the caller ID theme chooser list. inflate builds the item layout, and bind
 * collects the card, the thumbnail, the text and the three indicator images into final fields.
 * Every field is required: bind stops at the first child whose ID is not found and throws a
 * NullPointerException carrying that ID's resource name. getRoot returns the ConstraintLayout at
 * the top of the item.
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

import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

public final class CallerIdThemeChooserItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final AppCompatImageView premiumIndicatorView;

  @NonNull
  public final AppCompatImageView selectionImageView;

  @NonNull
  public final AppCompatTextView textView;

  @NonNull
  public final AppCompatImageView thumbnailImageView;

  @NonNull
  public final AppCompatImageView videoIndicatorView;

  private CallerIdThemeChooserItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull AppCompatImageView premiumIndicatorView,
      @NonNull AppCompatImageView selectionImageView, @NonNull AppCompatTextView textView,
      @NonNull AppCompatImageView thumbnailImageView, @NonNull AppCompatImageView videoIndicatorView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.premiumIndicatorView = premiumIndicatorView;
    this.selectionImageView = selectionImageView;
    this.textView = textView;
    this.thumbnailImageView = thumbnailImageView;
    this.videoIndicatorView = videoIndicatorView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallerIdThemeChooserItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, with attachToRoot false. Attaching happens in
    // the next step, so the returned view is always the item root. Passing attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_caller_id_theme_chooser__list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallerIdThemeChooserItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before every lookup, so when a break jumps out of the block it still holds
    // the missing ID, which the code after the block turns into the message. Changing the lookup
    // order changes which ID is reported when several are absent.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.premiumIndicatorView;
      AppCompatImageView premiumIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (premiumIndicatorView == null) {
        break missingId;
      }

      id = R.id.selectionImageView;
      AppCompatImageView selectionImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectionImageView == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      AppCompatImageView thumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      id = R.id.videoIndicatorView;
      AppCompatImageView videoIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (videoIndicatorView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so a different root type throws
      // ClassCastException instead of the missing-view error.
      return new CallerIdThemeChooserItemBinding((ConstraintLayout) rootView, cardView,
          premiumIndicatorView, selectionImageView, textView, thumbnailImageView, videoIndicatorView);
    }
    // getResourceName turns the numeric ID into its full package, type and name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
