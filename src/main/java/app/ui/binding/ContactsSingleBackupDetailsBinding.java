/*
 * Holds typed references to the views of the single contacts backup details screen under a
 * CoordinatorLayout root. These include text views for date, time, contact count and manual backup
 * indication, restore, share and show-contacts button layouts, an auto backup prompt, a progress
 * bar, a view switcher, an app bar and a toolbar. inflate creates the layout detached, optionally
 * adds it to a parent, and passes the new root to bind. bind looks up each required view by id in
 * a fixed order and returns a binding only when every one is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

public final class ContactsSingleBackupDetailsBinding implements ViewBinding {
  /**
   * Same object as coordinatorLayout; bind stores the one root view in both fields.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final NestedScrollViewEx choicesContainer;

  @NonNull
  public final LinearLayout cloudIndicatorView;

  @NonNull
  public final AppCompatTextView contactsCountTextView;

  @NonNull
  public final AppCompatTextView dateTextView;

  @NonNull
  public final AppCompatTextView manualBackupIndicationTextView;

  @NonNull
  public final LinearLayout restoreButton;

  @NonNull
  public final LinearLayout shareButton;

  @NonNull
  public final LinearLayout showContactsButton;

  @NonNull
  public final AppCompatTextView timeTextView;

  @NonNull
  public final AppCompatTextView turnOnAutoBackupButton;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Not looked up by id: it is the root passed to bind, cast to CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  private ContactsSingleBackupDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull NestedScrollViewEx choicesContainer, @NonNull LinearLayout cloudIndicatorView,
      @NonNull AppCompatTextView contactsCountTextView, @NonNull AppCompatTextView dateTextView,
      @NonNull AppCompatTextView manualBackupIndicationTextView,
      @NonNull LinearLayout restoreButton, @NonNull LinearLayout shareButton,
      @NonNull LinearLayout showContactsButton, @NonNull AppCompatTextView timeTextView,
      @NonNull AppCompatTextView turnOnAutoBackupButton, @NonNull AppBarLayout appBarLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ProgressBar progressBar,
      @NonNull MaterialToolbar toolbar, @NonNull ViewSwitcher viewSwitcher) {
    this.rootView = rootView;
    this.choicesContainer = choicesContainer;
    this.cloudIndicatorView = cloudIndicatorView;
    this.contactsCountTextView = contactsCountTextView;
    this.dateTextView = dateTextView;
    this.manualBackupIndicationTextView = manualBackupIndicationTextView;
    this.restoreButton = restoreButton;
    this.shareButton = shareButton;
    this.showContactsButton = showContactsButton;
    this.timeTextView = timeTextView;
    this.turnOnAutoBackupButton = turnOnAutoBackupButton;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no layout params are generated for the root and nothing is
   * attached; the caller adds getRoot() to a container itself.
   */
  @NonNull
  public static ContactsSingleBackupDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsSingleBackupDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, so parent, when given, only supplies layout
    // params here. Attaching is left to the step below, so that the inflated root, not parent, is
    // what bind receives.
    View root = inflater.inflate(R.layout.activity_contacts_single_backup_details, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding over an already inflated tree, searching below rootView for each id. A view
   * found under an id but of another class than the variable's fails with ClassCastException at
   * the assignment, since the lookup's generic result type is taken from the variable.
   */
  @NonNull
  public static ContactsSingleBackupDetailsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in declaration order, so with both restoreButton and toolbar absent the message
    // names only the restore button's id.
    missingId: {
      id = R.id.activity_contacts_single_backup_details__choicesContainer;
      NestedScrollViewEx choicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (choicesContainer == null) {
        break missingId;
      }

      id = R.id.activity_contacts_single_backup_details__cloudIndicatorView;
      LinearLayout cloudIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (cloudIndicatorView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_single_backup_details__contactsCountTextView;
      AppCompatTextView contactsCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (contactsCountTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_single_backup_details__dateTextView;
      AppCompatTextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_single_backup_details__manualBackupIndicationTextView;
      AppCompatTextView manualBackupIndicationTextView = ViewBindings.findChildViewById(rootView, id);
      if (manualBackupIndicationTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_single_backup_details__restoreButton;
      LinearLayout restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.activity_contacts_single_backup_details__shareButton;
      LinearLayout shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.activity_contacts_single_backup_details__showContactsButton;
      LinearLayout showContactsButton = ViewBindings.findChildViewById(rootView, id);
      if (showContactsButton == null) {
        break missingId;
      }

      id = R.id.activity_contacts_single_backup_details__timeTextView;
      AppCompatTextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_single_backup_details__turnOnAutoBackupButton;
      AppCompatTextView turnOnAutoBackupButton = ViewBindings.findChildViewById(rootView, id);
      if (turnOnAutoBackupButton == null) {
        break missingId;
      }

      // From here the ids carry no layout-name prefix; the search is still confined to rootView's
      // subtree, so only views inside this tree can match.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The root is used directly instead of searched for; a root that is not a CoordinatorLayout
      // throws ClassCastException here, after the first eleven lookups have passed.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // All fifteen public views are non-null here; rootView is cast again for the private root
      // field, giving the same object as coordinatorLayout.
      return new ContactsSingleBackupDetailsBinding((CoordinatorLayout) rootView, choicesContainer,
          cloudIndicatorView, contactsCountTextView, dateTextView, manualBackupIndicationTextView,
          restoreButton, shareButton, showContactsButton, timeTextView, turnOnAutoBackupButton,
          appBarLayout, coordinatorLayout, progressBar, toolbar, viewSwitcher);
    }
    // getResourceName converts the int into a package:id/entry name, for example one ending in
    // id/toolbar when the toolbar lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
