/*
 * Binds the contacts backup list screen's layout to typed fields. inflate builds the view tree
 * from the layout resource, and bind looks up each required child by ID and passes them all to the
 * private constructor. bind stops at the first child it cannot find and throws a
 * NullPointerException naming that ID, so a binding object exists only when every field is
 * non-null. The root CoordinatorLayout is held twice: once as rootView behind getRoot, and once as
 * the public coordinatorLayout field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

public final class ActivityContactsBackupsListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialCardView autoBackupButton;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final ProgressBar loaderContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewAnimator viewSwitcher;

  private ActivityContactsBackupsListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialCardView autoBackupButton, @NonNull AppBarLayout appBarLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout empty,
      @NonNull ProgressBar loaderContainer, @NonNull RecyclerView recyclerView,
      @NonNull MaterialToolbar toolbar, @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.autoBackupButton = autoBackupButton;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.empty = empty;
    this.loaderContainer = loaderContainer;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactsBackupsListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to turn the root's layout_ attributes into
    // layout params. The false flag means the null parent is never reached by addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactsBackupsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. The parent is
    // still passed so the inflater can build the root's layout params, and attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.activity_contacts_backups_list, parent, false);
    // A true attachToParent requires a non-null parent, because with null, parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactsBackupsListBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that is reported.
    int id;
    // The labelled block runs the lookups in a fixed order, and any miss breaks out to the throw
    // below. When several children are missing, only the first in this order is reported. For
    // example, with both recyclerView and toolbar absent, the message names recyclerView.
    missingId: {
      id = R.id.activity_contacts_backups_list__autoBackupButton;
      MaterialCardView autoBackupButton = ViewBindings.findChildViewById(rootView, id);
      if (autoBackupButton == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The coordinatorLayout field is the root itself, so it is cast rather than looked up. A
      // root of another type throws ClassCastException here.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      ProgressBar loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      return new ActivityContactsBackupsListBinding((CoordinatorLayout) rootView, autoBackupButton,
          appBarLayout, coordinatorLayout, empty, loaderContainer, recyclerView, toolbar,
          viewSwitcher);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
