/*
 * Finds likely duplicate device contacts and lets the user merge or dismiss each group, or merge
 * every group at once. onResume calls loadDuplicates, which binds a DuplicatesFinderLoader through
 * LoaderManager. The loader either reuses DuplicateFinder's cached groups or runs a fresh search,
 * reporting progress to the activity through a weak reference; the activity redraws the progress
 * fragment on the main thread. The finished list is stored in duplicateGroups, which both the
 * outer adapter (one row per group) and each row's CandidatesAdapter (one row per contact) read.
 * The loader must be detached on finish, on back and on destroy.
 */
package com.dormezo.activities.contacts_duplicates

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import app.collections.collectionSize
import app.contacts.DeviceContactMapper
import app.display.displayChildByIdAnimated
import app.prefs.AppSettings
import app.ui.binding.ActivityContactsDuplicatesBinding
import app.util.SnackbarStyler
import app.util.StatusBarUtils
import app.util.StringUtils2
import app.util.isActivityInvalid
import app.util.resolveColor
import app.util.resolveThemeColor
import app.util.setClickCallback
import app.util.setTextOrHide
import app.util.tintNavigationIcon
import app.listing.util.setContentViewBinding
import com.google.android.material.snackbar.Snackbar
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.ui.CheckBox
import com.dormezo.ui.CircularContactView
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.ContactsDuplicatesMergeEvent
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.utils.tryStartActivity
import contacts.duplicates.DuplicateFinder
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode
import kotlin.concurrent.thread
import kotlin.math.roundToLong
import permissions.PermissionGroup

/**
 * The content animator switches between the simple progress view, the full progress fragment, the
 * empty view, the group list and the non-premium screen. LoaderManager keeps the loader across
 * configuration changes, so a recreated activity reattaches to the running search instead of
 * starting again.
 */
@SuppressLint("UseRequireInsteadOfGet")
class ContactsDuplicatesActivity : TrackableBaseActionBarActivity() {


    /**
     * Row holder for one group. The nested CandidatesAdapter keeps this holder rather than a
     * group, so rebinding the row to another group also changes what its candidate list shows.
     */
    class DuplicateGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set in onBindViewHolder. Until then the nested adapter reports zero items.
         */
        var group: DuplicateGroup? = null
        val mergeButton: View = itemView.findViewById(R.id.activity_contacts_duplicates__list_item__mergeButton)
        val dismissButton: View = itemView.findViewById(R.id.activity_contacts_duplicates__list_item__dismissButton)
        val candidatesRecyclerView: RecyclerView = itemView.findViewById(R.id.activity_contacts_duplicates__list_item__candidatesRecyclerView)
        val toolbar: Toolbar = itemView.findViewById(R.id.activity_contacts_duplicates__list_item__toolbar)
    }

    /**
     * Passes its CircularContactView up to CircularImageLoader.CircularViewHolder so the image
     * loader can draw the contact photo into it.
     */
    private class CandidateViewHolder(itemView: View) : CircularImageLoader.CircularViewHolder(itemView, itemView.findViewById<View>(R.id.activity_contacts_duplicates__candidate_list_item__circularContactView) as CircularContactView) {
        val titleTextView: TextView = itemView.findViewById(R.id.activity_contacts_duplicates__candidate_list_item__titleTextView)
        val checkBox: CheckBox = itemView.findViewById<View>(R.id.activity_contacts_duplicates__candidate_list_item__checkBox) as CheckBox
        /**
         * Set on bind. The click and check handlers read it with !!, so they depend on the holder
         * having been bound.
         */
        var contact: SyncDeviceContact? = null
    }


    /**
     * Inflated on first access without locking, so it must only be touched from the main thread.
     * setContentViewBinding in onCreateWithAllPermissionsGiven forces it first.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityContactsDuplicatesBinding.inflate(layoutInflater)
    }


    /**
     * Null until the loader delivers. Merge, dismiss and merge-all change this list directly, and
     * each change is paired with an adapter notify call so the RecyclerView stays in step.
     */
    private var duplicateGroups: ArrayList<DuplicateGroup>? = null
    /**
     * Assigned in onCreateWithAllPermissionsGiven before any adapter is attached. Both adapters'
     * onCreateViewHolder read it with !!.
     */
    private var inflater: LayoutInflater? = null

    private
    /**
     * Latest progress pair from the loader's thread. Only the values present when progressUpdater
     * runs are drawn.
     */
    var progress = 0
    private
    var maxProgress = 0

    private
    /**
     * Looked up by fragment id during creation. Progress updates tolerate null here, but the
     * button setup at the end of creation does not.
     */
    var progressFragment: DuplicatesFinderProgressFragment? = null
    private
    /**
     * Non-null means a first back press during a search is still waiting for confirmation.
     * onBackPressed drops it once it is no longer shown.
     */
    var exitSnackbar: Snackbar? = null

    private
    /**
     * Bound to the main looper, so progressUpdater runs on the UI thread whichever thread reported
     * the progress.
     */
    val handler = Handler(Looper.getMainLooper())
    private
    /**
     * Reads the fields when it runs rather than when it was posted, so a queued update shows the
     * newest values.
     */
    val progressUpdater = Runnable {
        if (!isActivityInvalid(this))
            progressFragment?.setProgressAnimated(progress, maxProgress, false)
    }

    @AnyThread
    fun onProgressChanged(progress: Int, max: Int) {
        if (isActivityInvalid(this)) return
        this.progress = progress
        maxProgress = max
        handler.removeCallbacks(progressUpdater)
        handler.post(progressUpdater)
    }

    /**
     * The loading code below reads device contacts, so the contacts permission group is declared
     * as required.
     */
    override fun getRequiredPermissionsGroups() = EnumSet.of(PermissionGroup.CONTACTS)

    /**
     * With refresh=true the existing loader is destroyed, so initLoader builds a new one that
     * skips cached groups. With false, an existing loader is reused and its finished result is
     * delivered again to the new callbacks.
     */
    private fun loadDuplicates(refresh: Boolean) {
        val lm = LoaderManager.getInstance(this)
        @Suppress("UNCHECKED_CAST")
        val loader = lm.getLoader<ArrayList<DuplicateGroup>>(duplicatesLoaderId) as DuplicatesFinderLoader?
        if (refresh) {
            lm.destroyLoader(duplicatesLoaderId)
        }
        // Read once per call and also used inside onLoadFinished, so the screen chosen reflects
        // premium status at the time of this call.
        val premium = PremiumFeatures.hasAccessToMergeDuplicatesFeature()
        // Picks a waiting screen only when a load is still ahead. Premium users with cached groups
        // get the brief simple progress view, while a real search gets the progress fragment with
        // a colorPrimary status bar. Under refresh the loader captured above is stale and is
        // ignored.
        if (refresh || loader == null || !loader.hasResult) {
            val groups = DuplicateFinder.getLastGroups()
            if (premium && groups != null && !refresh) {
                StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating,
                        this, true, false)
                binding.contentAnimator.displayChildByIdAnimated(R.id.activity_contacts_duplicates__simpleProgress)
            } else {
                StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorPrimary, this, true, false)
                binding.contentAnimator.displayChildByIdAnimated(R.id.fragment_duplicates_finder_progress)
            }
        }
        // For an existing loader with this id, onCreateLoader is not called; only these callbacks
        // replace the old ones.
        lm.initLoader(duplicatesLoaderId, null, object : LoaderCallbacks<ArrayList<DuplicateGroup>>() {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<DuplicateGroup>> {
                // Attached straight away so progress reported by loadInBackground reaches this
                // activity.
                val newLoader = DuplicatesFinderLoader(this@ContactsDuplicatesActivity, refresh)
                newLoader.setActivity(this@ContactsDuplicatesActivity)
                return newLoader
            }

            override fun onLoadFinished(genericLoader: Loader<ArrayList<DuplicateGroup>>, data: ArrayList<DuplicateGroup>?) {
                (genericLoader as DuplicatesFinderLoader).setActivity(null)
                duplicateGroups = data
                // The whole list is replaced, so the full adapter is refreshed rather than
                // individual items.
                binding.recyclerView.adapter?.notifyDataSetChanged()
                val count: Int = duplicateGroups.collectionSize()
                StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this@ContactsDuplicatesActivity, true, false)
                // Non-premium users always get the upsell screen whatever the count. Premium users
                // get the empty view for zero groups and the list otherwise; for example, 3 groups
                // shows the content container.
                binding.contentAnimator.displayChildByIdAnimated(if (premium) if (count == 0) R.id.empty else R.id.activity_contacts_duplicates__contentContainer else R.id.fragment_duplicates_finder__no_premium)
                // Fills the non-premium screen even when it stays hidden. Fades start 300, 450,
                // 600, 750 and 900 ms after delivery, each lasting 350 ms, so the parts appear one
                // after another.
                run {
                    val duplicatesCountTextView : TextView = findViewById(R.id.fragment_duplicates_finder__no_premium__duplicatesCountTextView)
                    duplicatesCountTextView.animate().alpha(1f).setStartDelay(300).setDuration(350).start()
                    val text = if (count == 0) null else String.format(Locale.getDefault(), "%d", count)
                    duplicatesCountTextView.setTextOrHide(text)
                    duplicatesCountTextView.text = String.format(Locale.getDefault(), "%d", count)
                    val duplicatesContactTitleTextView : TextView = findViewById(R.id.fragment_duplicates_finder__no_premium__duplicatesTitleTextView)
                    // Zero groups switches the title to the no-duplicates wording.
                    duplicatesContactTitleTextView.setText(if (count == 0) R.string.fragment_duplicates_finder__no_premium__duplicates_contact__no_duplicates_found__title else R.string.fragment_duplicates_finder__no_premium__duplicates_contact_title)
                    duplicatesContactTitleTextView.animate().alpha(1f).setStartDelay(450).setDuration(350).start()
                    val duplicatesContactSubTitleTextView : View = findViewById(R.id.fragment_duplicates_finder__no_premium__duplicatesSubTitleTextView)
                    duplicatesContactSubTitleTextView.animate().alpha(1f).setStartDelay(600).setDuration(350).start()
                    val mergeImageView : View = findViewById(R.id.fragment_duplicates_finder__no_premium__mergeImage)
                    mergeImageView.animate().alpha(1f).setStartDelay(750).setDuration(350).start()
                    val continueButton : TextView = findViewById(R.id.fragment_duplicates_finder__no_premium__continueButton)
                    // With zero groups the button reads "next", but its click still opens the
                    // billing screen set up during creation.
                    continueButton.setText(if (count == 0) R.string.next else R.string.fragment_duplicates_finder__no_premium__duplicates_contacts_button)
                    continueButton.animate().alpha(1f).setStartDelay(900).setDuration(350).start()
                }
            }
        })
    }

    /**
     * Three outcomes. With no running search it leaves normally. The first press during a search
     * only warns. A second press while that warning is showing cancels the search and leaves.
     */
    override fun onBackPressed() {
        val lm = LoaderManager.getInstance(this)
        @Suppress("UNCHECKED_CAST")
        val loader = lm.getLoader<ArrayList<DuplicateGroup>>(duplicatesLoaderId) as DuplicatesFinderLoader?
        if (exitSnackbar != null && !exitSnackbar!!.isShown) {
            exitSnackbar = null
        }
        // A loader with a result has finished searching, so there is nothing to cancel.
        if (loader == null || loader.hasResult) {
            super.onBackPressed()
        } else if (exitSnackbar == null) {
            // first press while still searching only warns; a second press cancels the search
            val snackbar: Snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.activity_contacts_duplicates__crouton_press_again_to_exit, Snackbar.LENGTH_SHORT)
            exitSnackbar = SnackbarStyler.styleSnackbar(snackbar)
            exitSnackbar!!.show()
        } else {
            // Seconds since loadInBackground began, rounded; for example, 12,600 ms gives 12.6,
            // which rounds to 13. It is 0 if the background work had not yet stamped startTime.
            val secondsTaken = loader.startTime?.let { ((SystemClock.elapsedRealtime() - it) / 1000.0).roundToLong() } ?: 0L
            AnalyticsService.trackContactsDuplicateMergeEvent(ContactsDuplicatesMergeEvent.CONTACTS_DUPLICATES_ACTIVITY__CANCELED_DUPLICATES_FINDING, null, secondsTaken)
            // Detach first so no late progress report reaches a leaving activity. Setting
            // cancelled then makes reportProgress hand true back to DuplicateFinder, and
            // loadInBackground discards any result before the loader is destroyed.
            loader.setActivity(null)
            loader.cancelled.set(true)
            lm.destroyLoader(duplicatesLoaderId)
            if (exitSnackbar != null) {
                exitSnackbar!!.dismiss()
                exitSnackbar = null
            }
            super.onBackPressed()
        }
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        setContentViewBinding(this, binding)

        window.setBackgroundDrawable(ColorDrawable(
                resolveColor(this, R.color.grayWindowBackgroundOrNormalWindowBackgroundOnDark)))

        // The saved state is null only on first creation, so a launch from the notification is
        // tracked once and not again on rotation.
        if (savedInstanceState == null) {
            if (intent.getBooleanExtra(EXTRA_LAUNCHED_FROM_CONTACTS_DUPLICATIONS_NOTIFICATION, false))
                AnalyticsService.trackContactsDuplicateMergeEvent(ContactsDuplicatesMergeEvent.CONTACTS_DUPLICATES_ACTIVITY__OPENED_FROM_CONTACTS_DUPLICATIONS_NOTIFICATION)

        }

        val binding = binding
        // Every toolbar's navigation goes through onBackPressed, so the two-press cancel rule
        // applies wherever the user is.
        val listener = View.OnClickListener { onBackPressed() }
        val refreshListener = Runnable {
            AnalyticsService.trackContactsDuplicateMergeEvent(ContactsDuplicatesMergeEvent.CONTACTS_DUPLICATES_ACTIVITY__PRESSED_RELOAD)
            loadDuplicates(true)
        }
        binding.simpleProgressToolbar.setNavigationOnClickListener(listener)
        run {
            val toolbar : Toolbar = findViewById(R.id.activity_contacts_duplicates__empty__toolbar)
            toolbar.setNavigationOnClickListener(listener)
        }
        run {
            val toolbar : Toolbar = findViewById(R.id.fragment_duplicates_finder__no_premium__toolbar)
            toolbar.setNavigationOnClickListener(listener)
        }
        val contentToolbar = binding.contentToolbar
        contentToolbar.setNavigationOnClickListener(listener)

        run {
            val color = resolveThemeColor(this, android.R.attr.textColorPrimary)
            run {
                val toolbar : Toolbar = findViewById(R.id.activity_contacts_duplicates__empty__toolbar)
                toolbar.tintNavigationIcon(color)
            }
            binding.simpleProgressToolbar.tintNavigationIcon(color)
            contentToolbar.tintNavigationIcon(color)
        }

        // On confirmation the screen empties at once and the merging runs afterwards on a plain
        // thread, so the UI does not wait for contact writes.
        val mergeAll = contentToolbar.menu.add(R.string.activity_purchases__merge_all)
        mergeAll.setClickCallback(Runnable{
            AlertDialog.Builder(this)
                    .setMessage(R.string.activity_contacts_duplicates_merge_all_dialog)
                    .setNeutralButton(R.string.dialog_option_cancel, null)
                    .setPositiveButton(R.string.dialog_option_yes) { _, _  ->
                        AnalyticsService.trackContactsDuplicateMergeEvent(ContactsDuplicatesMergeEvent.CONTACTS_DUPLICATES_ACTIVITY__PRESSED_ON_MERGE_ALL)
                        // Copied before clearing, so the background thread keeps its own list of
                        // groups while the shared list is emptied.
                        val groupsCopy = ArrayList(duplicateGroups!!)
                        duplicateGroups!!.clear()
                        binding.recyclerView.adapter!!.notifyDataSetChanged()
                        binding.contentAnimator.displayChildByIdAnimated(R.id.empty)
                        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)

                        thread {
                            // contacts are only changed when the setting allows it; otherwise every group counts as merged
                            val succeeded = if (!AppSettings.isAlwaysEnabled()) groupsCopy.size
                            else groupsCopy.count { DuplicateFinder.joinGroup(App.getAppContext(), it.selectedContacts, it.groupId) }
                            // The toast is posted to the UI thread and uses the application
                            // context, so it can still appear after this activity has gone.
                            runOnUiThread{
                                Toast.makeText(App.getAppContext(), getString(R.string.activity_contacts_duplicates__contacts_merging_result, succeeded), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    .show()
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

        run {
            val refresh: MenuItem = contentToolbar.menu.add(R.string.activity_purchases__refresh)
            refresh.setClickCallback(refreshListener).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }

        // The empty screen also gets a refresh item, so the user can search again after every
        // group has been handled.
        run {
            val refresh: MenuItem = findViewById<Toolbar>(R.id.activity_contacts_duplicates__empty__toolbar).menu.add(R.string.activity_purchases__refresh)
            refresh.setClickCallback(refreshListener).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }

        // Starts on the simple progress view. onResume's loadDuplicates then picks the real
        // screen.
        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)
        binding.contentAnimator.displayChildByIdAnimated(R.id.activity_contacts_duplicates__simpleProgress)
        inflater = LayoutInflater.from(this)
        // Attached before any data exists. notifyDataSetChanged in onLoadFinished fills it later.
        binding.recyclerView.adapter = DuplicateGroupsAdapter()
        val lm = LoaderManager.getInstance(this)
        @Suppress("UNCHECKED_CAST")
        val loader = lm.getLoader<ArrayList<DuplicateGroup>>(duplicatesLoaderId) as DuplicatesFinderLoader?
        progressFragment = supportFragmentManager.findFragmentById(R.id.fragment_duplicates_finder_progress) as DuplicatesFinderProgressFragment?
        if (loader != null) {
            loader.setActivity(this)
            maxProgress = loader.totalCount
            progress = loader.progressCount
            progressFragment?.setProgressAnimated(progress, maxProgress, false)
        }

        run {
            val continueButton: View = findViewById(R.id.fragment_duplicates_finder__no_premium__continueButton)
            continueButton.setOnClickListener {
                // After returning from the billing screen, onResume calls loadDuplicates again,
                // which reads premium status anew and reshows the result.
                startActivityForResult(InAppBillingActivity.createIntent(this@ContactsDuplicatesActivity, PrePurchaseScreen.CONTACTS_DUPLICATES_ACTIVITY), 1)
            }
        }

        run {
            // The fragment's button acts like back: the first press warns and the second cancels
            // the search.
            val duplicatesFinderButton: View = progressFragment!!.view!!.findViewById(R.id.fragment_duplicates_finder_progress__duplicatesFinderButton)
            duplicatesFinderButton.setOnClickListener { onBackPressed() }
        }
    }

    /**
     * During a configuration change the loader is only detached so the next instance can pick it
     * up. On a real finish the search is also flagged cancelled and the loader destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        val lm = LoaderManager.getInstance(this)
        @Suppress("UNCHECKED_CAST")
        val loader = lm.getLoader<ArrayList<DuplicateGroup>>(duplicatesLoaderId) as DuplicatesFinderLoader?
        if (loader != null) {
            loader.setActivity(null)
            if (!isChangingConfigurations) {
                val secondsTaken = loader.startTime?.run{ ((SystemClock.elapsedRealtime() - this) / 1000.0).roundToLong() } ?: 0L
                loader.cancelled.set(true)
                lm.destroyLoader(duplicatesLoaderId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, rebinding callbacks and reapplying the screen choice even when the
        // loader already has a result.
        loadDuplicates(false)
    }

    /**
     * contacts holds the sorted candidates. selectedContacts starts as all of them and is what
     * gets merged. groupId is the list's stable id and is passed to join and split.
     */
    class DuplicateGroup(group: DuplicateFinder.Group) {
        val contacts: ArrayList<SyncDeviceContact> = arrayListOf()
        val selectedContacts: HashSet<SyncDeviceContact> = hashSetOf()
        val groupId: Long = group.getId()
    }

    /**
     * totalCount and progressCount are read by the activity when it reattaches. forceRefresh
     * bypasses DuplicateFinder's cached groups. The context must not be null.
     */
    class DuplicatesFinderLoader(context: Context?, private val forceRefresh: Boolean) : BaseAsyncLoader<ArrayList<DuplicateGroup>>(context!!) {
        var totalCount = 0
        var progressCount = 0
        private var activityRef: WeakReference<ContactsDuplicatesActivity>? = null
        var startTime: Long? = null
        val cancelled = AtomicBoolean()

        /**
         * Turns a fraction into a contact count; for example, 0.25 of 400 contacts gives 100. The
         * returned cancelled flag goes back to DuplicateFinder's callback.
         */
        private fun reportProgress(f: Float): Boolean {
            progressCount = (f * totalCount).toInt()
            activityRef?.get().run {
                this?.onProgressChanged(progressCount, totalCount)
            }
            return cancelled.get()
        }

        @SuppressLint("MissingPermission")
        @WorkerThread
        override fun loadInBackground(): ArrayList<DuplicateGroup>? {
            return try {
                val now = SystemClock.elapsedRealtime()
                startTime = now
                progressCount = 0
                // Reports 0 of 1 before contacts are loaded, so the bar shows an empty state
                // instead of dividing by an unknown total.
                activityRef?.get().run {
                    this?.onProgressChanged(0, 1)
                }
                val all = DeviceContactMapper.loadAllContacts(false)
                totalCount = all.size
                // Cached groups are used only for premium users without a forced refresh, so
                // non-premium users always trigger a fresh search.
                val lastGroups: Set<DuplicateFinder.Group>? =
                        if (!forceRefresh && PremiumFeatures.hasAccessToMergeDuplicatesFeature()) DuplicateFinder.getLastGroups() else null
                // A null from findDuplicates ends the load with a null result.
                val groups: Set<DuplicateFinder.Group> = lastGroups
                        ?: DuplicateFinder.findDuplicates(all) { progress: Float ->
                            reportProgress(
                                    progress)
                        }
                        ?: return null
                // Checked after the search as well, so a search cancelled near its end still
                // returns nothing.
                if (cancelled.get()) return null
                if (lastGroups == null)
                    AnalyticsService.trackContactsDuplicateMergeEvent(ContactsDuplicatesMergeEvent.CONTACTS_DUPLICATES_ACTIVITY__FINISHED_FINDING_DUPLICATES, null, groups.size.toLong())
                val list = ArrayList(groups)
                val final = ArrayList<DuplicateGroup>(list.size)
                // Starred contacts come first, then longer display names, then the smaller id. For
                // unstarred "Jon" against "Jonathan Smith" the diff is 14 − 3 = 11, so "Jonathan
                // Smith" sorts first and later titles the row. Contact ids must not be null.
                val contactComparator = Comparator { lhs: SyncDeviceContact, rhs: SyncDeviceContact ->
                    var diff = (if (rhs.isStarred) 1 else 0) - if (lhs.isStarred) 1 else 0
                    if (diff == 0) diff = rhs.displayName.orEmpty().length - lhs.displayName.orEmpty().length
                    if (diff == 0) diff = lhs.id!!.toLong().compareTo(rhs.id!!.toLong())
                    diff
                }
                for (g in list) {
                    val duplicateGroup = DuplicateGroup(g)
                    duplicateGroup.contacts.addAll(g.getContacts())
                    Collections.sort(duplicateGroup.contacts, contactComparator)
                    // Every candidate starts selected, so merging without changes joins the whole
                    // group.
                    duplicateGroup.selectedContacts.addAll(duplicateGroup.contacts)
                    final.add(duplicateGroup)
                }
                // Groups are ordered by the display name of their top-ranked contact, with ties
                // broken by that contact's id. Reading contacts[0] requires each group to have at
                // least one contact.
                final.sortWith {
                    lhs: DuplicateGroup, rhs: DuplicateGroup ->
                    val l = lhs.contacts[0]
                    val r = rhs.contacts[0]
                    var diff = StringUtils2.compareNullSafe(l.displayName, r.displayName, true)
                    if (diff == 0) diff = l.id!!.toLong().compareTo(r.id!!.toLong())
                    diff
                }
                val duration = SystemClock.elapsedRealtime() - now
                if (lastGroups == null)
                    AnalyticsService.trackContactsDuplicateMergeEvent(ContactsDuplicatesMergeEvent.CONTACTS_DUPLICATES_ACTIVITY__FINISHED_FINDING_DUPLICATES_TIME_REPORT, null, (duration / 1000.0).roundToLong())
                // For example, a fresh search taking 600 ms sleeps another 1400 ms. Cached groups
                // are returned without delay.
                val minimumDuration = 2000
                // a fresh search keeps the progress screen visible for at least this long
                if (duration < minimumDuration && lastGroups == null) {
                    try {
                        Thread.sleep(minimumDuration - duration)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                final
            } catch (e: InterruptedException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Held weakly so a loader kept across recreation does not keep a destroyed activity alive.
         * Passing null detaches it.
         */
        @UiThread
        fun setActivity(activity: ContactsDuplicatesActivity?) {
            activityRef = activity?.let { WeakReference<ContactsDuplicatesActivity>(it) }
        }

    }

    /**
     * Adapter for the list of groups. One thread pool, one image loader and one image manager are
     * shared by every row's CandidatesAdapter.
     */
    private inner class DuplicateGroupsAdapter : RecyclerView.Adapter<DuplicateGroupViewHolder?>() {

        private val threadPool: AsyncTaskManager = AsyncTaskManager(1, 3, 60)
        private val circularImageLoader: CircularImageLoader = CircularImageLoader()
        private val contactImagesManager = ContactImagesManager.INSTANCE
        private val candidateImageSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

        init {
            // Group ids serve as stable ids, so RecyclerView can track rows across
            // notifyDataSetChanged.
            setHasStableIds(true)
        }

        /**
         * The position is captured before the dialog and removed when the user confirms. If the
         * list becomes empty the empty view is shown, and the group is split only when the setting
         * allows contact changes.
         */
        private fun onDismissClick(v: DuplicateGroupViewHolder, view: View) {
            val position = v.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            AlertDialog.Builder(this@ContactsDuplicatesActivity).setMessage(R.string.activity_contacts_duplicates_dismiss_dialog).setNeutralButton(R.string.dialog_option_cancel, null).setPositiveButton(R.string.dialog_option_yes) { _, _ ->
                AnalyticsService.trackContactsDuplicateMergeEvent(ContactsDuplicatesMergeEvent.CONTACTS_DUPLICATES_ACTIVITY__PRESSED_ON_DISMISS)
                val removed = duplicateGroups!!.removeAt(position)
                val groupId = removed.groupId
                binding.recyclerView.adapter!!.notifyItemRemoved(position)
                if (duplicateGroups.isNullOrEmpty()) {
                    StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this@ContactsDuplicatesActivity, true, false)
                    binding.contentAnimator.displayChildByIdAnimated(R.id.empty)
                }
                if (AppSettings.isAlwaysEnabled()) {
                    thread {
                        DuplicateFinder.splitGroup(this@ContactsDuplicatesActivity.applicationContext, removed.contacts, groupId)
                    }
                }
            }.show()
        }

        /**
         * Like dismiss, but it joins only the contacts still selected. A join failure is reported
         * with a toast on the UI thread.
         */
        private fun onMergeClick(v: DuplicateGroupViewHolder, view: View) {
            val position = v.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            AlertDialog.Builder(this@ContactsDuplicatesActivity).setMessage(R.string.activity_contacts_duplicates_merge_dialog).setNeutralButton(R.string.dialog_option_cancel, null).setPositiveButton(R.string.dialog_option_yes) { _, _ ->
                AnalyticsService.trackContactsDuplicateMergeEvent(ContactsDuplicatesMergeEvent.CONTACTS_DUPLICATES_ACTIVITY__PRESSED_ON_MERGE)
                val removed = duplicateGroups!!.removeAt(position)
                val groupId = removed.groupId
                // Taken from the removed group before the background thread starts, so later UI
                // changes cannot alter what gets joined.
                val selectedContacts = removed.selectedContacts
                binding.recyclerView.adapter!!.notifyItemRemoved(position)
                if (duplicateGroups.isNullOrEmpty()) {
                    StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this@ContactsDuplicatesActivity, true, false)
                    binding.contentAnimator.displayChildByIdAnimated(R.id.empty)
                }
                if (AppSettings.isAlwaysEnabled()) {
                    thread {
                        if (!DuplicateFinder.joinGroup(App.getAppContext(), selectedContacts, groupId))
                            runOnUiThread {
                                Toast.makeText(App.getAppContext(), R.string.activity_contacts_duplicates__contacts_merging_failed, Toast.LENGTH_SHORT).show()
                            }
                    }
                }
            }.show()
        }

        /**
         * The group is stored on the holder before refreshing the nested adapter, because that
         * adapter reads the group from this holder.
         */
        override fun onBindViewHolder(holder: DuplicateGroupViewHolder, position: Int) {
            val group = duplicateGroups!![position]
            holder.group = group
            holder.toolbar.title = group.contacts[0].displayName
            holder.candidatesRecyclerView.adapter!!.notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DuplicateGroupViewHolder {
            val itemView = inflater!!.inflate(R.layout.activity_contacts_duplicates__list_item, parent, false)
            val holder = DuplicateGroupViewHolder(itemView)
            // Keeps the inner list from scrolling nested inside the outer list.
            holder.candidatesRecyclerView.isNestedScrollingEnabled = false
            holder.dismissButton.setOnClickListener { v: View -> onDismissClick(holder, v) }
            holder.mergeButton.setOnClickListener { v: View -> onMergeClick(holder, v) }
            // Each row owns one CandidatesAdapter, created once per holder and reused for every
            // group the row later shows.
            holder.candidatesRecyclerView.adapter = CandidatesAdapter(holder,
                    circularImageLoader,
                    contactImagesManager,
                    threadPool,
                    candidateImageSize)
            return holder
        }

        override fun getItemCount() = duplicateGroups.collectionSize()

        override fun getItemId(position: Int) = duplicateGroups!![position].groupId


    }

    /**
     * Adapter for the candidates of one row. It reads whichever group its row holder currently
     * has, so it needs no data of its own.
     */
    private inner class CandidatesAdapter(
            private val duplicateViewHolder: DuplicateGroupViewHolder,
            private val circularImageLoader: CircularImageLoader,
            private val contactImagesManager: ContactImagesManager,
            private val imageLoadingAsyncTaskThreadPool: AsyncTaskManager,
            private val contactPhotoImageSize: Int) : RecyclerView.Adapter<CandidateViewHolder?>() {

        init {
            setHasStableIds(true)
        }

        private fun openContact(holder: CandidateViewHolder, view: View) {
            // Opens the candidate in the contacts app. The contact, its id and its key must all be
            // non-null.
            this@ContactsDuplicatesActivity.tryStartActivity(
                    ThirdPartyIntentsUtil.prepareContactIntent(this@ContactsDuplicatesActivity, holder.contact!!.id!!, holder.contact!!.contactKey!!, true))
        }

        /**
         * Keeps the group's selection in step with the checkbox and enables merging only with two
         * or more selected. For example, with 3 candidates, unchecking one leaves 2 and merge
         * stays enabled; unchecking another leaves 1 and merge is disabled.
         */
        private fun onCandidateChecked(holder: CandidateViewHolder, button: CompoundButton, isChecked: Boolean) {
            val group = duplicateViewHolder.group!!
            if (isChecked) {
                group.selectedContacts.add(holder.contact!!)
            } else {
                group.selectedContacts.remove(holder.contact)
            }
            duplicateViewHolder.mergeButton.isEnabled = group.selectedContacts.size >= 2
        }

        override fun onBindViewHolder(candidateViewHolder: CandidateViewHolder, position: Int) {
            val group = duplicateViewHolder.group!!
            val contact = group.contacts[position]
            candidateViewHolder.contact = contact
            val size = duplicateViewHolder.group!!.contacts.size
            // Groups of two or fewer hide the checkboxes: a merge needs at least two contacts, so
            // their selection stays complete.
            if (size <= 2) {
                candidateViewHolder.checkBox.visibility = View.GONE
            } else {
                candidateViewHolder.checkBox.visibility = View.VISIBLE
                val contains = duplicateViewHolder.group!!.selectedContacts.contains(contact)
                candidateViewHolder.checkBox.setChecked(contains, false)
            }
            val name = contact.displayName
            candidateViewHolder.titleTextView.text = name
            // Recomputed on every bind because the row holder may have been reused from another
            // group.
            duplicateViewHolder.mergeButton.isEnabled = (duplicateViewHolder.group!!.selectedContacts.size >= 2)
            // Photo loading shares the thread pool passed in from the outer adapter, and the
            // holder itself is the target view.
            circularImageLoader.load(contactImagesManager, imageLoadingAsyncTaskThreadPool, contact.contactPhoneNumber, contact.contactKey,
                    null, name, contactPhotoImageSize, candidateViewHolder)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CandidateViewHolder {
            val itemView = inflater!!.inflate(R.layout.activity_contacts_duplicates__candidate_list_item, parent, false)
            val holder = CandidateViewHolder(itemView)
            holder.itemView.setOnClickListener { v: View -> openContact(holder, v) }
            holder.checkBox.setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean -> onCandidateChecked(holder, button, isChecked) }
            return holder
        }

        /**
         * Zero while the row has not been bound to a group yet.
         */
        override fun getItemCount() = if (duplicateViewHolder.group == null) 0 else duplicateViewHolder.group!!.contacts.size

        /**
         * Contact ids serve as stable ids within a group, so each contact must have an id.
         */
        override fun getItemId(position: Int) = duplicateViewHolder.group!!.contacts[position].id!!.toLong()


    }

    companion object {
        private const val EXTRA_LAUNCHED_FROM_CONTACTS_DUPLICATIONS_NOTIFICATION = "EXTRA_LAUNCHED_FROM_CONTACTS_DUPLICATIONS_NOTIFICATION"
        /**
         * Obtained once from BaseAsyncLoader so this screen's loader id does not clash with other
         * loaders.
         */
        private val duplicatesLoaderId  = BaseAsyncLoader.getNewUniqueLoaderId()

        /**
         * Tags an intent so that first creation reports the launch as coming from the duplicates
         * notification.
         */
        fun markLaunchedFromNotification(intent: Intent) {
            intent.putExtra(EXTRA_LAUNCHED_FROM_CONTACTS_DUPLICATIONS_NOTIFICATION, true)
        }
    }
}
