/*
 * Wraps the views of the activity_contacts_backup_main layout so callers reach each one through a
 * typed final field. Both inflate overloads turn the layout resource into a view tree and pass its
 * root to bind. bind finds seventeen child views by ID in a fixed order and hands them, with the
 * root cast to FrameLayout, to the private constructor. Instances come only from bind, so every
 * field is assigned once and is never null. A missing child stops bind with a NullPointerException
 * that names the first ID not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.activities.custom_views.CheckableLinearLayout;
import com.dormezo.activities.custom_views.sync_button.SyncButton;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

/**
 * Holds one reference per bound view; getRoot meets the ViewBinding contract by returning the
 * top-level FrameLayout.
 */
public final class ContactsBackupMainBinding implements ViewBinding {
  /**
   * The same object that bind received as rootView, so the layout's top-level element must be a
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final CheckableLinearLayout autoBackupButton;

  @NonNull
  public final ImageView autoBackupIndicatorImageView;

  @NonNull
  public final AppCompatTextView autoBackupSubtitleTextView;

  @NonNull
  public final FrameLayout bottomContainer;

  @NonNull
  public final AppCompatImageView faderImageView;

  @NonNull
  public final CheckableLinearLayout myBackupsButton;

  @NonNull
  public final AppCompatTextView myBackupsSubtitleTextView;

  @NonNull
  public final CircularContactView profilePhotoImage;

  @NonNull
  public final AppCompatTextView statusContactNameTextView;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final AppCompatTextView statusIntroTextView;

  @NonNull
  public final AppCompatTextView statusPercentageTextView;

  @NonNull
  public final ProgressBar statusProgressBar;

  @NonNull
  public final ViewSwitcher statusViewSwitcher;

  @NonNull
  public final SyncButton syncButton;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private so that only bind can call it, after every argument has been checked for null.
   * Arguments must keep the order bind passes them in. Six of them share the type
   * AppCompatTextView and two share CheckableLinearLayout, so a swapped pair would still compile
   * and silently mislabel views.
   */
  private ContactsBackupMainBinding(@NonNull FrameLayout root,
      @NonNull CheckableLinearLayout autoBackupButton,
      @NonNull ImageView autoBackupIndicatorImageView,
      @NonNull AppCompatTextView autoBackupSubtitleTextView,
      @NonNull FrameLayout bottomContainer, @NonNull AppCompatImageView faderImageView,
      @NonNull CheckableLinearLayout myBackupsButton,
      @NonNull AppCompatTextView myBackupsSubtitleTextView,
      @NonNull CircularContactView profilePhotoImage,
      @NonNull AppCompatTextView statusContactNameTextView,
      @NonNull LinearLayout statusContainer,
      @NonNull AppCompatTextView statusIntroTextView,
      @NonNull AppCompatTextView statusPercentageTextView,
      @NonNull ProgressBar statusProgressBar, @NonNull ViewSwitcher statusViewSwitcher,
      @NonNull SyncButton syncButton, @NonNull AppCompatTextView titleTextView,
      @NonNull MaterialToolbar toolbar) {
    this.root = root;
    this.autoBackupButton = autoBackupButton;
    this.autoBackupIndicatorImageView = autoBackupIndicatorImageView;
    this.autoBackupSubtitleTextView = autoBackupSubtitleTextView;
    this.bottomContainer = bottomContainer;
    this.faderImageView = faderImageView;
    this.myBackupsButton = myBackupsButton;
    this.myBackupsSubtitleTextView = myBackupsSubtitleTextView;
    this.profilePhotoImage = profilePhotoImage;
    this.statusContactNameTextView = statusContactNameTextView;
    this.statusContainer = statusContainer;
    this.statusIntroTextView = statusIntroTextView;
    this.statusPercentageTextView = statusPercentageTextView;
    this.statusProgressBar = statusProgressBar;
    this.statusViewSwitcher = statusViewSwitcher;
    this.syncButton = syncButton;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Same as calling the three-argument overload with no parent and no attaching, so the root gets
   * no layout params from a container.
   */
  @NonNull
  public static ContactsBackupMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsBackupMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes are resolved against it.
    // attachToRoot is false here, so inflate returns the layout's own root rather than parent,
    // which is what bind must cast to FrameLayout. Any attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_contacts_backup_main, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so with attachToParent true the returned views are already
    // part of parent's hierarchy.
    return bind(root);
  }

  /**
   * Builds the binding only when all seventeen lookups succeed. rootView must be this layout's
   * FrameLayout root, or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static ContactsBackupMainBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view and reports its ID.
    int id;
    missingId: {
      // Each step stores its ID in id before looking it up, so after a break id holds exactly the
      // ID that failed. For example, if the first three views are found and bottomContainer is
      // absent, the loop stops at the fourth step and the message names the bottomContainer ID.
      id = R.id.activity_contacts_backup_main__autoBackupButton;
      // findChildViewById returns null when no view under rootView has the ID. Its generic return
      // type lets the result be assigned straight to the declared type, so a view of another class
      // under that ID throws ClassCastException here.
      CheckableLinearLayout autoBackupButton = ViewBindings.findChildViewById(rootView, id);
      if (autoBackupButton == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__autoBackupIndicatorImageView;
      ImageView autoBackupIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (autoBackupIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__autoBackupSubtitleTextView;
      AppCompatTextView autoBackupSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (autoBackupSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__bottomContainer;
      FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__faderImageView;
      AppCompatImageView faderImageView = ViewBindings.findChildViewById(rootView, id);
      if (faderImageView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__myBackupsButton;
      CheckableLinearLayout myBackupsButton = ViewBindings.findChildViewById(rootView, id);
      if (myBackupsButton == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__my_backups_subtitleTextView;
      AppCompatTextView myBackupsSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (myBackupsSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__profilePhotoImage;
      CircularContactView profilePhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (profilePhotoImage == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__statusContactNameTextView;
      AppCompatTextView statusContactNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusContactNameTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__statusContainer;
      LinearLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__statusIntroTextView;
      AppCompatTextView statusIntroTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusIntroTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__statusPercentageTextView;
      AppCompatTextView statusPercentageTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusPercentageTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__statusProgressBar;
      ProgressBar statusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (statusProgressBar == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__statusViewSwitcher;
      ViewSwitcher statusViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (statusViewSwitcher == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__syncButton;
      SyncButton syncButton = ViewBindings.findChildViewById(rootView, id);
      if (syncButton == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backup_main__titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The toolbar is found through the unprefixed ID toolbar, while every other child here uses
      // an ID prefixed with the layout name.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded, so no null is passed to the constructor.
      return new ContactsBackupMainBinding((FrameLayout) rootView, autoBackupButton,
          autoBackupIndicatorImageView, autoBackupSubtitleTextView, bottomContainer,
          faderImageView, myBackupsButton, myBackupsSubtitleTextView, profilePhotoImage,
          statusContactNameTextView, statusContainer, statusIntroTextView,
          statusPercentageTextView, statusProgressBar, statusViewSwitcher, syncButton, titleTextView,
          toolbar);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, in keeping with the @NonNull return, so a caller never
    // gets a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
