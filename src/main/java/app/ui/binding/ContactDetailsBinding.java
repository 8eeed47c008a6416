/*
 * Collects typed references to the children of an already built contact details hierarchy whose
 * root is a LinearLayout. No inflate method is offered, so callers must bind a hierarchy they
 * created themselves. bind resolves seventeen children by ID, wraps two of them in nested
 * bindings, and adds the root itself as an eighteenth field. All references are final and set once
 * in the private constructor. The first missing child stops the process with an exception naming
 * its resource.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;
import com.dormezo.ui.rows.address.AddressViewGroup;
import com.dormezo.ui.rows.birthday.BirthdayRowView;
import com.dormezo.ui.rows.email.EmailViewGroup;
import com.dormezo.ui.rows.note.NoteRowView;
import com.dormezo.ui.rows.phone.PhoneViewGroup;
import com.dormezo.ui.rows.website.WebsiteViewGroup;

public final class ContactDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AddressViewGroup addressGroup;

  @NonNull
  public final BirthdayRowView birthdayView;

  @NonNull
  public final MaterialCardView callerIdThemeCardView;

  @NonNull
  public final EmailViewGroup emailGroup;

  @NonNull
  public final NoteRowView noteView;

  @NonNull
  public final PhoneViewGroup phoneGroup;

  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView socialNetworkRecyclerView;

  @NonNull
  public final WebsiteViewGroup websiteGroup;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final AppCompatTextView titleTextView;

  /**
   * Refers to the same LinearLayout as rootView, so this field and getRoot are interchangeable.
   */
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * A nested binding built over the found child, so the locked view's own children are reached
   * through this object rather than by another lookup.
   */
  @NonNull
  public final ServerContactDetailsLockedBinding lockedView;

  /**
   * Held as the stub itself. A ViewStub removes itself from the hierarchy when inflated, so after
   * inflation this field points at a detached stub, and callers need the view that inflate
   * returns.
   */
  @NonNull
  public final ViewStub defaultRecentCallsView;

  @NonNull
  public final ThreeButtonCardBinding operationsBar;

  @NonNull
  public final ViewStub whenOpenedFromHistoryView;

  @NonNull
  public final MaterialCardView socialNetworksCardView;

  @NonNull
  public final RecyclerView themesRecyclerView;

  @NonNull
  public final MaterialCardView upgradeCardView;

  /**
   * Private, so instances come only from bind, where every argument has already been found and
   * checked for null.
   */
  private ContactDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull AddressViewGroup addressGroup, @NonNull BirthdayRowView birthdayView,
      @NonNull MaterialCardView callerIdThemeCardView, @NonNull EmailViewGroup emailGroup,
      @NonNull NoteRowView noteView, @NonNull PhoneViewGroup phoneGroup,
      @NonNull NoOverScrollWhenNotNeededRecyclerView socialNetworkRecyclerView,
      @NonNull WebsiteViewGroup websiteGroup, @NonNull MaterialToolbar toolbar,
      @NonNull AppCompatTextView titleTextView, @NonNull LinearLayout contentLayout,
      @NonNull ServerContactDetailsLockedBinding lockedView,
      @NonNull ViewStub defaultRecentCallsView, @NonNull ThreeButtonCardBinding operationsBar,
      @NonNull ViewStub whenOpenedFromHistoryView, @NonNull MaterialCardView socialNetworksCardView,
      @NonNull RecyclerView themesRecyclerView, @NonNull MaterialCardView upgradeCardView) {
    this.rootView = rootView;
    this.addressGroup = addressGroup;
    this.birthdayView = birthdayView;
    this.callerIdThemeCardView = callerIdThemeCardView;
    this.emailGroup = emailGroup;
    this.noteView = noteView;
    this.phoneGroup = phoneGroup;
    this.socialNetworkRecyclerView = socialNetworkRecyclerView;
    this.websiteGroup = websiteGroup;
    this.toolbar = toolbar;
    this.titleTextView = titleTextView;
    this.contentLayout = contentLayout;
    this.lockedView = lockedView;
    this.defaultRecentCallsView = defaultRecentCallsView;
    this.operationsBar = operationsBar;
    this.whenOpenedFromHistoryView = whenOpenedFromHistoryView;
    this.socialNetworksCardView = socialNetworksCardView;
    this.themesRecyclerView = themesRecyclerView;
    this.upgradeCardView = upgradeCardView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactDetailsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the missing one.
    int id;
    // The lookups run in a fixed order. A break leaves id holding the failed ID, so only the first
    // missing view is ever reported, even when several are absent.
    missingId: {
      id = R.id.activity_contact_details__addressGroup;
      // The generic return type of findChildViewById is inferred from this variable. A view with
      // this ID but a different class therefore fails here with ClassCastException instead of
      // returning null.
      AddressViewGroup addressGroup = ViewBindings.findChildViewById(rootView, id);
      if (addressGroup == null) {
        break missingId;
      }

      id = R.id.activity_contact_details__birthdayView;
      BirthdayRowView birthdayView = ViewBindings.findChildViewById(rootView, id);
      if (birthdayView == null) {
        break missingId;
      }

      id = R.id.activity_contact_details__callerIdThemeCardView;
      MaterialCardView callerIdThemeCardView = ViewBindings.findChildViewById(rootView, id);
      if (callerIdThemeCardView == null) {
        break missingId;
      }

      id = R.id.activity_contact_details__emailGroup;
      EmailViewGroup emailGroup = ViewBindings.findChildViewById(rootView, id);
      if (emailGroup == null) {
        break missingId;
      }

      id = R.id.activity_contact_details__noteView;
      NoteRowView noteView = ViewBindings.findChildViewById(rootView, id);
      if (noteView == null) {
        break missingId;
      }

      id = R.id.activity_contact_details__phoneGroup;
      PhoneViewGroup phoneGroup = ViewBindings.findChildViewById(rootView, id);
      if (phoneGroup == null) {
        break missingId;
      }

      id = R.id.activity_contact_details__socialNetworkRecyclerView;
      NoOverScrollWhenNotNeededRecyclerView socialNetworkRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (socialNetworkRecyclerView == null) {
        break missingId;
      }

      id = R.id.activity_contact_details__websiteGroup;
      WebsiteViewGroup websiteGroup = ViewBindings.findChildViewById(rootView, id);
      if (websiteGroup == null) {
        break missingId;
      }

      // The toolbar and title are stored under field names that differ from their resource IDs. An
      // error message shows the resource name, not the field name.
      id = R.id.callerIdThemeChooserToolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.callerIdThemeTitleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is taken as content rather than searched for. The cast throws ClassCastException
      // for a root that is not a LinearLayout, after the ten lookups above and before the
      // remaining ones.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.com_dormezo_activity_search_contact_details_content__locked_view;
      View lockedView = ViewBindings.findChildViewById(rootView, id);
      if (lockedView == null) {
        break missingId;
      }
      // Only the found view is passed on, so the nested binding resolves its children relative to
      // that view, not to the whole screen.
      ServerContactDetailsLockedBinding binding_lockedView = ServerContactDetailsLockedBinding.bind(lockedView);

      id = R.id.fragment_server_contact_details__content__defaultRecentCallsView;
      // A stub is found here only while it is still in place, that is before it has been inflated.
      // Binding after inflation does not find the stub itself.
      ViewStub defaultRecentCallsView = ViewBindings.findChildViewById(rootView, id);
      if (defaultRecentCallsView == null) {
        break missingId;
      }

      id = R.id.fragment_server_contact_details__content__operations_bar;
      View operationsBar = ViewBindings.findChildViewById(rootView, id);
      if (operationsBar == null) {
        break missingId;
      }
      // Same pattern as lockedView: the found container is wrapped at once, so operationsBar
      // exposes the nested binding and never the raw view.
      ThreeButtonCardBinding binding_operationsBar = ThreeButtonCardBinding.bind(operationsBar);

      id = R.id.fragment_server_contact_details__content__whenOpenedFromHistoryFragment;
      ViewStub whenOpenedFromHistoryView = ViewBindings.findChildViewById(rootView, id);
      if (whenOpenedFromHistoryView == null) {
        break missingId;
      }

      id = R.id.socialNetworksCardView;
      MaterialCardView socialNetworksCardView = ViewBindings.findChildViewById(rootView, id);
      if (socialNetworksCardView == null) {
        break missingId;
      }

      id = R.id.themesRecyclerView;
      RecyclerView themesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (themesRecyclerView == null) {
        break missingId;
      }

      id = R.id.upgradeCardView;
      MaterialCardView upgradeCardView = ViewBindings.findChildViewById(rootView, id);
      if (upgradeCardView == null) {
        break missingId;
      }

      // rootView is cast again for the private root field. Both casts act on the same object, so
      // contentLayout and getRoot always agree.
      return new ContactDetailsBinding((LinearLayout) rootView, addressGroup, birthdayView,
          callerIdThemeCardView, emailGroup, noteView, phoneGroup, socialNetworkRecyclerView,
          websiteGroup, toolbar, titleTextView, contentLayout, binding_lockedView,
          defaultRecentCallsView, binding_operationsBar, whenOpenedFromHistoryView,
          socialNetworksCardView, themesRecyclerView, upgradeCardView);
    }
    // Reached only through a break. getResourceName turns the last assigned id into a
    // package:type/entry name; for example, a missing note row gives a message ending in
    // id/activity_contact_details__noteView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
