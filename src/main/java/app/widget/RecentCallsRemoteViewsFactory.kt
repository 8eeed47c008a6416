/*
 * Supplies rows for a home-screen widget that lists recent calls. onDataSetChanged runs on a
 * worker thread. It loads caller ID entries, sorts them newest first and folds runs of consecutive
 * calls with the same formatted number into CallerIdGroup entries, which it stores in groups.
 * getCount and getViewAt read that list, show at most 20 rows, and add a twenty-first "view more"
 * row when the limit is reached. When a photo is not ready, getViewAt starts a ThumbnailLoadTask
 * on the executor. A non-null result asks AppWidgetManager to refresh the list, which runs
 * onDataSetChanged and getViewAt again.
 */
package app.widget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import app.collections.collectionSize
import app.contacts.ContactCache
import app.contacts.util.PhoneNumbers
import app.util.BitmapUtils
import app.util.DeviceUtils
import app.util.resolveColor
import com.dormezo.activities.main_activity.fragment_history.HistoryFragmentViewModel
import com.dormezo.activities.main_activity.fragment_history.HistoryFragmentViewModel.ContactIdEntityWrapper
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.CallerIdEntity
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.utils.date_generator.DateNameGenerator
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class RecentCallsRemoteViewsFactory(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Stays null until the first onDataSetChanged. getViewAt and getItemId dereference it with !!,
     * so they depend on that load having run.
     */
    private var groups: ArrayList<CallerIdGroup>? = null
    private val executor: AsyncTaskManager = AsyncTaskManager(1, DeviceUtils.getOptimalThreadCount(context), 60)
    /**
     * Holds one pending thumbnail task per row position, so a task can be cancelled when the same
     * position is bound again.
     */
    private val thumbnailTasks = SparseArray<AsyncTaskEx<Void, Void, Bitmap?>>()
    private val dateNameGenerator = DateNameGenerator.DateNameGenerator1(context, true, false)
    /**
     * Falls back to INVALID_APPWIDGET_ID when the intent has no widget id. ThumbnailLoadTask uses
     * this value for its refresh call.
     */
    private val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    override fun hasStableIds(): Boolean {
        // Ids come from getItemId: the wrapper id for normal rows and -1 for the "view more" row.
        return true
    }

    @UiThread
    override fun onCreate() {}
    override fun onDestroy() {
        // Cancels queued and running thumbnail tasks, so none of them trigger a widget refresh
        // after the factory is destroyed.
        executor.cancelTasks(true, true)
    }

    override fun getViewTypeCount(): Int {
        // Both the normal row and the "view more" row use the same list_item layout and switch
        // between themselves by visibility, so one view type is enough.
        return 1
    }

    override fun getCount(): Int {
        // Caps the group count at 20. With 35 groups this yields 20, plus the extra row at
        // position 20, for 21 rows. With 7 groups it yields 7, and no extra row is added.
        val count = groups.collectionSize().coerceAtMost(20)
        return if (count == 20) 21 else count
    }

    @SuppressLint("MissingPermission")
    @WorkerThread
    override fun onDataSetChanged() {
        ContactCache.ensureLoaded()
        val contactIds = CallerIdDBManager.getCallerIds() ?: ArrayList()
        // Sorting newest first is what makes the later grouping work, because only neighbours in
        // this order can be merged.
        contactIds.sortWith { o1: CallerIdEntity, o2: CallerIdEntity ->
            NewestFirstComparator.instance.invoke(
                o1,
                o2
            )
        }
        val map = HistoryFragmentViewModel.getPhoneToDeviceContactMap(contactIds)
        // Caches each raw number's formatted form for this pass, so a number that appears many
        // times is formatted once. putIfAbsent keeps whichever value was stored first.
        val formattedNumbers = ConcurrentHashMap<String?, String?>()
        val groups = ArrayList<CallerIdGroup>(contactIds.size)
        var i = 0
        val len = contactIds.size
        while (i < len) {
            val contactId = contactIds[i]
            val phoneNumber = contactId.phoneNumber
            var formattedPhoneNumber: String? = null
            // A null or empty number leaves formattedPhoneNumber null, which getViewAt later shows
            // as a private number.
            if (phoneNumber != null && phoneNumber.isNotEmpty()) {
                formattedPhoneNumber = formattedNumbers[phoneNumber]
                if (formattedPhoneNumber == null) {
                    formattedPhoneNumber = PhoneNumbers.format(phoneNumber)
                    formattedPhoneNumber = formattedNumbers.putIfAbsent(phoneNumber, formattedPhoneNumber) ?: formattedPhoneNumber
                }
            }
            var deviceContact: SyncDeviceContact? = null
            if (phoneNumber != null) {
                // The device contact is looked up by the raw number, not the formatted one.
                deviceContact = map[phoneNumber]?.get()
            }
            // A group's wrapper is built only from its first, newest entry. The later entries only
            // add to the count.
            val wrapper = ContactIdEntityWrapper(contactId, deviceContact)
            wrapper.formattedPhoneNumber = formattedPhoneNumber
            // Consecutive calls with the same formatted number are shown as one row
            var sameNumberCount = 1
            var j = i + 1
            while (true) {
                // Scans forward until an entry formats differently or the list ends. Entries with
                // no usable number all have a null formatted number, so a run of them is also
                // merged.
                val nextContactId = contactIds.getOrNull(j) ?: break
                val nextPhoneNumber = nextContactId.phoneNumber
                var nextFormattedNumber: String? = null
                if (nextPhoneNumber != null && nextPhoneNumber.isNotEmpty()) {
                    nextFormattedNumber = formattedNumbers[nextPhoneNumber]
                    if (nextFormattedNumber == null) {
                        nextFormattedNumber = PhoneNumbers.format(nextPhoneNumber)
                        nextFormattedNumber = formattedNumbers.putIfAbsent(nextPhoneNumber, nextFormattedNumber)
                            ?: nextFormattedNumber
                    }
                }
                if (nextFormattedNumber != formattedPhoneNumber) break
                sameNumberCount++
                j++
            }
            groups.add(CallerIdGroup(wrapper, sameNumberCount))
            // Skips the entries merged into this group. Raw numbers A, A, B, A give the groups (A,
            // 2), (B, 1), (A, 1).
            i += sameNumberCount
        }
        // The new list is assigned only once it is complete, so readers see either the old list or
        // the new one.
        this.groups = groups
    }

    override fun getLoadingView(): RemoteViews {
        val view = RemoteViews(
            context.packageName,
            R.layout.app_widget__calls_history__loading_list_item
        )
        // In right-to-left locales the placeholder image is mirrored, so it lines up with the
        // mirrored row layout. Otherwise the layout's own image is used unchanged.
        val isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL
        if (isRtl) {
            val drawable: Drawable? = AppCompatResources.getDrawable(
                context,
                R.drawable.placeholder_widget
            )
            // Throws if the placeholder drawable cannot be loaded.
            val placeholderBitmap = drawable!!.toBitmap()
            val flippedBitmap: Bitmap = BitmapUtils.flipHorizontally(placeholderBitmap)
            view.setImageViewBitmap(
                R.id.app_widget__calls_history__loading_list_item__imageView,
                flippedBitmap
            )
        }
        return view
    }

    @SuppressLint("MissingPermission")
    @WorkerThread
    override fun getViewAt(position: Int): RemoteViews {
        val view: RemoteViews = RemoteViews(context.packageName, R.layout.app_widget__calls_history__list_item)
        // Position 20 exists only when getCount returned 21. It hides the call row and shows the
        // "view more" view, whose empty fill-in intent only triggers the widget's click template.
        if (position == 20) {
            val emptyIntent = Intent()
            view.setViewVisibility(R.id.app_widget__calls_history__list_item__viewMoreView, View.VISIBLE)
            view.setViewVisibility(R.id.app_widget__calls_history__list_item, View.GONE)
            view.setOnClickFillInIntent(
                R.id.app_widget__calls_history__list_item__viewMoreView,
                emptyIntent
            )
            return view
        }
        // Every normal row resets both visibilities, because a recycled view may last have been
        // the "view more" row.
        view.setViewVisibility(R.id.app_widget__calls_history__list_item__viewMoreView, View.GONE)
        view.setViewVisibility(R.id.app_widget__calls_history__list_item, View.VISIBLE)
        val groups = groups
        val group = groups!![position]
        val wrapper = group.wrapper
        val formattedNumber = wrapper.formattedPhoneNumber
        val deviceContact = wrapper.deviceContact
        val callerId = wrapper.contactIdEntity as CallerIdEntity
        val isDormeZoContact = deviceContact != null
        val isIncoming = callerId.isIncoming
        // A call counts as blocked only when it is also incoming.
        val isBlockedContact = isIncoming && callerId.isBlocked
        // Spam reports are ignored for calls matched to a device contact. reportCount is nonzero
        // only when the warnings are shown.
        val showSpamWarnings = !isDormeZoContact && callerId.reportedAsSpam > 0
        val reportCount = if (showSpamWarnings) callerId.reportedAsSpam else 0
        // The icon follows this order: blocked first, then missed, then incoming, then outgoing. A
        // blocked missed call therefore gets the reject icon.
        val callIndicationDrawable = if (isBlockedContact) {
            R.drawable.reject_icon
        } else {
            if (callerId.isMissed) {
                R.drawable.ic_call_missed_24_px
            } else if (isIncoming) {
                R.drawable.incoming_icon
            } else {
                R.drawable.outgoing_icon
            }
        }
        val name = wrapper.name
        val hasName = !name.isNullOrEmpty()
        view.setImageViewResource(
            R.id.app_widget__calls_history__list_item__callIndicatorImageView,
            callIndicationDrawable
        )
        // A null formatted number shows the private-number text even if a name exists. Otherwise
        // the name is preferred over the number, and a group larger than 1 adds its count through
        // the format string, as in the name followed by 3.
        val nameAndNumberText = if (formattedNumber == null) {
            context.getString(R.string.private_number)
        } else if (hasName) {
            if (group.sameNumberCount == 1) {
                name
            } else {
                context.getString(R.string.fragment_history__recent_call_title_format_with_count, name, group.sameNumberCount)
            }
        } else if (group.sameNumberCount == 1) {
            formattedNumber
        } else {
            context.getString(R.string.fragment_history__recent_call_title_format_with_count, formattedNumber, group.sameNumberCount)
        }
        view.setTextViewText(R.id.nameTextView, nameAndNumberText)

        // A name without a device contact comes from the caller ID lookup
        if (!isDormeZoContact && hasName) {
            view.setImageViewResource(R.id.app_widget__calls_history__list_item__appIndicationImageView, R.drawable.widget_identity_logo)
            view.setViewVisibility(R.id.app_widget__calls_history__list_item__appIndicationImageView, View.VISIBLE)
        } else if (wrapper.isStarred) {
            view.setImageViewResource(R.id.app_widget__calls_history__list_item__appIndicationImageView, R.drawable.favourite_icon)
            view.setViewVisibility(R.id.app_widget__calls_history__list_item__appIndicationImageView, View.VISIBLE)
        } else {
            view.setViewVisibility(R.id.app_widget__calls_history__list_item__appIndicationImageView, View.GONE)
        }
        val darkOrWhiteTextId = context.resolveColor(R.color.widget_darkOrWhiteTextForDark)
        val secondaryColor = context.resolveColor(R.color.textColorSecondary)
        // Without a name the number is already shown as the title
        if (!hasName) {
            view.setViewVisibility(R.id.descTextView, View.GONE)
            view.setTextViewText(R.id.descTextView, null)
        } else {
            view.setViewVisibility(R.id.descTextView, View.VISIBLE)
            view.setTextViewText(
                R.id.descTextView,
                if (reportCount == 0) formattedNumber else context.getString(R.string.com_dormezo_reported_as_spam, reportCount)
            )
        }
        view.setTextViewText(R.id.timeTextView, dateNameGenerator.formatDate(wrapper.timestamp))
        // getDimensionPixelSize returns pixels, and the loaders below receive this value as the
        // image size.
        val imageSizeDp =
            context.resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)
        val contactKey = wrapper.contactKey
        val thumbnailUrl = callerId.thumbnailPath
        // Any earlier task for this position is cancelled, so an older load for a row that has
        // since changed cannot trigger a refresh.
        var thumbnailLoadTask = thumbnailTasks[position]
        if (thumbnailLoadTask != null) {
            thumbnailLoadTask.cancel(true)
        }
        // Unmatched callers that were reported or flagged as big spammers get spam-coloured text
        // and a generic icon on a spam background. No photo is loaded for them.
        if (!isDormeZoContact && (showSpamWarnings || callerId.isBigSpammer)) {
            val spamColor = context.resolveColor(R.color.spamColor)
            view.setTextColor(R.id.nameTextView, spamColor)
            view.setTextColor(R.id.descTextView, spamColor)
            view.setImageViewResource(
                R.id.photoImageView,
                R.drawable.ic_identity_white
            )
            view.setInt(R.id.photoImageView, "setBackgroundColor", spamColor)
            view.setTextViewText(R.id.app_widget__calls_history__list_item__photoTextView, null)
        } else {
            view.setTextColor(
                R.id.nameTextView,
                darkOrWhiteTextId
            )
            view.setTextColor(
                R.id.descTextView,
                secondaryColor
            )
            // This is a direct load on the current worker thread. When it returns a bitmap, no
            // background task is needed.
            val bitmap: Bitmap? = CircularImageLoader.loadImage(
                true,
                true,
                false,
                ContactImagesManager.INSTANCE,
                contactKey,
                thumbnailUrl,
                imageSizeDp
            )
            if (bitmap != null) {
                view.setInt(R.id.photoImageView, "setBackgroundColor", Color.TRANSPARENT)
                view.setBitmap(R.id.photoImageView, "setImageBitmap", bitmap)
                view.setViewVisibility(R.id.app_widget__calls_history__list_item__photoTextView, View.GONE)
            } else {
                // The fallback background colour is computed from the number, the key, the
                // thumbnail path and the name.
                val backgroundColor: Int = CircularImageLoader.getBackgroundColorToUse(
                    callerId.phoneNumber,
                    contactKey,
                    thumbnailUrl,
                    name
                )
                view.setInt(R.id.photoImageView, "setBackgroundColor", backgroundColor)
                // The first character of the name is used as a letter avatar, unless it is a
                // digit. A name such as "5th Street" gets the generic icon instead.
                val photoText = if (name.isNullOrEmpty()) null else name.substring(0, 1)
                if (photoText != null && !Character.isDigit(photoText[0])) {
                    view.setBitmap(R.id.photoImageView, "setImageBitmap", null)
                    view.setViewVisibility(R.id.app_widget__calls_history__list_item__photoTextView, View.VISIBLE)
                    view.setTextViewText(R.id.app_widget__calls_history__list_item__photoTextView, photoText)
                } else {
                    view.setImageViewResource(R.id.photoImageView, R.drawable.ic_identity_white)
                    view.setTextViewText(R.id.app_widget__calls_history__list_item__photoTextView, null)
                    view.setViewVisibility(R.id.app_widget__calls_history__list_item__photoTextView, View.GONE)
                }
                // The background load is started only when there is a contact key or a thumbnail
                // path to load from. Its result only triggers a refresh, and the row is then
                // rebound through getViewAt.
                if ((!contactKey.isNullOrEmpty()) || (!thumbnailUrl.isNullOrEmpty())) {
                    thumbnailLoadTask = ThumbnailLoadTask(contactKey, thumbnailUrl, imageSizeDp)
                    thumbnailTasks.put(position, thumbnailLoadTask)
                    executor.executeTask(thumbnailLoadTask, null)
                }
            }
        }
        val intent = Intent()
        // The clicked caller ID entry travels in the fill-in intent under "EXTRA_CALLER_ID_ITEM",
        // merged into the widget's click template.
        intent.putExtra("EXTRA_CALLER_ID_ITEM", callerId)
        view.setOnClickFillInIntent(R.id.app_widget__calls_history__list_item, intent)
        return view
    }

    override fun getItemId(position: Int): Long {
        // Throws if groups has not been loaded and position is not 20.
        return if (position == 20) -1 else groups!![position].wrapper.id
    }

    companion object

    private object NewestFirstComparator {
        /**
         * Orders by timestamp in descending order. For timestamps 100 and 200, compareTo(200, 100)
         * is positive, so the entry with 100 sorts after the one with 200.
         */
        val instance = { o1: CallerIdEntity, o2: CallerIdEntity -> o2.timestamp.compareTo(o1.timestamp) }
    }

    /**
     * Pairs the newest entry of a run with the number of consecutive calls merged into it.
     */
    private class CallerIdGroup constructor(val wrapper: ContactIdEntityWrapper, val sameNumberCount: Int)
    /**
     * Loads a contact photo on the executor, using different loader flags from the direct load in
     * getViewAt.
     */
    private inner class ThumbnailLoadTask
    constructor(private val contactKey: String?, private val thumbnailPath: String?, private val size: Int) :
        AsyncTaskEx<Void, Void, Bitmap?>() {
        @SuppressLint("MissingPermission")
        override fun doInBackground(vararg params: Void): Bitmap? {
            return CircularImageLoader.loadImage(
                false,
                false,
                true,
                ContactImagesManager.INSTANCE,
                contactKey,
                thumbnailPath,
                size
            )
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            // A null result changes nothing, so no refresh is requested and the current rows stay
            // as they are.
            if (null != bitmap) {
                val widgetManager = AppWidgetManager.getInstance(context)
                // Marks the list view's data as changed, which makes the widget host call
                // onDataSetChanged and rebuild the rows.
                widgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetId, R.id.app_widget__calls_history__content__recentCallsListView
                )
            }
        }
    }
}
