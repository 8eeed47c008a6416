/*
 * Binds the sliding menu hierarchy, whose scrolling root contains a drawerAd group, a premium
 * card, a "me" contact row, a missed call assistant row, several "more" and "share" text items and
 * two badge texts. Only bind is offered, so the caller passes a view it already inflated. bind
 * casts the root first, then resolves twenty-three children by id in a fixed order. It returns a
 * binding holding all of them, or throws naming the first id it could not find. The root is
 * exposed both through getRoot() and through scrollView.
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

import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.dormezo.ui.CircularContactView;

public final class SlidingMenuBinding implements ViewBinding {
  /**
   * Root of the bound hierarchy. bind stores the same object here and in scrollView.
   */
  @NonNull
  private final NestedScrollViewEx rootView;

  /**
   * Declared first but resolved last in bind, so its absence is reported only when every other
   * child was found.
   */
  @NonNull
  public final AppCompatTextView badgeTextView;

  /**
   * Not looked up: it is the root itself cast to NestedScrollViewEx, because child lookups never
   * match the root.
   */
  @NonNull
  public final NestedScrollViewEx scrollView;

  /**
   * The three drawer views below are looked up from the root, not from this container, so bind
   * only needs them to be somewhere under the root.
   */
  @NonNull
  public final ConstraintLayout drawerAd;

  @NonNull
  public final AppCompatTextView drawerDescTextView;

  @NonNull
  public final AppCompatImageView drawerMainImageView;

  @NonNull
  public final AppCompatTextView drawerTitleTextView;

  @NonNull
  public final LinearLayout missedCallAssistant;

  /**
   * A separate view from badgeTextView, found by a different id.
   */
  @NonNull
  public final AppCompatTextView newBadgeView;

  /**
   * As with drawerAd, the premium description, image and title are found by searching from the
   * root, not from this card.
   */
  @NonNull
  public final MaterialCardView premiumView;

  @NonNull
  public final AppCompatTextView premiumDescTextView;

  @NonNull
  public final AppCompatImageView premiumImageView;

  @NonNull
  public final AppCompatTextView premiumTitleTextView;

  /**
   * Typed as CircularContactView. A view with this id of any other type makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final CircularContactView sectionMeContactImageView;

  @NonNull
  public final AppCompatTextView sectionMeContactTextView;

  @NonNull
  public final ConstraintLayout sectionMeItem;

  /**
   * Each "more" and "share" item is a text view with its own id, so every item is reached directly
   * rather than through a parent row.
   */
  @NonNull
  public final AppCompatTextView sectionMoreAbout;

  @NonNull
  public final AppCompatTextView sectionMoreCallRecordings;

  @NonNull
  public final AppCompatTextView sectionMoreItemSettings;

  @NonNull
  public final AppCompatTextView sectionMorePurchases;

  @NonNull
  public final AppCompatTextView sectionMoreSendLogs;

  @NonNull
  public final AppCompatTextView sectionMoreSupport;

  @NonNull
  public final AppCompatTextView sectionMoreWhatsNew;

  @NonNull
  public final AppCompatTextView sectionShareFreeGift;

  @NonNull
  public final AppCompatTextView sectionShareInviteFriends;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private SlidingMenuBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull AppCompatTextView badgeTextView, @NonNull NestedScrollViewEx scrollView,
      @NonNull ConstraintLayout drawerAd, @NonNull AppCompatTextView drawerDescTextView,
      @NonNull AppCompatImageView drawerMainImageView, @NonNull AppCompatTextView drawerTitleTextView,
      @NonNull LinearLayout missedCallAssistant, @NonNull AppCompatTextView newBadgeView,
      @NonNull MaterialCardView premiumView, @NonNull AppCompatTextView premiumDescTextView,
      @NonNull AppCompatImageView premiumImageView, @NonNull AppCompatTextView premiumTitleTextView,
      @NonNull CircularContactView sectionMeContactImageView,
      @NonNull AppCompatTextView sectionMeContactTextView, @NonNull ConstraintLayout sectionMeItem,
      @NonNull AppCompatTextView sectionMoreAbout,
      @NonNull AppCompatTextView sectionMoreCallRecordings,
      @NonNull AppCompatTextView sectionMoreItemSettings,
      @NonNull AppCompatTextView sectionMorePurchases, @NonNull AppCompatTextView sectionMoreSendLogs,
      @NonNull AppCompatTextView sectionMoreSupport, @NonNull AppCompatTextView sectionMoreWhatsNew,
      @NonNull AppCompatTextView sectionShareFreeGift,
      @NonNull AppCompatTextView sectionShareInviteFriends) {
    this.rootView = rootView;
    this.badgeTextView = badgeTextView;
    this.scrollView = scrollView;
    this.drawerAd = drawerAd;
    this.drawerDescTextView = drawerDescTextView;
    this.drawerMainImageView = drawerMainImageView;
    this.drawerTitleTextView = drawerTitleTextView;
    this.missedCallAssistant = missedCallAssistant;
    this.newBadgeView = newBadgeView;
    this.premiumView = premiumView;
    this.premiumDescTextView = premiumDescTextView;
    this.premiumImageView = premiumImageView;
    this.premiumTitleTextView = premiumTitleTextView;
    this.sectionMeContactImageView = sectionMeContactImageView;
    this.sectionMeContactTextView = sectionMeContactTextView;
    this.sectionMeItem = sectionMeItem;
    this.sectionMoreAbout = sectionMoreAbout;
    this.sectionMoreCallRecordings = sectionMoreCallRecordings;
    this.sectionMoreItemSettings = sectionMoreItemSettings;
    this.sectionMorePurchases = sectionMorePurchases;
    this.sectionMoreSendLogs = sectionMoreSendLogs;
    this.sectionMoreSupport = sectionMoreSupport;
    this.sectionMoreWhatsNew = sectionMoreWhatsNew;
    this.sectionShareFreeGift = sectionShareFreeGift;
    this.sectionShareInviteFriends = sectionShareInviteFriends;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    // Returns the same view as the scrollView field.
    return rootView;
  }

  /**
   * Needs a NestedScrollViewEx root with every listed id somewhere beneath it. No child is
   * optional, so one absent view fails the whole bind.
   */
  @NonNull
  public static SlidingMenuBinding bind(@NonNull View rootView) {
    // A missing required child leaves the block with its id, which is reported below.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type fails with ClassCastException
      // even when children are also missing.
      NestedScrollViewEx scrollView = (NestedScrollViewEx) rootView;

      // The resource ids carry a long activity_main__sliding_menu__ prefix while the fields use
      // short names. The failure message reports the full resource name, not the field name.
      id = R.id.activity_main__sliding_menu__drawerAd;
      ConstraintLayout drawerAd = ViewBindings.findChildViewById(rootView, id);
      if (drawerAd == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__drawerAd__descTextView;
      AppCompatTextView drawerDescTextView = ViewBindings.findChildViewById(rootView, id);
      if (drawerDescTextView == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__drawerAd__mainImageView;
      AppCompatImageView drawerMainImageView = ViewBindings.findChildViewById(rootView, id);
      if (drawerMainImageView == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__drawerAd__titleTextView;
      AppCompatTextView drawerTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (drawerTitleTextView == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__missed_call_assistant;
      LinearLayout missedCallAssistant = ViewBindings.findChildViewById(rootView, id);
      if (missedCallAssistant == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__newBadgeView;
      AppCompatTextView newBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (newBadgeView == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__premiumView;
      MaterialCardView premiumView = ViewBindings.findChildViewById(rootView, id);
      if (premiumView == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__premiumView__descTextView;
      AppCompatTextView premiumDescTextView = ViewBindings.findChildViewById(rootView, id);
      if (premiumDescTextView == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__premiumView__imageView;
      AppCompatImageView premiumImageView = ViewBindings.findChildViewById(rootView, id);
      if (premiumImageView == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__premiumView__titleTextView;
      AppCompatTextView premiumTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (premiumTitleTextView == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionMe_contactImageView;
      // findChildViewById returns whatever type the variable expects. A view with this id that is
      // not a CircularContactView throws ClassCastException here instead of the missing-view
      // error.
      CircularContactView sectionMeContactImageView = ViewBindings.findChildViewById(rootView, id);
      if (sectionMeContactImageView == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionMe_contactTextView;
      AppCompatTextView sectionMeContactTextView = ViewBindings.findChildViewById(rootView, id);
      if (sectionMeContactTextView == null) {
        break missingId;
      }

      // The field names differ from the id suffixes here (itemMe to sectionMeItem, and later
      // itemInviteFriends to sectionShareInviteFriends). Searching the layout for the field name
      // will not find the id.
      id = R.id.activity_main__sliding_menu__sectionMe_itemMe;
      ConstraintLayout sectionMeItem = ViewBindings.findChildViewById(rootView, id);
      if (sectionMeItem == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionMore_about;
      AppCompatTextView sectionMoreAbout = ViewBindings.findChildViewById(rootView, id);
      if (sectionMoreAbout == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionMore_callRecordings;
      AppCompatTextView sectionMoreCallRecordings = ViewBindings.findChildViewById(rootView, id);
      if (sectionMoreCallRecordings == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionMore_itemSettings;
      AppCompatTextView sectionMoreItemSettings = ViewBindings.findChildViewById(rootView, id);
      if (sectionMoreItemSettings == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionMore_purchases;
      AppCompatTextView sectionMorePurchases = ViewBindings.findChildViewById(rootView, id);
      if (sectionMorePurchases == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionMore_send_logs;
      AppCompatTextView sectionMoreSendLogs = ViewBindings.findChildViewById(rootView, id);
      if (sectionMoreSendLogs == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionMore_support;
      AppCompatTextView sectionMoreSupport = ViewBindings.findChildViewById(rootView, id);
      if (sectionMoreSupport == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionMore_whats_new;
      AppCompatTextView sectionMoreWhatsNew = ViewBindings.findChildViewById(rootView, id);
      if (sectionMoreWhatsNew == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionShare_freeGift;
      AppCompatTextView sectionShareFreeGift = ViewBindings.findChildViewById(rootView, id);
      if (sectionShareFreeGift == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu__sectionShare_itemInviteFriends;
      AppCompatTextView sectionShareInviteFriends = ViewBindings.findChildViewById(rootView, id);
      if (sectionShareInviteFriends == null) {
        break missingId;
      }

      // This id has no sliding-menu prefix and is checked last. If it and an earlier child are
      // both missing, only the earlier one is named.
      id = R.id.badgeTextView;
      AppCompatTextView badgeTextView = ViewBindings.findChildViewById(rootView, id);
      if (badgeTextView == null) {
        break missingId;
      }

      // Arguments follow constructor order, not lookup order: badgeTextView comes first here but
      // was checked last above. scrollView is the same object as the first argument.
      return new SlidingMenuBinding((NestedScrollViewEx) rootView, badgeTextView, scrollView,
          drawerAd, drawerDescTextView, drawerMainImageView, drawerTitleTextView,
          missedCallAssistant, newBadgeView, premiumView, premiumDescTextView, premiumImageView,
          premiumTitleTextView, sectionMeContactImageView, sectionMeContactTextView,
          sectionMeItem, sectionMoreAbout, sectionMoreCallRecordings, sectionMoreItemSettings,
          sectionMorePurchases, sectionMoreSendLogs, sectionMoreSupport, sectionMoreWhatsNew,
          sectionShareFreeGift, sectionShareInviteFriends);
    }
    // If premiumImageView is missing, the eight lookups before it succeed. The message ends with
    // id/activity_main__sliding_menu__premiumView__imageView, and later children such as the
    // "more" items are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
