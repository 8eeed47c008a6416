/*
 * Resolves the contacts sync content tree in one pass. bind checks nine child ids in a fixed
 * order, from bottomLayout through top_layout, then wraps the results together with the root. The
 * root also fills the fragmentMainActivityContactsSyncContent field. Each step sets id before
 * testing the lookup, so the error path names the first view that is absent. All fields are final
 * references into the one tree passed to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

/**
 * Binding for the contacts sync content; only bind exists, so callers pass an already inflated
 * tree, as FragmentMainActivityContactsSyncBinding.bind does for its included layout.
 */
public final class FragmentMainActivityContactsSyncContentBinding implements ViewBinding {
  /**
   * The ConstraintLayout given to bind, also stored as fragmentMainActivityContactsSyncContent, so
   * the two fields hold the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView bottomLayout;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final AppCompatImageView faderImageView;

  /**
   * Not found by id: bind assigns the root itself here, so this equals getRoot().
   */
  @NonNull
  public final ConstraintLayout fragmentMainActivityContactsSyncContent;

  @NonNull
  public final MaterialToolbar fragmentMainActivityContactsSyncContentToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatImageView syncButton;

  /**
   * A separate view from syncButton with its own id; bind requires both to be present.
   */
  @NonNull
  public final AppCompatImageView syncButtonIconImageView;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final LinearLayout topLayout;

  private FragmentMainActivityContactsSyncContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView bottomLayout, @NonNull AppCompatTextView descTextView,
      @NonNull AppCompatImageView faderImageView,
      @NonNull ConstraintLayout fragmentMainActivityContactsSyncContent,
      @NonNull MaterialToolbar fragmentMainActivityContactsSyncContentToolbar,
      @NonNull RecyclerView recyclerView, @NonNull AppCompatImageView syncButton,
      @NonNull AppCompatImageView syncButtonIconImageView, @NonNull AppCompatTextView titleTextView,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.descTextView = descTextView;
    this.faderImageView = faderImageView;
    this.fragmentMainActivityContactsSyncContent = fragmentMainActivityContactsSyncContent;
    this.fragmentMainActivityContactsSyncContentToolbar = fragmentMainActivityContactsSyncContentToolbar;
    this.recyclerView = recyclerView;
    this.syncButton = syncButton;
    this.syncButtonIconImageView = syncButtonIconImageView;
    this.titleTextView = titleTextView;
    this.topLayout = topLayout;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainActivityContactsSyncContentBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup jumps past the return with break missingId, so construction is skipped. The
    // label's name is reused below as a local String, which Java allows because labels and
    // variables live in separate namespaces.
    missingId: {
      id = R.id.bottomLayout;
      MaterialCardView bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.faderImageView;
      AppCompatImageView faderImageView = ViewBindings.findChildViewById(rootView, id);
      if (faderImageView == null) {
        break missingId;
      }

      // The cast runs after three lookups. With a root of another type, a missing bottomLayout,
      // descTextView or faderImageView is still reported first, while later misses are hidden by a
      // ClassCastException.
      ConstraintLayout fragmentMainActivityContactsSyncContent = (ConstraintLayout) rootView;

      id = R.id.fragment_main_activity_contacts_sync__content__toolbar;
      MaterialToolbar fragmentMainActivityContactsSyncContentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMainActivityContactsSyncContentToolbar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.syncButton;
      AppCompatImageView syncButton = ViewBindings.findChildViewById(rootView, id);
      if (syncButton == null) {
        break missingId;
      }

      id = R.id.syncButtonIconImageView;
      AppCompatImageView syncButtonIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (syncButtonIconImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The resource id is top_layout, so a missing view is reported under that name, not under
      // the field name topLayout.
      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      return new FragmentMainActivityContactsSyncContentBinding((ConstraintLayout) rootView,
          bottomLayout, descTextView, faderImageView, fragmentMainActivityContactsSyncContent,
          fragmentMainActivityContactsSyncContentToolbar, recyclerView, syncButton,
          syncButtonIconImageView, titleTextView, topLayout);
    }
    // For example, with every view present except titleTextView, id is still R.id.titleTextView
    // here and the message ends in id/titleTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
