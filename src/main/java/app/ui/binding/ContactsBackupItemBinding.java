/*
 * Gives typed access to one row of a backups list: a type image, a cloud indicator image, and text
 * views for count, date and description, under a LinearLayout root. inflate builds the row from
 * its layout and then calls bind, which looks up each child by its layout-prefixed ID and stops at
 * the first one that is absent. Since all five views are resolved once in bind, later updates read
 * these fields instead of searching the tree again.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

/**
 * A binding class for the following layout files:
 * <ul>
 * <li>res/layout/activity_contacts_backups_list__list_item.xml
 * </ul>
 */
public final class ContactsBackupItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a plain ImageView, unlike the AppCompat views beside it, so only ImageView methods
   * are reachable through this field without a cast.
   */
  @NonNull
  public final ImageView backupTypeImageView;

  @NonNull
  public final AppCompatImageView cloudIndicationImageView;

  @NonNull
  public final AppCompatTextView contactsCountTextView;

  @NonNull
  public final AppCompatTextView dateTextView;

  @NonNull
  public final AppCompatTextView descTextView;

  private ContactsBackupItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backupTypeImageView,
      @NonNull AppCompatImageView cloudIndicationImageView,
      @NonNull AppCompatTextView contactsCountTextView, @NonNull AppCompatTextView dateTextView,
      @NonNull AppCompatTextView descTextView) {
    this.rootView = rootView;
    this.backupTypeImageView = backupTypeImageView;
    this.cloudIndicationImageView = cloudIndicationImageView;
    this.contactsCountTextView = contactsCountTextView;
    this.dateTextView = dateTextView;
    this.descTextView = descTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsBackupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps the parent's layout params on the
    // row while this method decides attachment; when attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.activity_contacts_backups_list__list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsBackupItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order, and each one overwrites id before searching, so when several
    // views are absent the exception names the earliest one in this sequence.
    missingId: {
      id = R.id.activity_contacts_backups_list__list_item__backupTypeImageView;
      ImageView backupTypeImageView = ViewBindings.findChildViewById(rootView, id);
      if (backupTypeImageView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backups_list__list_item__cloudIndicationImageView;
      AppCompatImageView cloudIndicationImageView = ViewBindings.findChildViewById(rootView, id);
      if (cloudIndicationImageView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backups_list__list_item__contactsCountTextView;
      AppCompatTextView contactsCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (contactsCountTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backups_list__list_item__dateTextView;
      AppCompatTextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.activity_contacts_backups_list__list_item__descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      // Casting to LinearLayout ties this binding to a layout whose root is a LinearLayout; any
      // other root throws ClassCastException.
      return new ContactsBackupItemBinding((LinearLayout) rootView, backupTypeImageView,
          cloudIndicationImageView, contactsCountTextView, dateTextView, descTextView);
    }
    // Converts the ID left in id by the failed lookup into a readable resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
