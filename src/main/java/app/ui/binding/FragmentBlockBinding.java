/*
 * Binds the block screen's layout, whose root is a ViewAnimator, to typed fields for its floating
 * menu and buttons, app bar pieces, tabs, pager, search bar and spam-protection views. bind looks
 * up each required child by id in a fixed order and stops at the first one that is absent,
 * throwing with that id's resource name. Two children are included layouts: the views found for
 * them go to their own binding classes, and those nested bindings are stored instead of the raw
 * views. The root is also exposed a second time as the animator field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;
import com.dormezo.activities.main_activity.SearchBarView;
import com.dormezo.syncmeapp.R;

public final class FragmentBlockBinding implements ViewBinding {
  @NonNull
  private final ViewAnimator rootView;

  @NonNull
  public final FloatingActionButton addFromRecentCallsButton;

  @NonNull
  public final FloatingActionButton addFromRecentMessagesButton;

  @NonNull
  public final FloatingActionButton manualAddPhoneNumberButton;

  @NonNull
  public final FloatingActionMenu floatingMenu;

  /**
   * Holds a nested binding built from the included no-permissions view, not the view itself; that
   * layout's children are reached through this object.
   */
  @NonNull
  public final ActivityMainNoPermissionsBinding noPermissionsLayout;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Likewise a nested binding, built from the included caller-id-unavailable view.
   */
  @NonNull
  public final CallerIdDisabledBinding callerIdUnavailableLayout;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final SearchBarView searchBarView;

  @NonNull
  public final MaterialButton settingsButton;

  @NonNull
  public final AppCompatImageView spamProtectionIndicatorImageView;

  @NonNull
  public final MaterialTextView spamProtectionTextView;

  /**
   * Same object as the root returned by getRoot; bind fills it by casting rootView, not by an id
   * lookup.
   */
  @NonNull
  public final ViewAnimator animator;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private; bind is the only caller and passes only views it has checked for null, so the
   * non-null annotations hold for every instance.
   */
  private FragmentBlockBinding(@NonNull ViewAnimator rootView,
      @NonNull FloatingActionButton addFromRecentCallsButton,
      @NonNull FloatingActionButton addFromRecentMessagesButton,
      @NonNull FloatingActionButton manualAddPhoneNumberButton,
      @NonNull FloatingActionMenu floatingMenu, @NonNull ActivityMainNoPermissionsBinding noPermissionsLayout,
      @NonNull AppBarLayout appBarLayout, @NonNull CollapsingToolbarLayout collapsingToolbarLayout,
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull CallerIdDisabledBinding callerIdUnavailableLayout, @NonNull FrameLayout content,
      @NonNull SearchBarView searchBarView, @NonNull MaterialButton settingsButton,
      @NonNull AppCompatImageView spamProtectionIndicatorImageView,
      @NonNull MaterialTextView spamProtectionTextView, @NonNull ViewAnimator animator,
      @NonNull TabLayout tabs, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.addFromRecentCallsButton = addFromRecentCallsButton;
    this.addFromRecentMessagesButton = addFromRecentMessagesButton;
    this.manualAddPhoneNumberButton = manualAddPhoneNumberButton;
    this.floatingMenu = floatingMenu;
    this.noPermissionsLayout = noPermissionsLayout;
    this.appBarLayout = appBarLayout;
    this.collapsingToolbarLayout = collapsingToolbarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.callerIdUnavailableLayout = callerIdUnavailableLayout;
    this.content = content;
    this.searchBarView = searchBarView;
    this.settingsButton = settingsButton;
    this.spamProtectionIndicatorImageView = spamProtectionIndicatorImageView;
    this.spamProtectionTextView = spamProtectionTextView;
    this.animator = animator;
    this.tabs = tabs;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlockBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id for the error message.
    int id;
    // Sixteen children are looked up by id. The first null ends the block with id still set to
    // that child's id, so later lookups never run and only one missing view is reported per call.
    missingId: {
      id = R.id.activity_block__floatingAddFromRecentCallsButton;
      // findChildViewById returns the type of the variable it is assigned to, so a child with a
      // matching id but a different class fails with ClassCastException at this assignment.
      FloatingActionButton addFromRecentCallsButton = ViewBindings.findChildViewById(rootView, id);
      if (addFromRecentCallsButton == null) {
        break missingId;
      }

      id = R.id.activity_block__floatingAddFromRecentMessagesButton;
      FloatingActionButton addFromRecentMessagesButton = ViewBindings.findChildViewById(rootView, id);
      if (addFromRecentMessagesButton == null) {
        break missingId;
      }

      id = R.id.activity_block__floatingManualAddPhoneNumberButton;
      FloatingActionButton manualAddPhoneNumberButton = ViewBindings.findChildViewById(rootView, id);
      if (manualAddPhoneNumberButton == null) {
        break missingId;
      }

      id = R.id.activity_block__floatingMenuButton;
      FloatingActionMenu floatingMenu = ViewBindings.findChildViewById(rootView, id);
      if (floatingMenu == null) {
        break missingId;
      }

      // The null check comes before the nested bind, so a missing include is reported under this
      // id instead of failing inside the nested binding class.
      id = R.id.activity_main__inner_fragments__noPermissions;
      View noPermissions = ViewBindings.findChildViewById(rootView, id);
      if (noPermissions == null) {
        break missingId;
      }
      // If the nested bind throws, the exception leaves this method directly and skips the
      // missing-id message at the end.
      ActivityMainNoPermissionsBinding noPermissionsLayout = ActivityMainNoPermissionsBinding.bind(noPermissions);

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      CollapsingToolbarLayout collapsingToolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbarLayout == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.fragment_block__callerIdUnavailableView;
      View callerIdUnavailableView = ViewBindings.findChildViewById(rootView, id);
      if (callerIdUnavailableView == null) {
        break missingId;
      }
      // Same pattern as the no-permissions include: check for null under this id, then bind the
      // subview.
      CallerIdDisabledBinding callerIdUnavailableLayout = CallerIdDisabledBinding.bind(callerIdUnavailableView);

      id = R.id.fragment_block__content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.searchBarView;
      SearchBarView searchBarView = ViewBindings.findChildViewById(rootView, id);
      if (searchBarView == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      MaterialButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.spamProtectionIndicatorImageView;
      AppCompatImageView spamProtectionIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (spamProtectionIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.spamProtectionTextView;
      MaterialTextView spamProtectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (spamProtectionTextView == null) {
        break missingId;
      }

      // The root doubles as the animator. A root that is not a ViewAnimator throws
      // ClassCastException here, not the missing-view exception.
      ViewAnimator animator = (ViewAnimator) rootView;

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, so getRoot and animator always return
      // the same ViewAnimator.
      return new FragmentBlockBinding((ViewAnimator) rootView, addFromRecentCallsButton,
          addFromRecentMessagesButton, manualAddPhoneNumberButton, floatingMenu, noPermissionsLayout,
          appBarLayout, collapsingToolbarLayout, coordinatorLayout, callerIdUnavailableLayout,
          content, searchBarView, settingsButton, spamProtectionIndicatorImageView,
          spamProtectionTextView, animator, tabs, viewPager);
    }
    // getResourceName gives the full package:type/entry name, so a missing tabs view yields a
    // message ending in ":id/tabs".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
