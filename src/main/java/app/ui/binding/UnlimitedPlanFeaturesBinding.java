/*
 * Binds an already inflated view tree whose root is a NestedScrollViewEx to a close button, text
 * views, a features RecyclerView and an indicator image. Instances come only from bind on a view
 * the caller has already inflated. bind looks up five children by id in a fixed order and throws
 * on the first one missing. It also reuses the root as one of the exposed fields.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

public final class UnlimitedPlanFeaturesBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final RecyclerView featuresRecyclerView;

  @NonNull
  public final NestedScrollViewEx scrollView;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final AppCompatImageView unlimitedMemberIndicatorView;

  private UnlimitedPlanFeaturesBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull AppCompatImageView closeButton, @NonNull AppCompatTextView descTextView,
      @NonNull RecyclerView featuresRecyclerView, @NonNull NestedScrollViewEx scrollView,
      @NonNull AppCompatTextView titleTextView,
      @NonNull AppCompatImageView unlimitedMemberIndicatorView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.descTextView = descTextView;
    this.featuresRecyclerView = featuresRecyclerView;
    this.scrollView = scrollView;
    this.titleTextView = titleTextView;
    this.unlimitedMemberIndicatorView = unlimitedMemberIndicatorView;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  @NonNull
  public static UnlimitedPlanFeaturesBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id holding that view's id.
    int id;
    missingId: {
      // id is set ahead of each lookup so a break carries the missing view's id to the exception.
      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      // Unlike the other fields, this one's name differs from the id it is found by, so renaming
      // either side must keep that id.
      id = R.id.fragment_purchased_unlimited_plan_features_recyclerView;
      RecyclerView featuresRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (featuresRecyclerView == null) {
        break missingId;
      }

      // The cast sets no id; a root of another type throws ClassCastException here, before the
      // last two lookups.
      NestedScrollViewEx scrollView = (NestedScrollViewEx) rootView;

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.unlimitedMemberIndicatorView;
      AppCompatImageView unlimitedMemberIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (unlimitedMemberIndicatorView == null) {
        break missingId;
      }

      // Passes the root twice, as the private root and as scrollView, after every child lookup has
      // succeeded.
      return new UnlimitedPlanFeaturesBinding((NestedScrollViewEx) rootView, closeButton,
          descTextView, featuresRecyclerView, scrollView, titleTextView, unlimitedMemberIndicatorView);
    }
    // Runs only after a break, turning the failed lookup's id into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
