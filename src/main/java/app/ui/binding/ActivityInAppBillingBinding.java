/*
 * Holds typed references to the views of one screen layout whose root is a NestedScrollViewEx, so
 * callers reach each view by field instead of by id lookup. The static bind method is the only way
 * to build an instance. It looks up each required child by its R.id, binds the included tabs
 * layout through ActivityInAppBillingTabsBinding, and passes everything to the private
 * constructor. If a required view is absent, it stops at that view and throws a
 * NullPointerException naming its resource id. Once built, the instance only holds the references;
 * it sets no listeners and keeps no other state.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

public final class ActivityInAppBillingBinding implements ViewBinding {
  /**
   * The layout root is kept private and handed out through getRoot. When the binding is built by
   * bind, this is the same object as the public scrollView field.
   */
  @NonNull
  private final NestedScrollViewEx rootView;

  /**
   * This is not a plain view but the binding of an included layout, so its own fields give access
   * to the views inside that include.
   */
  @NonNull
  public final ActivityInAppBillingTabsBinding plansTabs;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final ConstraintLayout errorContainer;

  @NonNull
  public final ViewPager2 featuresViewPager;

  @NonNull
  public final ProgressBar loaderContainer;

  /**
   * Same object as the root: bind casts rootView for this field rather than searching for it by
   * id.
   */
  @NonNull
  public final NestedScrollViewEx scrollView;

  @NonNull
  public final MaterialButton noThanksButton;

  @NonNull
  public final AppCompatTextView offerTextView;

  @NonNull
  public final AppCompatImageView premiumMemberIndicatorView;

  @NonNull
  public final MaterialButton premiumPurchaseButton;

  @NonNull
  public final LinearLayout purchaseContainer;

  @NonNull
  public final ViewPager2 reviewsViewPager;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final MaterialButton tryAgainButton;

  @NonNull
  public final AppCompatImageView tryAgainImageView;

  @NonNull
  public final AppCompatTextView tryAgainTextView;

  @NonNull
  public final MaterialCardView upgradeFromPremiumToUnlimitedButton;

  @NonNull
  public final ViewAnimator viewSwitcher;

  /**
   * Only bind calls this, after every argument has been found, so each field is set once and is
   * non-null as annotated.
   */
  private ActivityInAppBillingBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull ActivityInAppBillingTabsBinding plansTabs, @NonNull AppCompatImageView closeButton,
      @NonNull AppCompatTextView descTextView, @NonNull ConstraintLayout errorContainer,
      @NonNull ViewPager2 featuresViewPager, @NonNull ProgressBar loaderContainer,
      @NonNull NestedScrollViewEx scrollView, @NonNull MaterialButton noThanksButton,
      @NonNull AppCompatTextView offerTextView,
      @NonNull AppCompatImageView premiumMemberIndicatorView,
      @NonNull MaterialButton premiumPurchaseButton, @NonNull LinearLayout purchaseContainer,
      @NonNull ViewPager2 reviewsViewPager, @NonNull AppCompatTextView titleTextView,
      @NonNull MaterialButton tryAgainButton, @NonNull AppCompatImageView tryAgainImageView,
      @NonNull AppCompatTextView tryAgainTextView,
      @NonNull MaterialCardView upgradeFromPremiumToUnlimitedButton,
      @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.plansTabs = plansTabs;
    this.closeButton = closeButton;
    this.descTextView = descTextView;
    this.errorContainer = errorContainer;
    this.featuresViewPager = featuresViewPager;
    this.loaderContainer = loaderContainer;
    this.scrollView = scrollView;
    this.noThanksButton = noThanksButton;
    this.offerTextView = offerTextView;
    this.premiumMemberIndicatorView = premiumMemberIndicatorView;
    this.premiumPurchaseButton = premiumPurchaseButton;
    this.purchaseContainer = purchaseContainer;
    this.reviewsViewPager = reviewsViewPager;
    this.titleTextView = titleTextView;
    this.tryAgainButton = tryAgainButton;
    this.tryAgainImageView = tryAgainImageView;
    this.tryAgainTextView = tryAgainTextView;
    this.upgradeFromPremiumToUnlimitedButton = upgradeFromPremiumToUnlimitedButton;
    this.viewSwitcher = viewSwitcher;
  }

  /**
   * Returns the root at its own type, so callers can use NestedScrollViewEx methods without a
   * cast.
   */
  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  /**
   * Walks the required ids in a fixed order and keeps each found view in a local; only after the
   * last check passes is one binding built. Example: if descTextView is absent, plansTabs and
   * closeButton are found, the block breaks with id equal to R.id.descTextView, and the views
   * after it are never looked up. The root must be a NestedScrollViewEx or the casts throw
   * ClassCastException.
   */
  @NonNull
  public static ActivityInAppBillingBinding bind(@NonNull View rootView) {
    // On the first required view that is missing, break out and report its id.
    int id;
    missingId: {
      // id is set before each lookup so that, on a break, it still names the view that failed.
      id = R.id.activity_in_app_billing__plans_tabs;
      View plansTabs = ViewBindings.findChildViewById(rootView, id);
      if (plansTabs == null) {
        break missingId;
      }
      // The include's root is handed to the tabs binding's own bind, and the outer lookups
      // continue only after that call returns.
      ActivityInAppBillingTabsBinding binding_plansTabs = ActivityInAppBillingTabsBinding.bind(plansTabs);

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

      id = R.id.errorContainer;
      ConstraintLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.featuresViewPager;
      ViewPager2 featuresViewPager = ViewBindings.findChildViewById(rootView, id);
      if (featuresViewPager == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      ProgressBar loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      // No lookup here, because the scroll view is the root itself. The cast sits in the middle of
      // the sequence, so a root of the wrong type fails with ClassCastException only once every
      // earlier view has been found.
      NestedScrollViewEx scrollView = (NestedScrollViewEx) rootView;

      id = R.id.noThanksButton;
      MaterialButton noThanksButton = ViewBindings.findChildViewById(rootView, id);
      if (noThanksButton == null) {
        break missingId;
      }

      id = R.id.offerTextView;
      AppCompatTextView offerTextView = ViewBindings.findChildViewById(rootView, id);
      if (offerTextView == null) {
        break missingId;
      }

      id = R.id.premiumMemberIndicatorView;
      AppCompatImageView premiumMemberIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (premiumMemberIndicatorView == null) {
        break missingId;
      }

      id = R.id.premiumPurchaseButton;
      MaterialButton premiumPurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumPurchaseButton == null) {
        break missingId;
      }

      id = R.id.purchaseContainer;
      LinearLayout purchaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (purchaseContainer == null) {
        break missingId;
      }

      id = R.id.reviewsViewPager;
      ViewPager2 reviewsViewPager = ViewBindings.findChildViewById(rootView, id);
      if (reviewsViewPager == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      MaterialButton tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      id = R.id.tryAgainImageView;
      AppCompatImageView tryAgainImageView = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainImageView == null) {
        break missingId;
      }

      id = R.id.tryAgainTextView;
      AppCompatTextView tryAgainTextView = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainTextView == null) {
        break missingId;
      }

      id = R.id.upgradeFromPremiumToUnlimitedButton;
      MaterialCardView upgradeFromPremiumToUnlimitedButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeFromPremiumToUnlimitedButton == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // Reached only when all eighteen id lookups found a view. The root is cast again here and
      // also passed as scrollView, so both fields refer to one object.
      return new ActivityInAppBillingBinding((NestedScrollViewEx) rootView, binding_plansTabs,
          closeButton, descTextView, errorContainer, featuresViewPager, loaderContainer,
          scrollView, noThanksButton, offerTextView, premiumMemberIndicatorView, premiumPurchaseButton,
          purchaseContainer, reviewsViewPager, titleTextView, tryAgainButton, tryAgainImageView,
          tryAgainTextView, upgradeFromPremiumToUnlimitedButton, viewSwitcher);
    }
    // id holds the last id tried, which is the missing one, and getResourceName turns it into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning means a caller never gets a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
