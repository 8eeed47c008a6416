/*
 * Binds a bottom tip panel whose ConstraintLayout root contains a LinearLayout tip, a close-button
 * image, a description text, a TabLayout and a ViewPager2. Only bind exists: it finds the five
 * children by id in that order and stops at the first absent one with a NullPointerException
 * giving its resource name. bind only collects references and configures none of the views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.dormezo.syncmeapp.R;

public final class ManualMatchingBottomTipBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up as a child by id manual_matching_bottom_tip, so it is a different view from the
   * ConstraintLayout root.
   */
  @NonNull
  public final LinearLayout bottomTip;

  @NonNull
  public final AppCompatImageView closeDescriptionButton;

  @NonNull
  public final AppCompatTextView descriptionTextView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private ManualMatchingBottomTipBinding2(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomTip, @NonNull AppCompatImageView closeDescriptionButton,
      @NonNull AppCompatTextView descriptionTextView, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomTip = bottomTip;
    this.closeDescriptionButton = closeDescriptionButton;
    this.descriptionTextView = descriptionTextView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualMatchingBottomTipBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Its field is bottomTip but its id is manual_matching_bottom_tip, and the error message
      // uses the id's name.
      id = R.id.manual_matching_bottom_tip;
      LinearLayout bottomTip = ViewBindings.findChildViewById(rootView, id);
      if (bottomTip == null) {
        break missingId;
      }

      id = R.id.manual_matching_bottom_tip__closeDescriptionButton;
      AppCompatImageView closeDescriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (closeDescriptionButton == null) {
        break missingId;
      }

      id = R.id.manual_matching_bottom_tip__descriptionTextView;
      AppCompatTextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast comes after all five lookups, so a root that is not a ConstraintLayout fails with
      // ClassCastException only once every child is found.
      return new ManualMatchingBottomTipBinding2((ConstraintLayout) rootView, bottomTip,
          closeDescriptionButton, descriptionTextView, tabLayout, viewPager);
    }
    // id holds the first id whose lookup returned null. For example, a missing pager gives a
    // message ending in id/viewPager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
