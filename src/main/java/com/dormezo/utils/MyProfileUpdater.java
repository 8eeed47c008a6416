/*
 * Writes a contact card entity into the device's Contacts profile as a batch of ContactsContract
 * operations. update() looks up the profile raw contact owned by the app's account name. When none
 * is found, insertMyProfile creates the raw contact, a settings row and a custom data row, then
 * appends data inserts that back-reference the first operation's result. Otherwise updateMyProfile
 * builds, for each field present, a delete of that MIME type's existing rows plus fresh inserts
 * carrying the known raw contact id, and it runs all deletes before all inserts in a single batch.
 * Batch failures are caught and logged, not thrown, so callers get no signal of failure.
 */
package com.dormezo.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;

import app.collections.CollectionUtils;
import app.util.DeviceUtils;
import app.util.NetworkUtils;
import app.util.StringUtils2;

import com.dormezo.entities.MeCardEntity;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmeapp.R;
import com.dormezo.utils.images.ImageAccessHelper;
import com.dormezo.utils.types.AddressTypeUtils;
import com.dormezo.utils.types.EmailTypeUtils;
import com.dormezo.utils.types.PhoneTypeUtils;
import com.dormezo.utils.types.WebsiteTypeUtils;

import model.Address2;
import model.LabeledValue;

import com.dormezo.syncmecore.log.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MyProfileUpdater {

  /**
   * Taken from the application singleton when the instance is constructed, so App.INSTANCE must
   * already be set up before this class is created.
   */
  private final ContentResolver mContentResolver = App.INSTANCE.getContentResolver();

  /**
   * Queries the profile raw contacts for rows whose account name is the app's account and returns
   * the _ID of the first one. It returns 0 when the cursor is null or has no rows, and update()
   * treats 0 as meaning there is no profile yet.
   */
  private long getRawContactIdForProfile() {
    long result = 0;
    Cursor c =
        this.mContentResolver.query(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI,
            new String[] {ContactsContract.RawContacts._ID},
            ContactsContract.RawContacts.ACCOUNT_NAME + "=?",
            new String[] {"Sync.ME"}, null);
    try {
      if (c != null && c.moveToFirst()) {
        result =
            c.getLong(c.getColumnIndex(ContactsContract.RawContacts._ID));
      }
    } finally {
      // The cursor is closed in finally, so it is released even if reading the column throws.
      if (c != null) {
        c.close();
      }
    }
    return result;
  }

  /**
   * Appends one StructuredPostal insert per address, with the postal type number mapped from the
   * label by AddressTypeUtils. The raw contact id is a back-reference to the result of operation
   * index 0, so these operations are only valid in a batch whose first operation inserts the raw
   * contact, as insertMyProfile arranges.
   */
  private void insertAddresses(ArrayList<LabeledValue<Address2>> addresses,
      ArrayList<ContentProviderOperation> operations) {
    for (LabeledValue<Address2> addressWithLabel : addresses) {
      AddressTypeUtils.AddressType addressType = AddressTypeUtils.getType(addressWithLabel.getLabel());

      operations.add(ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
          .withValue(ContactsContract.Data.MIMETYPE,
              ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
              addressWithLabel.getValue().getCountry())
          .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY,
              addressWithLabel.getValue().getCity())
          .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION,
              addressWithLabel.getValue().getRegion())
          .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
              addressWithLabel.getValue().getStreet())
          .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
              addressType.addressTypeNum).build());
    }
  }

  /**
   * Appends one Email insert per labeled address, with the type number mapped from the label and
   * the raw contact id back-referenced from batch index 0.
   */
  private void insertEmails(ArrayList<LabeledValue<String>> emails,
      ArrayList<ContentProviderOperation> operations) {
    for (LabeledValue<String> emailWithLabel : emails) {
      EmailTypeUtils.EmailType emailType = EmailTypeUtils.getType(emailWithLabel.getLabel());

      operations.add(ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
          .withValue(ContactsContract.Data.MIMETYPE,
              ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
              emailType.emailTypeNum)
          .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailWithLabel.getValue()).build());
    }
  }

  /**
   * Adds a single StructuredName row carrying the given and family name, linked to the raw contact
   * inserted at batch index 0.
   */
  private void insertFirstAndLastName(String firstName, String lastName,
      ArrayList<ContentProviderOperation> operations) {
    new StringBuilder().append("inserting first name ").append(firstName)
        .append(" and last name ").append(lastName);
    ContentProviderOperation.Builder nameOp =
        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
    nameOp
        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
        .withValue(ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
    operations.add(nameOp.build());
  }

  /**
   * Builds one Organization row flagged as primary. Title and company are set only when they are
   * non-null, so when both are null the row is still added, carrying just the MIME type, the
   * primary flag and the back-referenced raw contact id.
   */
  private void insertJobTitleAndCompany(String jobTitle, String company,
      ArrayList<ContentProviderOperation> operations) {
    ContentProviderOperation.Builder orgOp =
        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(
            ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0).withValue(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE).withValue(
            ContactsContract.CommonDataKinds.Organization.IS_PRIMARY, 1);
    if (jobTitle != null) {
      orgOp.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle);
    }
    if (company != null) {
      orgOp.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
    }
    operations.add(orgOp.build());
  }

  /**
   * Appends one Phone insert per labeled number, with the phone type number mapped from the label
   * by PhoneTypeUtils and the raw contact id back-referenced from index 0.
   */
  private void insertPhones(ArrayList<LabeledValue<String>> phones,
      ArrayList<ContentProviderOperation> operations) {
    for (LabeledValue<String> phoneWithLabel : phones) {
      PhoneTypeUtils.PhoneType type = PhoneTypeUtils.getType(phoneWithLabel.getLabel());

      operations.add(ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
          .withValue(ContactsContract.Data.MIMETYPE,
              ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneWithLabel.getValue())
          .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type.phoneTypeNum).build());
    }
  }

  /**
   * Loads the image from the given source, scaled against the device screen size, shrinks it if it
   * is large, encodes it as PNG and appends a Photo insert flagged super-primary. If no bitmap is
   * returned, photoData stays null and the insert is still added with a null PHOTO value. Any
   * exception thrown before the add is logged, and then no photo operation is queued.
   */
  private void insertPhoto(final String imageSrouce,
      final ArrayList<ContentProviderOperation> operations) {
    try {
      byte[] photoData = null;
      final Point deviceScreenSize = DeviceUtils.getScreenSize(App.INSTANCE);
      final int width = deviceScreenSize.x;
      final int height = deviceScreenSize.y;

      Bitmap bitmap = ImageAccessHelper.INSTANCE
          .getBitmap(imageSrouce, width, height, true, true, true, true);

      if (bitmap != null) {
        // Large images are reduced to a 720x720 thumbnail
        if (bitmap.getWidth() > 720 || bitmap.getHeight() > 1080) {
          // For example, a 1000x800 bitmap (width over 720) is centre-cropped and scaled to
          // 720x720, while a 700x1000 bitmap passes through unchanged because its width is at most
          // 720 and its height at most 1080.
          bitmap = ThumbnailUtils.extractThumbnail(bitmap, 720, 720);
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        photoData = os.toByteArray();
        NetworkUtils.closeQuietly(os);
        // Recycling frees the bitmap's pixel memory, so it happens only after the encoded bytes
        // have been copied into photoData.
        bitmap.recycle();
      }

      operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
          .withValue(ContactsContract.Data.MIMETYPE,
              ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE).withValue(
              ContactsContract.CommonDataKinds.Photo.PHOTO, photoData).withValue(
              ContactsContract.Data.IS_SUPER_PRIMARY, 1).build());

    } catch (Exception e) {
      ErrorLogger.logThrowable(e);
    }
  }

  /**
   * Appends one Website insert per labeled URL, with the type number read from WebsiteTypeUtils
   * for the label and the raw contact id back-referenced from index 0.
   */
  private void insertWebsites(ArrayList<LabeledValue<String>> websites,
      ArrayList<ContentProviderOperation> operations) {
    for (LabeledValue<String> websiteWithLabel : websites) {
      operations.add(ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0)
          .withValue(ContactsContract.Data.MIMETYPE,
              ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.Website.URL, websiteWithLabel.getValue())
          .withValue(ContactsContract.CommonDataKinds.Website.TYPE,
              WebsiteTypeUtils.getType(websiteWithLabel.getLabel()).getWebsiteTypeNum())
          .build());
    }
  }

  /**
   * Queues one delete that removes every StructuredPostal row of this raw contact, then one insert
   * per address that names the raw contact id directly instead of using a back-reference. The
   * delete's selection would also match the new rows, so updateMyProfile must apply deleteOps
   * before insertOps.
   */
  private void updateAddresses(ArrayList<LabeledValue<Address2>> addresses,
      ArrayList<ContentProviderOperation> deleteOps, ArrayList<ContentProviderOperation> insertOps,
      long rawContactId) {
    // With the args below, raw contact 42 gives the args "42" and the postal item type, so only
    // that contact's address rows are deleted and its phones and emails stay.
    final String selection =
        ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID
            + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
    final String[] args =
        {Long.toString(rawContactId),
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};

    // Deletes go through the profile contact's data directory (Profile.CONTENT_URI plus the data
    // sub-path), while inserts go to the general Data URI with an explicit raw contact id.
    deleteOps.add(ContentProviderOperation
        .newDelete(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
            ContactsContract.Contacts.Data.CONTENT_DIRECTORY))
        .withSelection(selection, args).build());

    for (LabeledValue<Address2> addressWithLabel : addresses) {
      AddressTypeUtils.AddressType addressType = AddressTypeUtils.getType(addressWithLabel.getLabel());

      insertOps.add(ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValue(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactId)
          .withValue(ContactsContract.Data.MIMETYPE,
              ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
              addressWithLabel.getValue().getCountry())
          .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY,
              addressWithLabel.getValue().getCity())
          .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION,
              addressWithLabel.getValue().getRegion())
          .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
              addressWithLabel.getValue().getStreet())
          .withValue(
              ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
              addressType.addressTypeNum).build());
    }
  }

  /**
   * Replaces every Email row of the raw contact: one queued delete matched on raw contact id and
   * the email MIME type, then one insert per labeled address.
   */
  private void updateEmails(ArrayList<LabeledValue<String>> emails,
      ArrayList<ContentProviderOperation> deleteOps, ArrayList<ContentProviderOperation> insertOps,
      long rawContactId) {
    final String selection =
        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE
            + "=?";
    final String[] args =
        {Long.toString(rawContactId),
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};

    deleteOps.add(ContentProviderOperation
        .newDelete(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
            ContactsContract.Contacts.Data.CONTENT_DIRECTORY))
        .withSelection(selection, args).build());

    for (LabeledValue<String> labeledEmail : emails) {
      EmailTypeUtils.EmailType emailType = EmailTypeUtils.getType(labeledEmail.getLabel());

      insertOps.add(ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValue(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactId)
          .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType.emailTypeNum)
          .withValue(ContactsContract.CommonDataKinds.Email.DATA, labeledEmail.getValue()).build());
    }
  }

  /**
   * Replaces the StructuredName rows of the raw contact with a single row holding the given first
   * and last name.
   */
  private void updateFirstAndLastName(String firstName, String lastName,
      ArrayList<ContentProviderOperation> deleteOps, ArrayList<ContentProviderOperation> insertOps,
      long rawContactId) {
    final String selection =
        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID
            + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
    final String[] args =
        {Long.toString(rawContactId),
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};

    deleteOps.add(ContentProviderOperation
        .newDelete(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
            ContactsContract.Contacts.Data.CONTENT_DIRECTORY))
        .withSelection(selection, args).build());

    insertOps.add(ContentProviderOperation
        .newInsert(ContactsContract.Data.CONTENT_URI)
        .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId)
        .withValue(ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName).withValue(
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName).build());
  }

  /**
   * Unlike insertJobTitleAndCompany, this writes title and company even when they are null, and
   * updateMyProfile calls it every time, so each update replaces the Organization rows with one
   * primary row.
   */
  private void updateJobTitleAndCompany(String jobTitle, String company,
      ArrayList<ContentProviderOperation> deleteOps, ArrayList<ContentProviderOperation> insertOps,
      long rawContactId) {
    final String selection =
        ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE
            + "=?";
    final String[] args =
        {Long.toString(rawContactId),
            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

    deleteOps.add(ContentProviderOperation
        .newDelete(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
            ContactsContract.Contacts.Data.CONTENT_DIRECTORY))
        .withSelection(selection, args).build());

    insertOps.add(ContentProviderOperation
        .newInsert(ContactsContract.Data.CONTENT_URI)
        .withValue(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactId)
        .withValue(ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE).withValue(
            ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle).withValue(
            ContactsContract.CommonDataKinds.Organization.IS_PRIMARY, 1).withValue(
            ContactsContract.CommonDataKinds.Organization.COMPANY, company).build());
  }

  /**
   * Replaces every Phone row of the raw contact: one queued delete, then one insert per labeled
   * number with its mapped type.
   */
  private void updatePhones(ArrayList<LabeledValue<String>> phones,
      ArrayList<ContentProviderOperation> deleteOps, ArrayList<ContentProviderOperation> insertOps,
      long rawContactId) {
    final String selection =
        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE
            + "=?";
    final String[] args =
        {Long.toString(rawContactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

    deleteOps.add(ContentProviderOperation
        .newDelete(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
            ContactsContract.Contacts.Data.CONTENT_DIRECTORY))
        .withSelection(selection, args).build());

    for (LabeledValue<String> phoneWithLabel : phones) {
      PhoneTypeUtils.PhoneType type = PhoneTypeUtils.getType(phoneWithLabel.getLabel());

      insertOps.add(ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId)
          .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneWithLabel.getValue()).withValue(
              ContactsContract.CommonDataKinds.Phone.TYPE, type.phoneTypeNum).build());
    }
  }

  /**
   * Loads and encodes the image the same way as insertPhoto, and only then queues the delete and
   * the insert. An exception while loading therefore leaves the current photo rows untouched,
   * while a null bitmap still replaces them with a row whose PHOTO value is null.
   */
  private void updatePhoto(final String imageSrouce,
      final ArrayList<ContentProviderOperation> deleteOps,
      final ArrayList<ContentProviderOperation> insertOps, long rawContactId) {
    try {
      byte[] photoData = null;
      final Point deviceScreenSize = DeviceUtils.getScreenSize(App.INSTANCE);
      final int width = deviceScreenSize.x;
      final int height = deviceScreenSize.y;

      Bitmap bitmap = ImageAccessHelper.INSTANCE
          .getBitmap(imageSrouce, width, height, true, true, true, true);

      if (bitmap != null) {
        // Large images are reduced to a 720x720 thumbnail
        if (bitmap.getWidth() > 720 || bitmap.getHeight() > 1080) {
          bitmap = ThumbnailUtils.extractThumbnail(bitmap, 720, 720);
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        photoData = os.toByteArray();
        NetworkUtils.closeQuietly(os);
        bitmap.recycle();
      }

      final String selection =
          ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID
              + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
      final String[] args =
          {Long.toString(rawContactId),
              ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};

      deleteOps.add(ContentProviderOperation
          .newDelete(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
              ContactsContract.Contacts.Data.CONTENT_DIRECTORY))
          .withSelection(selection, args).build());

      insertOps.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
          .withValue(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawContactId)
          .withValue(ContactsContract.Data.MIMETYPE,
              ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE).withValue(
              ContactsContract.CommonDataKinds.Photo.PHOTO, photoData).withValue(
              ContactsContract.Data.IS_SUPER_PRIMARY, 1).build());
    } catch (Exception e) {
      ErrorLogger.logThrowable(e);
    }
  }

  /**
   * Replaces every Website row of the raw contact: one queued delete, then one insert per labeled
   * URL with its type number from WebsiteTypeUtils.
   */
  private void updateWebsites(ArrayList<LabeledValue<String>> websites,
      ArrayList<ContentProviderOperation> deleteOps, ArrayList<ContentProviderOperation> insertOps,
      long rawContactId) {
    final String selection =
        ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE
            + "=?";
    final String[] args =
        {Long.toString(rawContactId),
            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};

    deleteOps.add(ContentProviderOperation
        .newDelete(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
            ContactsContract.Contacts.Data.CONTENT_DIRECTORY))
        .withSelection(selection, args).build());

    for (LabeledValue<String> labeledWebsite : websites) {
      insertOps.add(ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValue(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, rawContactId)
          .withValue(ContactsContract.Data.MIMETYPE,
              ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.Website.URL, labeledWebsite.getValue()).withValue(
              ContactsContract.CommonDataKinds.Website.TYPE,
              WebsiteTypeUtils.getType(labeledWebsite.getLabel()).getWebsiteTypeNum()).build());
    }
  }

  /**
   * Creates a new profile raw contact under the app's account name and type. Every data insert
   * that follows back-references operation index 0, so the raw contact insert must stay first in
   * the list.
   */
  public void insertMyProfile(final MeCardEntity meCardEntity) {
    final ArrayList<ContentProviderOperation> operations =
        new ArrayList<>();
    operations.add(ContentProviderOperation
        .newInsert(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI)

        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Sync.ME")
        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.dormezo.contacts")
        .build());

    // Adds a Settings row for the same account name and type with UNGROUPED_VISIBLE set to 1,
    // which makes the account's contacts that belong to no group visible.
    operations.add(ContentProviderOperation
        .newInsert(ContactsContract.Settings.CONTENT_URI)

        .withValue(ContactsContract.Settings.ACCOUNT_NAME, "Sync.ME")
        .withValue(ContactsContract.Settings.ACCOUNT_TYPE, "com.dormezo.contacts").withValue(
        ContactsContract.Settings.UNGROUPED_VISIBLE, 1).build());

    // profile
    operations.add(ContentProviderOperation
        .newInsert(ContactsContract.Data.CONTENT_URI)

        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0).withValue(
            ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/com.dormezo.profile")
        .withValue(ContactsContract.Data.DATA2,
            App.INSTANCE.getResources().getString(R.string.ab_custom_action_title,
                App.INSTANCE.getResources().getString(R.string.app_name)))
        .withValue(ContactsContract.Data.DATA3, App.INSTANCE.getResources().getString(R.string.ab_custom_action_desc))
        .build());

    // The name is written only when neither part is empty by StringUtils2.isEmpty; a first name
    // given without a last name is dropped.
    if (!StringUtils2.isEmpty(
        meCardEntity.getFirstName()) && !StringUtils2.isEmpty(
        meCardEntity.getLastName())) {
      insertFirstAndLastName(meCardEntity.getFirstName(), meCardEntity.getLastName(), operations);
    }
    // Each list field is added only when CollectionUtils reports it as non-empty, so a missing
    // list adds no rows.
    if (!CollectionUtils.isEmptyCollection(
        meCardEntity.getPhones())) {
      insertPhones(meCardEntity.getPhones(), operations);
    }

    if (!CollectionUtils.isEmptyCollection(
        meCardEntity.getWebsites())) {
      insertWebsites(meCardEntity.getWebsites(), operations);
    }
    if (!CollectionUtils.isEmptyCollection(
        meCardEntity.getAddresses())) {
      insertAddresses(meCardEntity.getAddresses(), operations);
    }
    if (!CollectionUtils.isEmptyCollection(
        meCardEntity.getEmails())) {
      insertEmails(meCardEntity.getEmails(), operations);
    }

    // The photo is added only when the entity has a non-null image URI.
    if (meCardEntity.getImageUri() != null) {
      insertPhoto(meCardEntity.getImageUri(), operations);
    }

    // The birthday is read but not written to the profile
    meCardEntity.getBirthday();

    // Called unconditionally, so a new profile always gets an Organization row, even when title
    // and company are both null.
    insertJobTitleAndCompany(meCardEntity.getJobTitle(), meCardEntity.getCompany(),
        operations);

    // applyBatch runs the whole list in order. Any exception is caught and logged here, so the
    // caller cannot tell whether the profile was written.
    try {
      mContentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
    } catch (Exception e) {
      ErrorLogger.logThrowable(e);
    }
  }

  /**
   * A result of 0 means no profile raw contact exists for the app's account, so the full insert
   * path runs; any other id is updated in place.
   */
  public void update(MeCardEntity meCardEntity) {
    long rawContactId = getRawContactIdForProfile();
    if (rawContactId == 0) {
      insertMyProfile(meCardEntity);
    } else {
      updateMyProfile(meCardEntity, rawContactId);
    }
  }

  /**
   * Fields missing from the entity (an empty name part, empty lists, a null image URI) get neither
   * a delete nor an insert, so their existing profile rows stay. Each field that is present is
   * fully replaced.
   */
  public void updateMyProfile(MeCardEntity meCardEntity, long rawContactId) {
    final ArrayList<ContentProviderOperation> operations =
        new ArrayList<>();
    ArrayList<ContentProviderOperation> insertOps =
        new ArrayList<>();
    ArrayList<ContentProviderOperation> deleteOps =
        new ArrayList<>();

    if (!StringUtils2.isEmpty(meCardEntity.getFirstName()) && !StringUtils2.isEmpty(
        meCardEntity.getLastName())) {
      updateFirstAndLastName(meCardEntity.getFirstName(), meCardEntity.getLastName(), deleteOps, insertOps, rawContactId);
    }
    if (!CollectionUtils.isEmptyCollection(meCardEntity.getPhones())) {
      updatePhones(meCardEntity.getPhones(), deleteOps, insertOps, rawContactId);
    }

    if (!CollectionUtils.isEmptyCollection(meCardEntity.getWebsites())) {
      updateWebsites(meCardEntity.getWebsites(), deleteOps, insertOps, rawContactId);
    }
    if (!CollectionUtils.isEmptyCollection(meCardEntity.getAddresses())) {
      updateAddresses(meCardEntity.getAddresses(), deleteOps, insertOps, rawContactId);
    }
    if (!CollectionUtils.isEmptyCollection(meCardEntity.getEmails())) {
      updateEmails(meCardEntity.getEmails(), deleteOps, insertOps, rawContactId);
    }

    if (meCardEntity.getImageUri() != null) {
      updatePhoto(meCardEntity.getImageUri(), deleteOps, insertOps, rawContactId);
    }

    // The birthday is read but not written to the profile
    meCardEntity.getBirthday();

    updateJobTitleAndCompany(meCardEntity.getJobTitle(), meCardEntity.getCompany(),
        deleteOps, insertOps, rawContactId);

    // Deletes run before inserts, all in one batch, so a failure leaves the existing rows as they
    // were, and the error is only logged.
    operations.addAll(deleteOps);
    // Inside insertOps, rows keep the order the update calls above were made: name, phones,
    // websites, addresses, emails, photo, organization.
    operations.addAll(insertOps);
    try {
      mContentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
    } catch (Exception e) {
      ErrorLogger.logThrowable(e);
    }
  }

}
