/*
 * Loads a greeting card template and its text placeholders in the background, then lays a movable
 * photo, editable text fields and an optional watermark over the card inside a container, and on
 * Done renders that container to a JPEG and opens a share chooser. Two loaders do the work: the
 * card loader (textLoaderId) fills its own fields with the card bitmap, the filled-in texts, a
 * profile image and the watermark, and the photo loader (photoLoaderId) fetches a replacement
 * photo after the user picks a new source. The UI thread reads those loader fields only after the
 * loads finish, and viewSwitcher toggles between loading, error and content screens as loads
 * start, fail or succeed. The Done item is added to the menu only after the card result has been
 * bound, because sharing needs the card's pixel size.
 */
package com.dormezo.activities.birthday;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.collections.CollectionUtils;
import app.display.ViewAnimatorKt;
import app.permissions.groups.ContactsGroup;
import app.sync.manager.SocialNetworkManagers;
import app.monitor.NetworkStateLiveData;
import app.prefs.AppPreferences;
import app.util.AndroidExtensionsKt;
import app.util.BitmapUtils;
import app.util.KeyboardUtils;
import app.util.StatusBarUtils;
import app.util.StringUtils2;
import app.util.TempFiles;
import app.util.ViewExtensionsKt;

import com.lb.multi_touch_placeholder_view.MultiTouchContainer;
import com.lb.multi_touch_placeholder_view.MultiTouchImageView;
import com.dormezo.birthdays.general.enums.GreetingCardCategory;
import com.dormezo.birthdays.helpers.GreetingCardReader;
import com.dormezo.birthdays.helpers.StringHelper;
import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.birthdays.objects.GreetingCardObject;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.fb.FBManager;
import com.dormezo.sn_managers.fb.entities.FBCurrentUser;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader;
import com.dormezo.syncmecore.concurrency.LoaderCallbacks;
import com.dormezo.ui.AutoResizeEditText;
import com.dormezo.utils.ContextEx;
import com.dormezo.utils.ThirdPartyIntentsUtil;
import com.dormezo.utils.analytics.AnalyticsService;
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity;
import com.dormezo.utils.images.ContactImagesManager;
import com.dormezo.utils.images.ImageAccessHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import permissions.PermissionGroup;

import static android.Manifest.permission.READ_CONTACTS;

public class EditGreetingCardActivity extends TrackableBaseActionBarActivity {

  /**
   * Any result for this request code, even a cancel, makes onActivityResult report RESULT_OK and
   * finish the activity.
   */
  private static final int LOCAL_SHARE_REQ_CODE = 1;
  private static final int REQUEST_CODE_CHOOSE_PICTURE = 2;
  /**
   * These extra keys are written by putGreetingCardExtras and read back in
   * onCreateWithAllPermissionsGiven.
   */
  private static final java.lang.String EXTRA_GREETING_CARD = "EXTRA_GREETING_CARD";
  private static final java.lang.String EXTRA_BIRTHDAY_DATA = "EXTRA_BIRTHDAY_DATA";
  private static final java.lang.String EXTRA_GREETING_CARD_CATEGORY = "EXTRA_GREETING_CARD_CATEGORY";

  /**
   * Both ids are assigned once, when the class is initialised. Every instance in the process
   * therefore uses the same values, so LoaderManager can hand a recreated activity the loaders it
   * already has.
   */
  private static final int textLoaderId = BaseAsyncLoader.getNewUniqueLoaderId();
  private static final int photoLoaderId = BaseAsyncLoader.getNewUniqueLoaderId();

  /**
   * Placeholder rects and font sizes are given for a card 540 wide, but cards are fetched 720
   * wide. Every scale helper multiplies by 720/540, which is 4/3.
   */
  private static final int GREETING_CARDS_BASE_W = 540;
  private static final int GREETING_CARDS_TARGET_W = 720;

  private static float scaleFontSize(final float fontSize) {
    return scaleFloat(fontSize);
  }

  private static float scaleFloat(final float toScale) {
    // For example, a font size of 30 scales to 30 * 720 / 540 = 40.
    return toScale * GREETING_CARDS_TARGET_W / GREETING_CARDS_BASE_W;
  }

  private static int scaleInt(final int toScale) {
    // The multiplication happens before the integer division. For 100 this gives 72000 / 540 =
    // 133, because the fraction is truncated. Dividing first would multiply by 720 / 540 = 1 and
    // leave the value unscaled.
    return toScale * GREETING_CARDS_TARGET_W / GREETING_CARDS_BASE_W;
  }

  private static Rect scaleRect(@NonNull final Rect toScale) {
    // Each edge is scaled on its own. For example, Rect(0, 0, 270, 405) becomes Rect(0, 0, 360,
    // 540).
    return new Rect(scaleInt(toScale.left), scaleInt(toScale.top), scaleInt(toScale.right), scaleInt(toScale.bottom));
  }

  @NonNull
  private static Rect getScaledRect(@NonNull final Rect rect) {
    return scaleRect(rect);
  }

  /**
   * Shows exactly one of loaderContainer, errorContainer or the content view, switched with an
   * animation.
   */
  private ViewAnimator viewSwitcher;

  /**
   * contactKey, photoUri and photoUrl describe the photo source returned by the chooser.
   * PhotoLoader copies them when it is created, and they are saved across recreation.
   */
  private String contactKey;
  private MultiTouchContainer container;
  private MultiTouchImageView photoView;
  @Nullable
  private LoaderManager.LoaderCallbacks<Void> textLoaderCallbacks;
  /**
   * PhotoLoader reads photoUri, photoUrl and contactKey only when it is constructed. After these
   * fields change, the loader must be destroyed and then initialised again to pick up the new
   * values.
   */
  private final LoaderManager.LoaderCallbacks<Bitmap> photoLoaderCallbacks = new LoaderCallbacks<Bitmap>() {
    @NonNull
    @Override
    @SuppressLint("MissingPermission")
    public Loader<Bitmap> onCreateLoader(final int id, final Bundle args) {
      return new PhotoLoader(EditGreetingCardActivity.this, photoUri, photoUrl, contactKey);
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Bitmap> loader, final Bitmap bitmap) {
      // Stops if the activity is no longer valid, so no view of a finishing activity is touched.
      if (AndroidExtensionsKt.isActivityInvalid(EditGreetingCardActivity.this)) return;

      final LoaderManager loaderManager = LoaderManager.getInstance(EditGreetingCardActivity.this);

      // A null bitmap means every source failed. The error screen is shown, and its retry button
      // starts a fresh photo load.
      if (bitmap == null) {
        ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.errorContainer);
        findViewById(R.id.retryButton).setOnClickListener(v -> reloadPhoto(loaderManager, v));
        return;
      }

      ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.activity_edit_greeting_card__contentView);

      photoView.setMovingBitmap(bitmap);
      // If the card has already loaded, the new photo is also stored as the card loader's
      // profileImage and the photo loader is destroyed. A later bindViews then shows this photo,
      // and its check at the photo-loader id finds no loader to restart.
      final GreetingCardLoader textLoader = (GreetingCardLoader) (Loader<?>) loaderManager.getLoader(textLoaderId);
      if (textLoader != null && textLoader.hasResult) {
        textLoader.profileImage = bitmap;
        loaderManager.destroyLoader(photoLoaderId);
      }

      // The same reset that a double tap triggers: gestures are re-initialised, the photo is
      // centre-cropped to the view's current size, and the view is turned back to the
      // placeholder's rotation.
      photoView.setBackgroundColor(Color.WHITE);
      photoView.setEnableGestures(true);
      photoView.initGestures(getApplicationContext());
      photoView.initCenterCrop(photoView.getWidth(), photoView.getHeight());

      photoView.setRotationDegrees(0);

      photoView.setRotation(imagePlaceholderRotation);
    }

    // The destroy comes first because initLoader on an existing id reuses the old PhotoLoader.
    // Reusing it would keep the old photo fields.
    private void reloadPhoto(final LoaderManager loaderManager, final View view) {
      ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.loaderContainer);
      loaderManager.destroyLoader(photoLoaderId);
      loaderManager.initLoader(photoLoaderId, null, photoLoaderCallbacks);
    }
  };
  private Uri photoUri;
  private String photoUrl;
  @Nullable
  private ImageView watermarkView;
  /**
   * The rotation of the first image placeholder, set in bindViews. It is saved across recreation
   * and reapplied whenever the photo is reset.
   */
  private float imagePlaceholderRotation;
  private GreetingCardCategory category;
  /**
   * This item exists only after onCreateOptionsMenu has found a loaded card bitmap, and
   * shareGreetingCard is reachable only through it.
   */
  private MenuItem doneMenuItem;

  /**
   * width and height are the card bitmap's size, captured when the menu was built, so the shared
   * image has the card's pixel dimensions.
   */
  private void shareGreetingCard(final int width, final int height) {
    AnalyticsService.INSTANCE.trackBirthdaysSharedGreetingCard();
    doneMenuItem.setVisible(false);
    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // The watermark is created INVISIBLE in bindViews and is made visible here, just before the
    // container is drawn into the bitmap.
    if (watermarkView != null)
      watermarkView.setVisibility(View.VISIBLE);
    final Bitmap captureBitmap = container.finishDrawing(bitmap);
    ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.loaderContainer);
    final File outputFile = TempFiles.saveBitmapToExternal(App.INSTANCE, captureBitmap, TempFiles.ShareImage.GREETING_CARD_TO_SHARE.getFileName());
    // Any existing file at the returned path is deleted before a new stream writes the capture to
    // it.
    if (outputFile.exists()) {
      //noinspection ResultOfMethodCallIgnored
      outputFile.delete();
    }
    try {
      FileOutputStream fOut = new FileOutputStream(outputFile);
      // The image is written as JPEG at quality 100, then flushed and closed before the share
      // intent points at the file.
      captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
      fOut.flush();
      fOut.close();
      // The share title is filled in only for the BIRTHDAY category and is otherwise an empty
      // string. tryStartActivityForResult returns false when the share cannot be started, which
      // leads to the toast and finish below.
      boolean succeeded = ContextEx.tryStartActivityForResult(this, ThirdPartyIntentsUtil.prepareIntentToSharePhoto(this, outputFile.getAbsolutePath(),
          category == GreetingCardCategory.BIRTHDAY ? getString(R.string.greeting_card_shared_title) : "",
          getString(R.string.greeting_card_shared_body, "sync.me"),
          getString(R.string.greeting_card_send_chooser_title)), LOCAL_SHARE_REQ_CODE);
      if (!succeeded) {
        Toast.makeText(this, R.string.com_dormezo_app_not_available, Toast.LENGTH_SHORT).show();
        finish();
      }
    } catch (Exception e) {
      e.printStackTrace();
      finish();
    }
  }

  /**
   * When the focus stealer gains focus, the keyboard is shown on it and the soft input mode is set
   * to always hidden. The listener then removes itself, so this runs at most once.
   */
  private void onStealerFocusChange(final View stealerView, final View view, final boolean hasFocus) {
    if (!hasFocus) {
      return;
    }
    KeyboardUtils.showKeyboard(this, stealerView);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    stealerView.setOnFocusChangeListener(null);
  }

  /**
   * The stored flag makes onCreateWithAllPermissionsGiven hide the tip on later launches.
   */
  private static void onGotItClicked(final View tipView, final View v) {
    KeyboardUtils.hideView(tipView);
    AppPreferences.instance.setEditGreetingCardTipDismissed(true);
  }

  /**
   * Every touch on the container goes to photoView.onTouch, and its return value decides whether
   * the container consumes the event.
   */
  private boolean onPhotoTouch(final View v, final MotionEvent event) {
    return photoView.onTouch(event);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case LOCAL_SHARE_REQ_CODE:
        // The share result code is ignored: reaching here always ends the activity with RESULT_OK.
        setResult(RESULT_OK);
        finish();

        break;
      case REQUEST_CODE_CHOOSE_PICTURE:
        // On a cancelled pick, gestures are re-initialised so the current photo can still be
        // moved.
        if (resultCode != RESULT_OK) {
          photoView.initGestures(getApplicationContext());
          return;
        }
        // A successful pick replaces all three source fields, including any set to null by the
        // chooser. The destroy-then-init pair below then builds a PhotoLoader that reads them.
        photoUri = data.getData();
        photoUrl = BirthdayPhotoSourceChooserActivity.getPhotoUrl(data);
        contactKey = BirthdayPhotoSourceChooserActivity.getContactKey(data);
        ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.loaderContainer);
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.destroyLoader(photoLoaderId);
        loaderManager.initLoader(photoLoaderId, null, photoLoaderCallbacks);
        break;
    }
  }

  @Override
  @Nullable
  protected EnumSet<PermissionGroup> getRequiredPermissionsGroups() {
    // Declares the contacts permission group as required, so the base activity calls
    // onCreateWithAllPermissionsGiven only after it is granted.
    return ContactsGroup.INSTANCE.getPermissions();
  }

  @Override
  protected boolean isSystemAlertPermissionRequired() {
    return ContactsGroup.INSTANCE.requiresOverlay();
  }

  @UiThread
  @Override
  public boolean onCreateOptionsMenu(@NonNull final Menu menu) {
    // The menu is rebuilt from scratch each time. Done is added only once the card loader has a
    // result with a card bitmap, and bindViews calls invalidateOptionsMenu to reach that state.
    menu.clear();
    final LoaderManager loaderManager = LoaderManager.getInstance(this);
    final GreetingCardLoader loader = (GreetingCardLoader) (Loader<?>) loaderManager.getLoader(textLoaderId);
    if (loader == null || !loader.hasResult || loader.cardBitmap == null) return true;
    // The card's width and height are captured now and passed to shareGreetingCard when Done is
    // pressed.
    final Bitmap launcherBitmap = loader.cardBitmap;
    final int launcherWidth = launcherBitmap.getWidth();
    final int launcherHeight = launcherBitmap.getHeight();

    doneMenuItem = ViewExtensionsKt.setIconWithAttrTint(menu.add( R.string.done), this,
        R.drawable.ic_action_done, android.R.attr.textColorPrimary);
    doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    // Pressing Done shares the card using the captured card dimensions.
    KeyboardUtils.setMenuItemAction(doneMenuItem, () -> shareGreetingCard(launcherWidth, launcherHeight));

    return true;
  }

  @Override
  @RequiresPermission(READ_CONTACTS)
  @UiThread
  protected void onCreateWithAllPermissionsGiven(@Nullable final Bundle savedInstanceState) {
    // Runs only after the contacts permission is granted, which is why the loaders below may read
    // contacts.
    super.onCreateWithAllPermissionsGiven(savedInstanceState);
    setContentView(R.layout.activity_edit_greeting_card);
    StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false);

    final View stealerView = findViewById(R.id.focusStealer);
    stealerView.setOnFocusChangeListener((view, hasFocus) -> onStealerFocusChange(stealerView, view, hasFocus));

    final View overlayTipView = findViewById(R.id.activity_edit_greeting_card__overlayTipView);
    // The tip overlay is hidden once dismissed; otherwise its button is wired and its three tip
    // texts are rendered from HTML strings.
    if (AppPreferences.instance.getEditGreetingCardTipDismissed()) {
      KeyboardUtils.hideView(overlayTipView);
    } else {
      overlayTipView.findViewById(R.id.activity_edit_greeting_card__tipsOverlay__gotItButton).setOnClickListener(view -> onGotItClicked(overlayTipView, view));

      ((TextView) findViewById(R.id.activity_edit_greeting_card__tip1TextView)).setText(HtmlCompat.fromHtml(getString(R.string.activity_edit_greeting_card__overlay_tip_1), HtmlCompat.FROM_HTML_MODE_LEGACY));
      ((TextView) findViewById(R.id.activity_edit_greeting_card__tip2TextView)).setText(HtmlCompat.fromHtml(getString(R.string.activity_edit_greeting_card__overlay_tip), HtmlCompat.FROM_HTML_MODE_LEGACY));
      ((TextView) findViewById(R.id.activity_edit_greeting_card__tip3TextView)).setText(HtmlCompat.fromHtml(getString(R.string.activity_edit_greeting_card__overlay_tip_3), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    setSupportActionBar((Toolbar) findViewById(R.id.activity_edit_greeting_card__toolbar));
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayUseLogoEnabled(true);

    // Restores the fields written by onSaveInstanceState under the same keys. The saved texts and
    // photo transform are read later, in bindViews.
    if (savedInstanceState != null) {
      imagePlaceholderRotation = savedInstanceState.getFloat("SAVED_INSTANCE__IMAGE_PLACEHOLDER_ORIGINAL_ROTATION", 0);
      // Android 13 (SDK 33) and above use the typed getters; older versions use the untyped ones.
      photoUri = Build.VERSION.SDK_INT >= 33
        ? savedInstanceState.getParcelable("SAVED_INSTANCE__PHOTO_URI", Uri.class)
        : savedInstanceState.getParcelable("SAVED_INSTANCE__PHOTO_URI");
      photoUrl = savedInstanceState.getString("SAVED_INSTANCE__PHOTO_URL");
      contactKey = savedInstanceState.getString("SAVED_INSTANCE__CONTACT_KEY");
    }

    // The photo view is created in code and added to the container only in bindViews, once the
    // first image placeholder's size is known.
    photoView = new MultiTouchImageView(this);

    final Intent intent = getIntent();

    final BirthdayObject birthdayObject = Build.VERSION.SDK_INT >= 33
            ? intent.getParcelableExtra(EXTRA_BIRTHDAY_DATA, BirthdayObject.class)
            : intent.getParcelableExtra(EXTRA_BIRTHDAY_DATA);


    final GreetingCardObject greetingCardObject = Build.VERSION.SDK_INT >= 33
    ? intent.getParcelableExtra(EXTRA_GREETING_CARD, GreetingCardObject.class)
    :intent.getParcelableExtra(EXTRA_GREETING_CARD);

    category = Build.VERSION.SDK_INT >= 33
            ?  (GreetingCardCategory) intent.getSerializableExtra(EXTRA_GREETING_CARD_CATEGORY, GreetingCardCategory.class)
            : (GreetingCardCategory) intent.getSerializableExtra(EXTRA_GREETING_CARD_CATEGORY);

    // The reader supplies the card URL and the image, text and watermark placeholder data used by
    // the loader and by bindViews.
    final GreetingCardReader cardReader = new GreetingCardReader(greetingCardObject);
    final String greetingCardUrl = cardReader.getGreetingCardUrl();

    viewSwitcher = findViewById(R.id.viewSwitcher);
    // The loading screen stays up until the card loader reports a result.
    ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.loaderContainer);

    final List<GreetingCardReader.PlaceHolder> imagePlaceHolders = cardReader.getImagePlaceHolders();
    final GreetingCardReader.Watermark watermark = cardReader.getWatermark();
    final List<GreetingCardReader.TextPlaceHolder> textPlaceHolders = cardReader.getTextPlaceHolders();

    container = findViewById(R.id.container);

    container.setOnTouchListener(this::onPhotoTouch);

    final LoaderManager loaderManager = LoaderManager.getInstance(this);
    // These callbacks capture onCreate locals (birthdayObject, placeholders, watermark,
    // savedInstanceState), so each activity instance builds its own.
    textLoaderCallbacks = new LoaderCallbacks<Void>() {

      // Destroys before init so that a new GreetingCardLoader starts, instead of the failed one
      // being reused.
      private void reloadText(final LoaderManager loaderManager, final View v) {
        ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.loaderContainer);
        loaderManager.destroyLoader(textLoaderId);
        loaderManager.initLoader(textLoaderId, null, textLoaderCallbacks);
      }

      // Passes the card's target width (720) to the chooser, and the result arrives under
      // REQUEST_CODE_CHOOSE_PICTURE.
      private void openPhotoChooser(final BirthdayObject birthdayObject, final View v) {
        AnalyticsService.INSTANCE.trackBirthdaysEditingGreetingCardPhoto();
        final Intent intent = new Intent(EditGreetingCardActivity.this, BirthdayPhotoSourceChooserActivity.class);
        BirthdayPhotoSourceChooserActivity.putBirthdayExtras(intent, birthdayObject, GREETING_CARDS_TARGET_W);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PICTURE);
      }

      // A double tap puts the photo back to its centre-cropped, unrotated state and reapplies the
      // placeholder's rotation.
      private boolean onPhotoDoubleTap(final View view) {
        photoView.initGestures(getApplicationContext());
        photoView.initCenterCrop(photoView.getWidth(), photoView.getHeight());
        photoView.setRotationDegrees(0);
        photoView.setRotation(imagePlaceholderRotation);
        return true;
      }

      // Only a field gaining focus is tracked; losing focus is ignored.
      private void onTextFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus)
          AnalyticsService.INSTANCE.trackBirthdaysEditingGreetingCardText();
      }

      @NonNull
      @Override
      @SuppressLint("MissingPermission")
      public Loader<Void> onCreateLoader(final int i, final Bundle bundle) {
        // The loader gets the card URL, the birthday person and the text and watermark
        // placeholders read in onCreateWithAllPermissionsGiven.
        return new GreetingCardLoader(EditGreetingCardActivity.this, greetingCardUrl, birthdayObject, textPlaceHolders, watermark);
      }

      @SuppressLint("MissingPermission")
      @Override
      public void onLoadFinished(@NonNull final Loader<Void> loader, final Void aVoid) {
        if (AndroidExtensionsKt.isActivityInvalid(EditGreetingCardActivity.this)) return;

        final GreetingCardLoader greetingCardLoader = (GreetingCardLoader) loader;
        final Bitmap bitmap = greetingCardLoader.cardBitmap;
        // A missing card bitmap means the card could not be fetched, so the error screen is shown
        // and retry reloads the whole card.
        if (bitmap == null) {
          ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.errorContainer);
          findViewById(R.id.retryButton).setOnClickListener(v -> reloadText(loaderManager, v));
          return;
        }

        ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.activity_edit_greeting_card__contentView);
        final ImageView bg = findViewById(R.id.background);
        bg.setImageBitmap(bitmap);
        // Binding waits until the container is laid out, because bindViews sizes every overlay
        // from the container's width and height.
        KeyboardUtils.runWhenLaidOut(container, () -> bindViews(bitmap, imagePlaceHolders, greetingCardLoader, birthdayObject, savedInstanceState, loaderManager, textPlaceHolders, watermark));
      }

      @SuppressLint("MissingPermission")
      private void bindViews(final Bitmap bitmap, final List<GreetingCardReader.PlaceHolder> imagePlaceHolders,
                             final GreetingCardLoader greetingCardLoader, final BirthdayObject birthdayObject,
                             final Bundle savedInstanceState, final LoaderManager loaderManager,
                             final List<GreetingCardReader.TextPlaceHolder> textPlaceHolders,
                             final GreetingCardReader.Watermark watermark) {

        // Placeholder rects, once scaled to 720, are mapped to container pixels as x *
        // containerWidth / bitmapWidth and y * containerHeight / bitmapHeight. For a 720x1280 card
        // in a 360x640 container, scaled Rect(0, 0, 360, 540) becomes 180x270 at margin 0,0.
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        final int containerWidth = container.getWidth();
        final int containerHeight = container.getHeight();

        if (imagePlaceHolders != null) {
          // Only the first image placeholder is used.
          final GreetingCardReader.PlaceHolder placeHolder = imagePlaceHolders.get(0);

          // profileImage is either the birthday contact's photo or a photo picked later. Without
          // one, a person icon on a no-info background is shown and gestures are turned off.
          if (greetingCardLoader.profileImage != null) {
            photoView.setMovingBitmap(greetingCardLoader.profileImage);
            photoView.setBackgroundColor(Color.WHITE);
            photoView.setEnableGestures(true);
          } else {
            photoView.setMovingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_white_120dp));
            photoView.setBackgroundColor(AndroidExtensionsKt.resolveColor(EditGreetingCardActivity.this, R.color.no_info_no_contact_background));
            photoView.setEnableGestures(false);
          }

          final Rect rect = getScaledRect(placeHolder.rect);

          final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width() * containerWidth / bitmapWidth,
                                                                                     rect.height() * containerHeight / bitmapHeight);

          params.leftMargin = rect.left * containerWidth / bitmapWidth;
          params.topMargin = rect.top * containerHeight / bitmapHeight;

          // The placeholder's rotation is stored in imagePlaceholderRotation so that resets and
          // state saving can reuse it.
          photoView.setRotation(imagePlaceholderRotation = placeHolder.rotation);

          // Index 0 makes the photo the container's first child, so it is drawn beneath the text
          // fields and watermark added after it.
          container.addView(photoView, 0, params);
          photoView.setOnClickListener(v -> openPhotoChooser(birthdayObject, v));
          // setOnClickListener makes a View clickable, so clickable is switched off again
          // afterwards.
          photoView.setClickable(false);
          photoView.setOnDoubleTapListener(this::onPhotoDoubleTap);

          // Restores the photo's saved transform state after it has been added and sized.
          if (savedInstanceState != null) {
            final Parcelable parcelable = Build.VERSION.SDK_INT >= 33
                    ? savedInstanceState.getParcelable("SAVED_INSTANCE__MULTI_TOUCH_IMAGEVIEW", Parcelable.class)
                    : savedInstanceState.getParcelable("SAVED_INSTANCE__MULTI_TOUCH_IMAGEVIEW");
            photoView.onRestoreInstanceState(parcelable);
          }
        }

        // The photo loader is restarted only if it already exists, meaning a picked photo has not
        // yet been handed to the card loader. initLoader then reconnects the callbacks to that
        // loader.
        if (loaderManager.getLoader(photoLoaderId) != null)//Already Loading once
          loaderManager.initLoader(photoLoaderId, null, photoLoaderCallbacks);

        if (textPlaceHolders != null) {
          // i indexes placeholders, templates and saved texts together, since all three are in
          // placeholder order.
          int i = 0;
          final List<String> textTemplates = greetingCardLoader.texts;

          ArrayList<String> editTexts = null;
          if (savedInstanceState != null)
            editTexts = savedInstanceState.getStringArrayList("SAVED_INSTANCE__EDIT_TEXTS");

          for (GreetingCardReader.TextPlaceHolder placeHolder : textPlaceHolders) {
            final AutoResizeEditText editText = new AutoResizeEditText(EditGreetingCardActivity.this);
            editText.setOnFocusChangeListener((view, hasFocus) -> onTextFocusChange(view, hasFocus));

            final float textFontSize = scaleFontSize(placeHolder.fontSize);
            // Text size is the scaled font size times the display density times containerHeight /
            // bitmapHeight. For font size 30, density 2, container height 640 and bitmap height
            // 1280, this gives 2 * 640 * 40 / 1280 = 40 px.
            final float textSize = (getResources().getDisplayMetrics().density * containerHeight * textFontSize / bitmapHeight);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The minimum size is 8dp, capped at the starting size, so auto-resizing never begins
            // below its own minimum.
            editText.setMinTextSize(Math.min(textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics())));
            editText.setTextColor(placeHolder.textColor);
            KeyboardUtils.applyMaxLines(editText, placeHolder.maxLines);
            editText.setMaxLines(placeHolder.maxLines);
            editText.setFocusableInTouchMode(true);
            editText.setFocusable(true);
            editText.setMinLines(1);

            // Restored strings take priority over the freshly built templates. Both lists are
            // indexed by the placeholder's position. A list saved before the card was shown is
            // empty, and the templates are used.
            if (editTexts != null && !editTexts.isEmpty())
              editText.setText(editTexts.get(i));
            else
              editText.setText(textTemplates.get(i));

            // A transparent background removes the EditText's default underline, so only the text
            // appears on the card.
            editText.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.transparent, null));
            // Maps the placeholder alignment to gravity. Left and right alignment also centre the
            // text vertically.
            switch (placeHolder.textAlign) {
              case LEFT:
                editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
              case CENTER:
                editText.setGravity(Gravity.CENTER);
                break;
              case RIGHT:
                editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            }

            final Rect rect = getScaledRect(placeHolder.rect);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width() * containerWidth / bitmapWidth,
                                                                                       rect.height() * containerHeight / bitmapHeight);
            params.leftMargin = rect.left * containerWidth / bitmapWidth;
            params.topMargin = rect.top * containerHeight / bitmapHeight;
            editText.setLayoutParams(params);
            // Each field takes its placeholder's rotation, so text lies at the same angle as on
            // the card.
            editText.setRotation(placeHolder.rotation);

            container.addView(editText);
            i++;
          }
        }

        // The watermark uses the downloaded bitmap when there is one, or the bundled logo
        // otherwise. It stays INVISIBLE until shareGreetingCard shows it for the capture.
        if (watermark != null) {
          watermarkView = new ImageView(EditGreetingCardActivity.this);
          if (greetingCardLoader.watermarkBitmap != null) {
            watermarkView.setImageBitmap(greetingCardLoader.watermarkBitmap);
          } else {
            watermarkView.setImageResource(R.drawable.my_picture_logo720x1280);
          }
          watermarkView.setVisibility(View.INVISIBLE);

          final Rect rect = getScaledRect(watermark.rect);

          final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width() * containerWidth / bitmapWidth,
                                                                                     rect.height() * containerHeight / bitmapHeight);
          params.leftMargin = rect.left * containerWidth / bitmapWidth;
          params.topMargin = rect.top * containerHeight / bitmapHeight;

          container.addView(watermarkView, params);
        }

        // Rebuilds the menu so that onCreateOptionsMenu can now add Done.
        invalidateOptionsMenu();
      }
    };
    // After recreation, initLoader reconnects to the existing card loader instead of starting a
    // new one.
    loaderManager.initLoader(textLoaderId, null, textLoaderCallbacks);

    final NetworkStateLiveData networkStateLiveData = new NetworkStateLiveData(this);
    // The observer is tied to this activity's lifecycle, so reconnect handling stops when the
    // activity is destroyed.
    networkStateLiveData.observe(this, this::onInternetStateChanged);
  }

  /**
   * On reconnect, the card is reloaded if its load finished without a bitmap; a load still running
   * is left to finish, so two loads never write the same cached file. If it has a bitmap, only a
   * photo loader that finished without a result is retried. Losing the connection only shows a
   * toast.
   */
  private void onInternetStateChanged(final Boolean connected) {
    if (!connected) {
      Toast.makeText(EditGreetingCardActivity.this, R.string.no_internet_connection_toast, Toast.LENGTH_LONG).show();
      return;
    }

    final LoaderManager loaderManager = LoaderManager.getInstance(this);
    final GreetingCardLoader textLoader = (GreetingCardLoader) (Loader<?>) loaderManager.getLoader(textLoaderId);
    // A missing loader and a loader without a card bitmap both count as no card.
    final Bitmap bitmap = textLoader == null ? null : textLoader.cardBitmap;

    if (bitmap == null) {
      if (textLoader != null && !textLoader.hasResult) return;
      ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.loaderContainer);
      loaderManager.destroyLoader(textLoaderId);
      loaderManager.initLoader(textLoaderId, null, textLoaderCallbacks);
    } else {
      // The photo is retried only when a photo loader exists and its result is null.
      final PhotoLoader photoLoader = (PhotoLoader) (Loader<?>) loaderManager.getLoader(photoLoaderId);
      if (photoLoader != null && photoLoader.result == null) {
        ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.loaderContainer);
        loaderManager.destroyLoader(photoLoaderId);
        loaderManager.initLoader(photoLoaderId, null, photoLoaderCallbacks);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(@NonNull final Bundle outState) {
    super.onSaveInstanceState(outState);

    // The keys here must match those read in onCreateWithAllPermissionsGiven and bindViews.
    outState.putFloat("SAVED_INSTANCE__IMAGE_PLACEHOLDER_ORIGINAL_ROTATION", imagePlaceholderRotation);

    outState.putParcelable("SAVED_INSTANCE__PHOTO_URI", photoUri);
    outState.putString("SAVED_INSTANCE__PHOTO_URL", photoUrl);
    outState.putString("SAVED_INSTANCE__CONTACT_KEY", contactKey);

    // Text fields are collected in child order. bindViews adds them in placeholder order, and the
    // photo and watermark are skipped by the EditText check, so index i matches placeholder i on
    // restore.
    final int containerChildrenCount = container.getChildCount();
    final ArrayList<String> editTexts = new ArrayList<>();
    for (int i = 0; i < containerChildrenCount; i++) {
      final View container_child = container.getChildAt(i);
      if (container_child instanceof EditText)
        editTexts.add(((EditText) container_child).getText().toString());
    }
    outState.putStringArrayList("SAVED_INSTANCE__EDIT_TEXTS", editTexts);

    // The photo view's state is saved even when it has not yet been added to the container.
    outState.putParcelable("SAVED_INSTANCE__MULTI_TOUCH_IMAGEVIEW", photoView.onSaveInstanceState());
  }

  /**
   * The Parcelable cast selects the Parcelable overload of putExtra, matching the
   * getParcelableExtra used on the reading side. The category enum travels as a Serializable.
   */
  public static void putGreetingCardExtras(@NonNull final Intent intent, @NonNull final GreetingCardObject greetingCardObject, @NonNull final BirthdayObject birthdayObject, @NonNull final GreetingCardCategory category) {
    intent.putExtra(EXTRA_GREETING_CARD, greetingCardObject);
    intent.putExtra(EXTRA_BIRTHDAY_DATA, (Parcelable) birthdayObject);
    intent.putExtra(EXTRA_GREETING_CARD_CATEGORY, category);
  }

  /**
   * Tries the photo URL first, then the content Uri, then the contact's profile image. The first
   * non-null bitmap wins, and null is returned when all three fail or are absent. Sizes are
   * bounded by the screen width.
   */
  private static class PhotoLoader extends BaseAsyncLoader<Bitmap> {
    private final Uri photoUri;
    private final String photoUrl;
    private final String contactKey;

    @RequiresPermission(READ_CONTACTS)
    public PhotoLoader(final Context context, final Uri photoUri, final String photoUrl, final String contactKey) {
      super(context);
      this.photoUri = photoUri;
      this.photoUrl = photoUrl;
      this.contactKey = contactKey;
    }

    @RequiresPermission(value = READ_CONTACTS)
    @Override
    @WorkerThread
    public Bitmap loadInBackground() {
      final int maxImageSize = getContext().getResources().getDisplayMetrics().widthPixels;
      Bitmap profileImage = null;
      if (photoUrl != null) {
        profileImage = ImageAccessHelper.INSTANCE.getBitmap(photoUrl, maxImageSize, maxImageSize, true, true, true, true);
      }
      if (photoUri != null && profileImage == null) {
        profileImage = ImageAccessHelper.INSTANCE.getBitmapFromUri(getContext(), photoUri, maxImageSize, maxImageSize, true, true, true, BitmapUtils.ScaleMode.FIT);
      }
      if (contactKey != null && profileImage == null) {
        profileImage = ContactImagesManager.INSTANCE.getProfileImage(contactKey, null, true, true, false, true, maxImageSize, maxImageSize, true, true);
      }
      return profileImage;
    }
  }

  /**
   * Produces no direct result. Instead it fills texts, profileImage, cardBitmap and
   * watermarkBitmap, which the activity reads once hasResult is set.
   */
  private static class GreetingCardLoader extends BaseAsyncLoader<Void> {

    @NonNull
    private final String greetingCardUrl;

    @NonNull
    private final BirthdayObject birthday;

    @Nullable
    private final List<GreetingCardReader.TextPlaceHolder> textPlaceHolders;

    /**
     * One filled-in string per text placeholder, in placeholder order, empty when there are no
     * text placeholders.
     */
    @NonNull
    private final List<String> texts;

    /**
     * Not final, because the photo loader's callback replaces it with a photo the user picks.
     */
    @Nullable
    private Bitmap profileImage;

    @Nullable
    private final String watermarkUrl;

    @Nullable
    private Bitmap cardBitmap;
    @Nullable
    private Bitmap watermarkBitmap;

    @RequiresPermission(value = READ_CONTACTS)
    public GreetingCardLoader(@NonNull final Context context, @NonNull final String greetingCardUrl, @NonNull final BirthdayObject birthday, @Nullable final List<GreetingCardReader.TextPlaceHolder> textPlaceHolders, @Nullable GreetingCardReader.Watermark watermark) {
      super(context);

      this.greetingCardUrl = greetingCardUrl;
      this.birthday = birthday;
      this.textPlaceHolders = textPlaceHolders;
      // The capacity is the placeholder count, taken null-safely, since textPlaceHolders may be
      // null.
      texts = new ArrayList<>(CollectionUtils.sizeSafe(textPlaceHolders));
      this.watermarkUrl = watermark != null ? watermark.url : null;
    }

    @Nullable
    @Override
    @WorkerThread
    @RequiresPermission(value = READ_CONTACTS)
    public Void loadInBackground() {
      if (textPlaceHolders != null) {
        // The current user comes from the FACEBOOK manager's cache and may be null. In that case
        // the self names stay null and their tags fall back to the fallback text.
        final FBCurrentUser currentUser = (FBCurrentUser) ((FBManager) SocialNetworkManagers.instance.getManager(SocialNetworkType.FACEBOOK)).getCache().getCurrentUser();

        String targetUserFirstName = null;
        String selfUserFirstName = null;
        String targetUserName = null;
        String selfName = null;

        if (currentUser != null) {
          selfUserFirstName = currentUser.getFirstName();
          // The full names are first and last name joined with a space.
          selfName = StringHelper.join(' ', selfUserFirstName, currentUser.getLastName());
        }

        targetUserFirstName = birthday.getFirstName();
        targetUserName = StringHelper.join(' ', targetUserFirstName, birthday.getLastName());

        // Each "[key][fallback]" tag is replaced by the matching name, or by the fallback when that name is empty
        for (final GreetingCardReader.TextPlaceHolder placeHolder : textPlaceHolders) {
          // For example, "Happy [targetUserFirstName][friend]!" becomes "Happy Ann!" when the
          // first name is Ann, and "Happy friend!" when it is empty. Any unknown key is replaced
          // by a single space.
          final String template = placeHolder.title;
          final StringBuilder text = new StringBuilder();
          final int len = template.length();
          String key, value;
          for (int i = 0; i < len; i++) {
            final char c = template.charAt(i);
            if (c != '[')
              text.append(c);
            else {
              // The key runs from after the '[' to the next ']', and i moves onto that ']'.
              int tagEnd = template.indexOf(']', i);
              key = template.substring(i + 1, tagEnd);
              i = tagEnd;

              // i skips to just after the next '[', the fallback runs to the following ']', and i
              // ends on that ']', so the loop's i++ resumes after the whole tag.
              tagEnd = template.indexOf('[', i + 1);
              i = tagEnd + 1;
              tagEnd = template.indexOf(']', i);
              value = template.substring(i, tagEnd);
              i = tagEnd;
              switch (key) {
                case "self":
                  if (!StringUtils2.isEmpty(selfName))
                    value = selfName;
                  text.append(value);
                  break;
                case "selfUserFirstName":
                  if (!StringUtils2.isEmpty(selfUserFirstName))
                    value = selfUserFirstName;
                  text.append(value);
                  break;
                case "targetUserName":
                  if (!StringUtils2.isEmpty(targetUserName))
                    value = targetUserName;
                  text.append(value);
                  break;
                case "targetUserFirstName":
                  if (!StringUtils2.isEmpty(targetUserFirstName))
                    value = targetUserFirstName;
                  text.append(value);
                  break;
                default:
                  text.append(" ");
                  break;
              }
            }
          }
          texts.add(text.toString());
        }
      }

      final int maxImageSize = getContext().getResources().getDisplayMetrics().widthPixels;
      // The birthday contact's profile image is looked up by contact key and photo URL, bounded by
      // the screen width. It becomes the initial photo in bindViews.
      profileImage = ContactImagesManager.INSTANCE.getProfileImage(birthday.getContactKey(), birthday.getBigPhotoUrl(), true, true, true, true, maxImageSize, maxImageSize, true, true);

      final ImageAccessHelper imageAccessHelper = ImageAccessHelper.INSTANCE;
      // The card and watermark are both fetched with a 720 bound, the width that the placeholder
      // scaling targets.
      cardBitmap = imageAccessHelper.getBitmap(greetingCardUrl, GREETING_CARDS_TARGET_W, GREETING_CARDS_TARGET_W, true, true, true, false);
      watermarkBitmap = imageAccessHelper.getBitmap(watermarkUrl, GREETING_CARDS_TARGET_W, GREETING_CARDS_TARGET_W, true, true, true, false);

      return null;
    }
  }
}
