/*
 * Binds a view tree whose root is a ViewAnimator and exposes its content, empty and bottom-bar
 * containers, a recycler list, a progress bar, header and warning texts and a gift button as typed
 * fields. bind checks each child id in turn and throws on the first that is absent, so a returned
 * binding has every field set. The root is published twice, through getRoot and through
 * viewAnimator, and both refer to the same object. Code can therefore change which child the
 * animator displays through either reference.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

public final class ContentListBinding implements ViewBinding {
  @NonNull
  private final ViewAnimator rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final MaterialButton giftButton;

  @NonNull
  public final AppCompatTextView headerTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView recyclerView;

  /**
   * Same instance as rootView; bind takes it from the root itself rather than from an id lookup.
   */
  @NonNull
  public final ViewAnimator viewAnimator;

  @NonNull
  public final AppCompatTextView warningTextView;

  /**
   * Private: instances come only from bind, which passes the root twice, once as rootView and once
   * as viewAnimator.
   */
  private ContentListBinding(@NonNull ViewAnimator rootView, @NonNull LinearLayout bottomBar,
      @NonNull LinearLayout contentView, @NonNull LinearLayout emptyView,
      @NonNull MaterialButton giftButton, @NonNull AppCompatTextView headerTextView,
      @NonNull ProgressBar progressBar,
      @NonNull NoOverScrollWhenNotNeededRecyclerView recyclerView,
      @NonNull ViewAnimator viewAnimator, @NonNull AppCompatTextView warningTextView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.contentView = contentView;
    this.emptyView = emptyView;
    this.giftButton = giftButton;
    this.headerTextView = headerTextView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.viewAnimator = viewAnimator;
    this.warningTextView = warningTextView;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentListBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.giftButton;
      MaterialButton giftButton = ViewBindings.findChildViewById(rootView, id);
      if (giftButton == null) {
        break missingId;
      }

      id = R.id.headerTextView;
      AppCompatTextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // The layout must declare this id with NoOverScrollWhenNotNeededRecyclerView or a subclass,
      // or the typed assignment throws ClassCastException.
      NoOverScrollWhenNotNeededRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root view itself is the view animator.
      ViewAnimator viewAnimator = (ViewAnimator) rootView;

      // This lookup comes after the root is cast to ViewAnimator. A root of the wrong type
      // therefore fails with ClassCastException before this lookup is attempted.
      id = R.id.warningTextView;
      AppCompatTextView warningTextView = ViewBindings.findChildViewById(rootView, id);
      if (warningTextView == null) {
        break missingId;
      }

      // Casting rootView again here cannot fail, since the same cast already succeeded above.
      return new ContentListBinding((ViewAnimator) rootView, bottomBar, contentView, emptyView,
          giftButton, headerTextView, progressBar, recyclerView, viewAnimator, warningTextView);
    }
    // If warningTextView is the only absent view, id holds R.id.warningTextView here and its
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
