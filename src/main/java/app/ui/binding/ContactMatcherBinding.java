/*
 * Binds an already inflated contact matcher layout, rooted at a LinearLayout, to typed fields;
 * there is no inflate method, so callers supply the root to bind. bind checks the three containers
 * first, then two included layouts that it binds through their own binding classes, then the
 * wrong-match text view. It stops at the first id that is missing. The included sections are
 * exposed only as nested bindings, so their inner views are reached through those objects.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class ContactMatcherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout profileSuggestionsContainer;

  @NonNull
  public final LinearLayout socialNetworkItemsContainer;

  @NonNull
  public final LinearLayout userChosenSuggestionsContainer;

  /**
   * Nested binding built by running FragmentContactMatcherFriendUpperSectionBinding.bind on the
   * view with the fragment_contact_matcher_friend_upper_section id.
   */
  @NonNull
  public final FragmentContactMatcherFriendUpperSectionBinding friendUpperSection;

  @NonNull
  public final ManualMatchingBottomTipBinding manualMatchingBottomTip;

  @NonNull
  public final AppCompatTextView wrongMatchView;

  /**
   * Private; bind is the only caller and passes each view only after finding it.
   */
  private ContactMatcherBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout profileSuggestionsContainer,
      @NonNull LinearLayout socialNetworkItemsContainer,
      @NonNull LinearLayout userChosenSuggestionsContainer,
      @NonNull FragmentContactMatcherFriendUpperSectionBinding friendUpperSection,
      @NonNull ManualMatchingBottomTipBinding manualMatchingBottomTip,
      @NonNull AppCompatTextView wrongMatchView) {
    this.rootView = rootView;
    this.profileSuggestionsContainer = profileSuggestionsContainer;
    this.socialNetworkItemsContainer = socialNetworkItemsContainer;
    this.userChosenSuggestionsContainer = userChosenSuggestionsContainer;
    this.friendUpperSection = friendUpperSection;
    this.manualMatchingBottomTip = manualMatchingBottomTip;
    this.wrongMatchView = wrongMatchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactMatcherBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The field names drop the contactMatcher prefix that these ids carry, so a search of the
      // layout by field name will not find them.
      id = R.id.contactMatcherProfileSuggestionsContainer;
      LinearLayout profileSuggestionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileSuggestionsContainer == null) {
        break missingId;
      }

      id = R.id.contactMatcherSocialNetworkItemsContainer;
      LinearLayout socialNetworkItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (socialNetworkItemsContainer == null) {
        break missingId;
      }

      id = R.id.contactMatcherUserChosenSuggestionsContainer;
      LinearLayout userChosenSuggestionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (userChosenSuggestionsContainer == null) {
        break missingId;
      }

      // The include is found by its own id, and its inner views are then bound by
      // FragmentContactMatcherFriendUpperSectionBinding.bind. Anything that call throws is not caught here and
      // passes out of this method as it is.
      id = R.id.fragment_contact_matcher_friend_upper_section;
      View friendUpperSection = ViewBindings.findChildViewById(rootView, id);
      if (friendUpperSection == null) {
        break missingId;
      }
      FragmentContactMatcherFriendUpperSectionBinding binding_friendUpperSection = FragmentContactMatcherFriendUpperSectionBinding.bind(friendUpperSection);

      // Follows the same pattern as the upper section: the view is found first, and only a found
      // view is passed to ManualMatchingBottomTipBinding.bind.
      id = R.id.manual_matching_bottom_tip;
      View manualMatchingBottomTip = ViewBindings.findChildViewById(rootView, id);
      if (manualMatchingBottomTip == null) {
        break missingId;
      }
      ManualMatchingBottomTipBinding binding_manualMatchingBottomTip = ManualMatchingBottomTipBinding.bind(manualMatchingBottomTip);

      id = R.id.wrongMatchView;
      AppCompatTextView wrongMatchView = ViewBindings.findChildViewById(rootView, id);
      if (wrongMatchView == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException for a root of another class,
      // and does so only after all lookups and both nested binds have succeeded.
      return new ContactMatcherBinding((LinearLayout) rootView, profileSuggestionsContainer,
          socialNetworkItemsContainer, userChosenSuggestionsContainer, binding_friendUpperSection,
          binding_manualMatchingBottomTip, wrongMatchView);
    }
    // id still holds the lookup that failed. For example, a missing wrongMatchView is reported by
    // its resource name even though both nested bindings were already built and are then
    // discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
