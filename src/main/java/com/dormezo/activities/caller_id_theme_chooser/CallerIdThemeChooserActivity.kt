/*
 * Lets the user pick a full-screen caller ID theme, either in general or for one contact's phone
 * numbers, and previews it live before applying it. On creation the activity reads its intent
 * extras, sizes the thumbnail strip and the preview to the screen, and asks
 * CallerIdThemeChooserViewModel for the theme list. The first response with more than one theme
 * fills ThemeAdapter and fixes the starting index. Clicks go through onThemeSelected, which asks
 * the view model for preview files and switches the preview between loader, preview and error
 * panels as view model results and DuringCallBackgroundView callbacks arrive. Applying saves the
 * theme on an IO thread and finishes with RESULT_OK, or opens the billing screen for a premium
 * theme the user can't access.
 */
package com.dormezo.activities.caller_id_theme_chooser

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.display.displayChildByIdAnimated
import app.listing.util.BindingViewHolder
import app.listing.util.applyBinding
import app.monitor.NetworkStateLiveData
import app.permissions.groups.PhoneDataGroup
import app.prefs.AppPreferences
import app.ui.binding.CallerIdThemeChooserBinding
import app.ui.binding.CallerIdThemeChooserItemBinding
import app.util.DeviceUtils
import util.LayoutUtils
import app.util.resolveColor
import app.util.setClickCallback
import app.util.setDrawablesRelativeRes
import app.util.setTextOrHide
import app.util.tintNavigationIcon
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.caller_id.full_screen_caller_id.DefaultTheme
import com.dormezo.caller_id.full_screen_caller_id.DuringCallBackgroundView
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdResourcesManager
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdUtils
import com.dormezo.caller_id.full_screen_caller_id.RemoteTheme
import com.dormezo.caller_id.full_screen_caller_id.Theme
import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ResourceType
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.AutoTaskManager
import com.dormezo.utils.images.ImageAccessHelper
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The views come from the lazily inflated binding, and applyBinding must run in
 * onCreateWithAllPermissionsGiven before any view is touched. All UI work here, including the
 * adapter's callbacks and the animation end actions, runs on the main thread.
 */
class CallerIdThemeChooserActivity : TrackableBaseActionBarActivity(R.layout.activity_caller_id_theme_chooser) {
    /**
     * Executor handed to autoTaskManager, which runs the ThumbnailLoadTask instances queued by the
     * adapter.
     */
    private val taskExecutor = AsyncTaskManager(1, 6, 60)
    private lateinit var viewModel: CallerIdThemeChooserViewModel
    private lateinit var autoTaskManager: AutoTaskManager
    /**
     * Holds the spring running at the moment; WiggleEndListener replaces it after each bounce and
     * clears it when the chain stops.
     */
    private var wiggleAnimation: SpringAnimation? = null
    /**
     * Shared flag read by the bounce loop, the delayed wiggle start and WiggleEndListener;
     * clearing it lets each loop stop at its next end callback instead of cancelling them all.
     */
    private var animationEnabled: Boolean = false
    private var bounceAnimator: ViewPropertyAnimator? = null
    private var applyMenuItem: MenuItem? = null
    /**
     * The theme last passed to onThemeSelected, which is the one shown in the preview;
     * updateTitles reads it to decide whether the premium title and Upgrade action apply.
     */
    private var currentTheme: Theme? = null
    /**
     * Set from viewModel.currentTheme once themes load; the adapter marks the item that is this
     * same instance with the current-theme icon, which is separate from the highlighted selection.
     */
    private var selectedTheme: Theme? = null
    private val preferences = AppPreferences
    private lateinit var screenResolution: Point
    private var contactName: String? = null
    private var phoneNumbers: Collection<String>? = null
    /**
     * Lateinit, assigned in onCreateWithAllPermissionsGiven from EXTRA_PRE_SCREEN, so anything
     * that reads it must run after that point.
     */
    private lateinit var preCallerIdThemeChooserScreen: PreCallerIdThemeChooserScreen

    /**
     * LazyThreadSafetyMode.NONE skips locking, which holds only because the binding is touched
     * from the main thread alone.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { CallerIdThemeChooserBinding.inflate(layoutInflater) }

    /**
     * Shows each theme as a thumbnail of itemWidth by itemHeight pixels and reads the list and
     * selection straight from the activity, so the activity must call notifyDataSetChanged after
     * it replaces themes.
     */
    class ThemeAdapter(private val activity: CallerIdThemeChooserActivity, private val itemWidth: Int, private val itemHeight: Int)
        : RecyclerView.Adapter<BindingViewHolder<CallerIdThemeChooserItemBinding>>() {

        /**
         * Adapter positions whose thumbnail task came back with no bitmap; they are rebound when
         * the network reports it is available again.
         */
        val failedPositions = HashSet<Int>()
        @SuppressLint("StaticFieldLeak")
        private var selectedImageView: ImageView? = null

        init {
            // Tied to the activity's lifecycle. On each true value every failed position is
            // rebound, which starts a fresh thumbnail load, and then the set is cleared.
            NetworkStateLiveData(activity.application)
                .observe(activity) {
                    if (it) {
                        failedPositions.forEach { failedPosition ->
                            notifyItemChanged(failedPosition)
                        }
                        failedPositions.clear()
                    }
                }
        }

        /**
         * Only swaps the indicator drawable; it does not touch activity.selectedIndex.
         */
        fun setSelectionState(imageView: ImageView, selected: Boolean) {
            imageView.setImageResource(if (selected)
                R.drawable.activity_caller_id_theme_chooser__list_item_selected else
                R.drawable.activity_caller_id_theme_chooser__list_item_unselected)
        }

        /**
         * The list stays empty until the theme observer fills it, so the strip has no items while
         * the progress bar shows.
         */
        override fun getItemCount(): Int = activity.themes.size

        /**
         * Two marks are drawn: selected compares the position with activity.selectedIndex, and
         * isCurrent compares by identity with activity.selectedTheme, so one item can carry both,
         * one, or neither.
         */
        override fun onBindViewHolder(holder: BindingViewHolder<CallerIdThemeChooserItemBinding>, position: Int) {
            val selected = position == activity.selectedIndex
            val theme = activity.themes[position]
            val isCurrent = theme === activity.selectedTheme

            holder.binding.apply {
                textView.setDrawablesRelativeRes(if (isCurrent) R.drawable.ic_current else 0)
                if (theme is RemoteTheme) {
                    videoIndicatorView.isInvisible = theme.previewVideo == null
                    premiumIndicatorView.isInvisible = !theme.isPremium
                    textView.text = theme.title

                    val thumbnailUrl = theme.thumbnail.url
                    // Synchronous first try with the same size used for the task below; a non-null
                    // result is shown at once with no background work.
                    val bitmap = ImageAccessHelper.INSTANCE.getBitmap(thumbnailUrl, itemWidth, itemHeight, true, false, false, false)

                    if (bitmap != null) {
                        // Any task still queued for this recycled view is cancelled so an older
                        // thumbnail can't land on top of this one.
                        activity.autoTaskManager.cancelTaskOfView(thumbnailImageView)
                        thumbnailImageView.setImageBitmap(bitmap)

                    } else {
                        // Flat grey placeholder until the task delivers. The task is registered
                        // under this view, so rebinding the view to another position replaces the
                        // earlier task.
                        thumbnailImageView.setImageDrawable(ColorDrawable(0xFFF2F2F2.toInt()))
                        activity.autoTaskManager
                            .addTaskAndCancelPreviousTask(
                                thumbnailImageView,
                                ThumbnailLoadTask(thumbnailUrl, itemWidth, itemHeight, this@apply, this@ThemeAdapter, holder)
                            ).execute()
                    }

                    // The selected item already loads its preview through the view model, so only
                    // the other remote themes are warmed here.
                    if (!selected) {
                        // prefetch the preview resources of items that aren't selected
                        val applicationContext = activity.applicationContext
                        // The application context is captured instead of the activity so the
                        // background job holds no reference to the activity.
                        SyncExecutors.ioExecutor.execute {
                            prefetchResources(applicationContext, theme)
                        }
                    }

                } else if (theme is DefaultTheme) {
                    // The default theme uses a bundled thumbnail, so any pending remote load for
                    // this recycled view is cancelled to keep it from overwriting the image.
                    thumbnailImageView.setImageResource(R.drawable.image_classicthumb)
                    activity.autoTaskManager.cancelTaskOfView(thumbnailImageView)
                    videoIndicatorView.isInvisible = true
                    premiumIndicatorView.isInvisible = true
                    textView.setText(theme.titleResId)
                }

                // Keeps selectedImageView in step with recycling. For example, if the view that
                // showed position 3 as selected is rebound to position 9, unselected, the
                // reference is cleared, so the next click does not reset position 9's indicator.
                setSelectionState(selectionImageView, selected)
                if (selected) {
                    selectedImageView = selectionImageView
                } else if (selectedImageView == selectionImageView) {
                    selectedImageView = null
                }

            }
        }

        /**
         * The root is forced to the computed item size, so every cell matches the list height that
         * the activity set on the RecyclerView.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<CallerIdThemeChooserItemBinding> {
            val binding = CallerIdThemeChooserItemBinding.inflate(activity.layoutInflater, parent, false)

            binding.root.layoutParams.width = itemWidth
            binding.root.layoutParams.height = itemHeight

            return ThemeViewHolder(binding)
                .also {
                    // One listener per created view. It reads holder.layoutPosition when clicked,
                    // so after rebinding it still acts on whatever position the view shows.
                    binding.root.setOnClickListener { view ->
                        onItemClicked(binding, this, activity, it, view)
                    }
                }
        }

        /**
         * Moves the highlight without a rebind: it marks the clicked view, resets the view that
         * was marked before, stores the new index on the activity, then updates the preview and
         * logs a THEME_VIEWED event tagged with the entry screen.
         */
        private fun onItemClicked(binding: CallerIdThemeChooserItemBinding, adapter: ThemeAdapter,
                                  activity: CallerIdThemeChooserActivity, holder: ThemeViewHolder, view: View?) {
            // Clicking the item that is already highlighted does nothing, so the preview is not
            // reloaded and no second view event is sent.
            if (binding.selectionImageView == adapter.selectedImageView) {
                return
            }

            activity.selectedIndex = holder.layoutPosition
            adapter.setSelectionState(binding.selectionImageView, true)
            adapter.selectedImageView?.let {
                adapter.setSelectionState(it, false)
            }

            adapter.selectedImageView = binding.selectionImageView

            val theme = activity.themes[holder.layoutPosition]
            activity.onThemeSelected(theme)

            if (theme is RemoteTheme) {
                "remote theme. id:${theme.id} reached from:${activity.preCallerIdThemeChooserScreen.name}".let {
                    AnalyticsService.trackCallerIdThemeEvent(AnalyticsService.CallerIdThemeEvent.THEME_VIEWED, it)
                }
            } else if (theme is DefaultTheme) {
                "default theme reached from:${activity.preCallerIdThemeChooserScreen.name}".let {
                    AnalyticsService.trackCallerIdThemeEvent(AnalyticsService.CallerIdThemeEvent.THEME_VIEWED, it)
                }
            }
        }

        private fun prefetchResources(context: Context, item: Theme) {
            // The cast holds because onBindViewHolder calls this only from its RemoteTheme branch.
            val theme = item as RemoteTheme
            // Fetches the preview image and, when the theme has one, the preview video, so
            // selecting the theme later can start from those resources.
            FullScreenCallerIdResourcesManager.getUpdatedResources(context, true, theme.previewImage)
            theme.previewVideo?.let {
                FullScreenCallerIdResourcesManager.getUpdatedResources(context, true, it)
            }
        }

        class ThemeViewHolder(binding: CallerIdThemeChooserItemBinding) : BindingViewHolder<CallerIdThemeChooserItemBinding>(binding)

        /**
         * Loads one thumbnail in the background and writes it straight into the binding it was
         * created for; that it is cancelled when the view is reused is what keeps results on the
         * right cell.
         */
        class ThumbnailLoadTask(private val url: String, private val width: Int, private val height: Int,
                                private val binding: CallerIdThemeChooserItemBinding, private val adapter: ThemeAdapter,
                                private val holder: BindingViewHolder<CallerIdThemeChooserItemBinding>)
            : AsyncTaskEx<Void?, Void, Bitmap?>() {

            override fun doInBackground(vararg params: Void?): Bitmap? {
                return try {
                    // Same URL and size as the synchronous try in onBindViewHolder but with
                    // different flags; any exception is turned into null, which marks the item as
                    // failed.
                    ImageAccessHelper.INSTANCE.getBitmap(url, width, height, true, true, true, false)
                } catch (e: Exception) {
                    null
                }
            }

            override fun onPostExecute(result: Bitmap?) {
                super.onPostExecute(result)

                if (result != null) {
                    binding.thumbnailImageView.setImageBitmap(result)

                } else {
                    // The position is read when the load finishes; if the holder is no longer
                    // bound to any adapter position, the failure is not recorded and the cell is
                    // not retried.
                    val position = holder.bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION)
                        adapter.failedPositions.add(position)
                }
            }
        }
    }

    /**
     * Replaced as a whole by the theme observer and indexed by selectedIndex everywhere; before
     * that it is empty.
     */
    private var themes = arrayListOf<Theme>()

    /**
     * The screen that opened the chooser. It sets the menu label, whether Up navigation shows and
     * the analytics labels, and defaults to HISTORY_FRAGMENT_TOOLBAR_ITEM when the extra is
     * missing or of another type.
     */
    enum class PreCallerIdThemeChooserScreen {
        HISTORY_FRAGMENT_TOOLBAR_ITEM,
        FIRST_SHOWN_FROM_MAIN_ACTIVITY,
        CALLER_ID_SETTINGS,
        CONTACT_DETAILS,
        CONTACTS_FRAGMENT,
    }

    /*permissions*/
    override fun getRequiredPermissionsGroups() = PhoneDataGroup.getPermissions()
    /**
     * Activity start is gated on the phone data permission group, and on the overlay permission
     * when that group asks for it; setup runs only in onCreateWithAllPermissionsGiven.
     */
    override fun isSystemAlertPermissionRequired(): Boolean = PhoneDataGroup.requiresOverlay()

    /**
     * While the tutorial overlay is up, Back only dismisses it and records that, matching a tap on
     * the overlay; otherwise it leaves normally.
     */
    override fun onBackPressed() {
        if (binding.tutorialOverlayView.isVisible) {
            binding.tutorialOverlayView.isVisible = false
            preferences.callerIdThemeChooserTutorialClosed = true
        } else {
            super.onBackPressed()
        }
    }

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds one always-visible action whose first label depends only on the entry screen;
        // updateTitles relabels it later through applyMenuItem once a theme is in the preview.
        menu.add(if (preCallerIdThemeChooserScreen == PreCallerIdThemeChooserScreen.FIRST_SHOWN_FROM_MAIN_ACTIVITY) R.string.next else R.string.done)
            .setClickCallback {
                applySelectedTheme()
            }
            .also {
                applyMenuItem = it
            }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // The item is stored so updateTitles can change its label when the chosen theme or premium
        // access changes.
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Reads themes[selectedIndex], so it relies on the list having loaded and an index having been
     * resolved.
     */
    private fun applySelectedTheme() {
        val theme = themes[selectedIndex]
        val isRemoteTheme = theme is RemoteTheme
        // a premium remote theme without access to premium themes leads to the purchase screen,
        // any other theme is applied and the activity finishes with RESULT_OK
        if (!isRemoteTheme || !(theme as RemoteTheme).isPremium || PremiumFeatures.hasAccessToPremiumThemesFeature()) {
            //save it
            val context = this.applicationContext
            // The save runs on the IO executor while the activity finishes right away;
            // phoneNumbers may be null when the activity was opened without a contact.
            SyncExecutors.ioExecutor.execute {
                FullScreenCallerIdResourcesManager.setSelectedTheme(context, theme, phoneNumbers)
            }

            //track
            AnalyticsService.trackCallerIdThemeEvent(AnalyticsService.CallerIdThemeEvent.THEME_APPLIED, "${(theme as? RemoteTheme)?.id} reached from:${preCallerIdThemeChooserScreen.name}")

            // Callers see RESULT_OK only when a theme was applied; the premium path leaves the
            // activity open.
            setResult(Activity.RESULT_OK)
            finish()

        } else {
            //open iab activity
            val intent = InAppBillingActivity.createIntent(this, PrePurchaseScreen.CALLER_ID_THEME_CHOOSER)
            // After returning from billing, onResume runs updateTitles again, so the labels drop
            // the upgrade wording if access was bought.
            startActivity(intent)
        }
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        applyBinding(this, binding)

        // The view model survives configuration changes, so a rotation keeps its loaded data while
        // this method sets up the views again.
        viewModel = ViewModelProvider(this)[CallerIdThemeChooserViewModel::class.java]

        binding.themePreviewBinding.backgroundView.isPreview = true
        contactName = intent.getStringExtra(EXTRA_CONTACT_NAME)

        // Called before preCallerIdThemeChooserScreen is set; this works because applyMenuItem is
        // still null, so the safe call in updateTitles never evaluates the argument that reads the
        // entry screen.
        updateTitles()

        screenResolution = FullScreenCallerIdUtils.getScreenResolution(this, true)

        phoneNumbers = intent.getStringArrayListExtra(EXTRA_PHONE_NUMBERS)
        // API levels above 33 use the typed overload; older ones cast the untyped result, and a
        // wrong type falls back to the default entry screen as well.
        preCallerIdThemeChooserScreen = (if (Build.VERSION.SDK_INT > 33) {
            intent.getSerializableExtra(EXTRA_PRE_SCREEN, PreCallerIdThemeChooserScreen::class.java)
        } else {
            intent.getSerializableExtra(EXTRA_PRE_SCREEN) as? PreCallerIdThemeChooserScreen
        }) ?: PreCallerIdThemeChooserScreen.HISTORY_FRAGMENT_TOOLBAR_ITEM

        // A restored index skips the intent-theme lookup once themes arrive, and the
        // reached-screen event is sent only on a fresh start, not after recreation.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(SAVED_STATE__SELECTED_ITEM_INDEX, -1)
        } else {
            AnalyticsService.trackCallerIdThemeEvent(AnalyticsService.CallerIdThemeEvent.REACHED_CALLER_ID_THEME_CHOOSER_SCREEN, preCallerIdThemeChooserScreen.name)
        }

        // The overlay shows until it is dismissed once, by tap or by Back; the preference keeps it
        // hidden on later launches.
        if (preferences.callerIdThemeChooserTutorialClosed) {
            binding.tutorialOverlayView.isVisible = false
        } else {
            binding.tutorialOverlayView.isVisible = true
            binding.tutorialOverlayView.setOnClickListener {
                binding.tutorialOverlayView.isVisible = false
                preferences.callerIdThemeChooserTutorialClosed = true
            }
        }

        // Must exist before the adapter binds anything, because onBindViewHolder uses it.
        autoTaskManager = AutoTaskManager(this, null, taskExecutor)

        setSupportActionBar(binding.toolbar)
        val activityNotFirstEntryPoint = preCallerIdThemeChooserScreen != PreCallerIdThemeChooserScreen.FIRST_SHOWN_FROM_MAIN_ACTIVITY
        // Up navigation is hidden only when the chooser is the first screen after the main
        // activity.
        supportActionBar!!.setDisplayHomeAsUpEnabled(activityNotFirstEntryPoint)
        supportActionBar!!.setDisplayShowHomeEnabled(activityNotFirstEntryPoint)
        // Next, the preview card's constraint ratio is set to the screen's width to height, for
        // example "1080:2400", so the preview looks like a shrunken screen.
        binding.toolbar.tintNavigationIcon(resolveColor(R.color.colorPrimary))
        (binding.previewContainerCardView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "${screenResolution.x}:${screenResolution.y}"

        val contactKey = intent.getStringExtra(EXTRA_CONTACT_KEY)
        viewModel.loadContactPhoto(contactKey)
        // The second component of the emitted pair is the photo. With no photo, the compact caller
        // ID shows the first character of the contact name on the primary color, or empty text
        // when there is no name.
        viewModel.photoLiveData.observe(this) { (_, bitmap) ->
            if (bitmap == null) {
                val color = resolveColor(R.color.colorPrimary)
                binding.themePreviewBinding.onTopCallerId.circularContactView.setTextAndBackgroundColor(contactName?.firstOrNull()?.toString() ?: "", color)

            } else {
                binding.themePreviewBinding.avatarImageView.setImageDrawable(FullScreenCallerIdUtils.getCircularDrawable(this, bitmap))
                binding.themePreviewBinding.avatarImageView.setBackgroundResource(R.drawable.full_screen_caller_id__contact_circular_frame)
                binding.themePreviewBinding.onTopCallerId.circularContactView.setImageBitmap(bitmap)
            }
        }
        // Without a contact key, fixed sample text fills the preview; with one, it shows the
        // formatted number and name taken from the intent.
        if (contactKey.isNullOrEmpty()) {
            binding.themePreviewBinding.callerTextView.text = "Jordan Example"
            binding.themePreviewBinding.onTopCallerId.subtitleTextView.setTextOrHide("555-555-555")

        } else {
            binding.themePreviewBinding.onTopCallerId.subtitleTextView.setTextOrHide(intent.getStringExtra(EXTRA_FORMATTED_PHONE_NUMBER))
            binding.themePreviewBinding.callerTextView.text = contactName
        }
        // The compact caller ID reuses whichever name the full preview got above, so both layouts
        // show the same caller.
        binding.themePreviewBinding.onTopCallerId.titleTextView.text = binding.themePreviewBinding.callerTextView.text

        val itemWidth = resources.getDimensionPixelSize(R.dimen.activity_caller_id_theme_chooser__list_item_width)
        val itemHeight = resources.getDimensionPixelSize(R.dimen.activity_caller_id_theme_chooser__list_item_height)
        val availableWidth = resources.displayMetrics.widthPixels
        // The strip width comes from LayoutUtils for the full display width. For example, with a
        // 100 by 180 pixel item dimension and a new width of 120, the item height becomes 180 *
        // 120 / 100 = 216.
        val newItemWidth = LayoutUtils.calculateItemWidth(this, R.dimen.activity_caller_id_theme_chooser__list_item_width, availableWidth)
        //we are adapting the height of item view to [newItemWidth]
        val listItemHeight = (itemHeight * newItemWidth) / itemWidth

        binding.recyclerView.layoutParams.height = listItemHeight
        // The title and subtitle are measured by hand, bounded by the screen size, because no
        // layout pass has happened yet in onCreate and their measured heights would otherwise
        // still be zero.
        binding.titleTextView.measure(MeasureSpec.makeMeasureSpec(screenResolution.x, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(screenResolution.y, MeasureSpec.AT_MOST))
        binding.subtitleTextView.measure(MeasureSpec.makeMeasureSpec(screenResolution.x, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(screenResolution.y, MeasureSpec.AT_MOST))
        // Estimates the preview's height as what is left of the display after the list, the status
        // bar, both titles and the card's vertical margins.
        val previewHeight = resources.displayMetrics.heightPixels - listItemHeight - DeviceUtils.getStatusBarHeight(this) - binding.titleTextView.measuredHeight - binding.subtitleTextView.measuredHeight - (binding.previewContainerCardView.layoutParams as MarginLayoutParams).bottomMargin - (binding.previewContainerCardView.layoutParams as MarginLayoutParams).topMargin
        // Scales the fab from full-screen size to preview size. For example, a base of 168 pixels
        // with a preview height of 1200 and a screen height of 2400 gives 84 pixels; the avatar
        // below uses the same factor.
        binding.themePreviewBinding.fab.customSize = (resources.getDimensionPixelSize(R.dimen.full_screen_call__bottom_controls__fab_base_size) * previewHeight) / screenResolution.y
        val avatarSize = (resources.getDimensionPixelSize(R.dimen.full_screen_call__avatar_size) * previewHeight) / screenResolution.y

        binding.themePreviewBinding.avatarImageView.layoutParams.width = avatarSize
        binding.themePreviewBinding.avatarImageView.layoutParams.height = avatarSize

        // The adapter is attached before any themes exist, and the progress bar covers the chooser
        // until the observer below gets a usable response.
        binding.recyclerView.adapter = ThemeAdapter(this, newItemWidth, listItemHeight)
        binding.rootAnimator.displayChildByIdAnimated(R.id.progressBar)
        // An anonymous object is used so onChanged can remove itself; only the first response with
        // more than one theme is used, and any earlier response shows the error panel and keeps
        // the observer for a retry.
        viewModel.themesLiveData.observe(this@CallerIdThemeChooserActivity, object : Observer<FullScreenCallerIdResourcesManager.Themes?> {
            override fun onChanged(themesResponse: FullScreenCallerIdResourcesManager.Themes?) {
                if (themesResponse != null && themesResponse.themes.size > 1) {
                    viewModel.themesLiveData.removeObserver(this)

                    binding.rootAnimator.displayChildByIdAnimated(R.id.chooserView)
                    themes = themesResponse.themes
                    // Only on a fresh start: the theme passed in the intent is matched, a remote
                    // theme by id and a default theme by the first DefaultTheme in the list, and
                    // if nothing matches the view model's current index is used.
                    if (selectedIndex == -1) {
                        val selectedTheme = if (Build.VERSION.SDK_INT > 33) {
                            intent.getParcelableExtra(EXTRA_SELECT_THEME, Theme::class.java)
                        } else {
                            intent.getParcelableExtra<Parcelable>(EXTRA_SELECT_THEME) as? Theme
                        }
                        if (selectedTheme != null) {
                            for ((index, theme) in themes.withIndex()) {
                                if (theme is RemoteTheme) {
                                    if (selectedTheme is RemoteTheme && theme.id == selectedTheme.id) {
                                        selectedIndex = index
                                        break
                                    }
                                } else if (theme is DefaultTheme && selectedTheme is DefaultTheme) {
                                    selectedIndex = index
                                    break
                                }
                            }
                            // The extra is removed once it has been looked up, whether or not a
                            // theme matched.
                            intent.removeExtra(EXTRA_SELECT_THEME)
                        }

                        if (selectedIndex == -1) {
                            selectedIndex = viewModel.currentThemeIndex
                        }

                        // Scrolling happens only when the index was just resolved; after
                        // recreation the index comes from saved state and no scroll is requested
                        // here.
                        binding.recyclerView.scrollToPosition(selectedIndex)
                    }

                    selectedTheme = viewModel.currentTheme
                    if (themes.isNotEmpty()) {
                        // Builds the preview for the starting theme without a click, which also
                        // sets currentTheme and the labels.
                        onThemeSelected(themes[selectedIndex])
                    }

                    // A full refresh is needed because the whole list was replaced and the
                    // selection and current-theme marks may have moved.
                    binding.recyclerView.adapter!!.notifyDataSetChanged()
                } else {
                    binding.rootAnimator.displayChildByIdAnimated(R.id.errorContainer)
                }
            }
        })
        // Callbacks from the preview background. A failed load shows the preview error panel; a
        // successful one shows the preview, starts the fab animation and hides the premium badge
        // for video and animation content.
        binding.themePreviewBinding.backgroundView.loadingListener = (object : DuringCallBackgroundView.LoadingListener() {
            override fun onError() {
                super.onError()
                binding.previewViewSwitcher.displayChildByIdAnimated(R.id.previewErrorContainer)
            }

            override fun onSuccess(resourceType: ResourceType) {
                super.onSuccess(resourceType)
                binding.previewViewSwitcher.displayChildByIdAnimated(R.id.themePreviewView)
                toggleWiggleAnimation(true)
                if (resourceType == ResourceType.VIDEO || resourceType == ResourceType.ANIMATION) {
                    showPremiumBadge(false)
                }
            }
        })

        // Emits the local files for the theme requested through applyRemoteTheme. The badge shows
        // only when those files include no animation or video while the selected remote theme has
        // video or animation content, and the files are then passed to the background view.
        viewModel.previewFilePathsLiveData.observe(this) {
            if (it == null || it.gotError) {
                binding.previewViewSwitcher.displayChildByIdAnimated(R.id.previewErrorContainer)

            } else {
                if (it.resourceToFilePathMap.containsKey(ResourceType.ANIMATION) || it.resourceToFilePathMap.containsKey(ResourceType.VIDEO)) {
                    showPremiumBadge(false)
                } else {
                    val theme = themes[selectedIndex]
                    showPremiumBadge(theme is RemoteTheme && (theme.full.type == ResourceType.VIDEO || theme.full.type == ResourceType.ANIMATION || theme.previewVideo != null))
                }

                binding.themePreviewBinding.backgroundView.loadContent(it.resourceToFilePathMap)
            }
        }
        // Starts the load that feeds themesLiveData; every observer above is registered first, so
        // none of them misses the result.
        viewModel.selectThemeForPhones(phoneNumbers)

        // Retry shows the progress bar again and repeats the load, which reaches the theme
        // observer still registered after the error.
        binding.tryAgainButton.setOnClickListener { onRetryClicked(this, it) }
    }

    @UiThread
    fun onThemeSelected(theme: Theme) {
        this.currentTheme = theme
        updateTitles()
        if (theme is RemoteTheme) {
            binding.themePreviewBinding.avatarImageView.isVisible = true
            binding.themePreviewBinding.callerTextView.isVisible = true
            binding.themePreviewBinding.callDirectionTextView.isVisible = true
            binding.themePreviewBinding.onTopCallerId.root.isInvisible = true
            binding.previewPremiumIndicatorView.isInvisible = !theme.isPremium
            binding.themePreviewBinding.onTopCallerId.root.isInvisible = true

            showPremiumBadge(false)
            // A false result shows the loader panel until previewFilePathsLiveData and the
            // background view's callbacks replace it; a true result shows the preview panel at
            // once.
            if (!viewModel.applyRemoteTheme(theme)) {
                binding.previewViewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
            } else {
                binding.previewViewSwitcher.displayChildByIdAnimated(R.id.themePreviewView)
            }

        } else if (theme is DefaultTheme) {
            // A default theme hides the full-screen caller details, shows the compact caller ID
            // and a bundled background, and passes null to applyRemoteTheme.
            binding.themePreviewBinding.onTopCallerId.root.isVisible = true
            binding.themePreviewBinding.callDirectionTextView.isInvisible = true
            binding.themePreviewBinding.callerTextView.isInvisible = true
            binding.previewPremiumIndicatorView.isInvisible = true
            binding.themePreviewBinding.avatarImageView.isInvisible = true

            showPremiumBadge(false)
            binding.previewViewSwitcher.displayChildByIdAnimated(R.id.themePreviewView)
            toggleWiggleAnimation(true)
            binding.themePreviewBinding.onTopCallerId.root.isVisible = true
            viewModel.applyRemoteTheme(null)
            binding.themePreviewBinding.backgroundView.setImageResource(R.drawable.image_background)
        }
    }

    @UiThread
    private fun toggleWiggleAnimation(enable: Boolean) {
        // Repeated calls with the same value return early, so successes that arrive one after
        // another never start a second bounce loop.
        if (enable == animationEnabled) {
            return
        }

        // Disabling resets the fab's scale and cancels the running bounce; a wiggle spring already
        // running stops at its next end, when WiggleEndListener sees the flag cleared.
        if (!enable) {
            binding.themePreviewBinding.fab.animate().scaleX(1f).scaleY(1f).start()
            bounceAnimator?.cancel()

            animationEnabled = false
        } else {
            animationEnabled = true
            startRingingAnimation()
        }
    }

    @UiThread
    private fun startRingingAnimation() {
        // Each bounce cycle gets a fresh counter of 5, so five wiggle springs run per cycle.
        var wiggleCounter = AtomicInteger(5)
        // The start velocity is -300 dp per second converted to pixels, for example -600 px/s at a
        // density of 2.
        val startVelocity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -300f, resources.displayMetrics)
        val spring = SpringForce(0f)
            .setStiffness(SpringForce.STIFFNESS_HIGH)
            .setDampingRatio(SpringForce.DAMPING_RATIO_HIGH_BOUNCY)

        // The wiggle starts 700 ms into the 1000 ms rise; startWiggleSpring checks the flag again,
        // since the animation may have been disabled during the delay.
        Handler(Looper.getMainLooper()).postDelayed({ startWiggleSpring(spring, startVelocity, wiggleCounter) }, 700L)

        val distancePx = resources.getDimension(R.dimen.full_screen_caller_id__distance_for_vertical_ringing_animation)
        // Raises the fab and scales it to 1.05 over one second; the end action drops it back down,
        // and that drop's end action calls onBounceEnded to repeat, giving a cycle of about two
        // seconds.
        bounceAnimator = binding.themePreviewBinding.fab
            .animate()
            .translationY(-distancePx)
            .setInterpolator(FastOutSlowInInterpolator())
            .setDuration(1000L)
            .scaleX(1.05f).scaleY(1.05f)
            .withEndAction {
                startBounceDown(1000L)
            }.apply {
                start()
            }
    }

    /**
     * Builds the first spring along the x axis; its end listener chains the later springs.
     */
    private fun startWiggleSpring(spring: SpringForce, startVelocity: Float, wiggleCounter: AtomicInteger) {
        wiggleAnimation = SpringAnimation(binding.themePreviewBinding.fab, DynamicAnimation.TRANSLATION_X)
            .setSpring(spring)
            .setStartVelocity(startVelocity)
            .addEndListener(WiggleEndListener(wiggleCounter, this@CallerIdThemeChooserActivity, spring, startVelocity))

        if (animationEnabled) {
            wiggleAnimation?.start()
        }
    }

    /* starts the next spring on the fab each time the previous one ends,
       until the counter runs out or the animation gets disabled
    */
    private class WiggleEndListener(val wiggleCounter: AtomicInteger, val activity: CallerIdThemeChooserActivity, val spring: SpringForce, val startVelocity: Float)
        : DynamicAnimation.OnAnimationEndListener {
        override fun onAnimationEnd(animation: DynamicAnimation<out DynamicAnimation<*>>?, canceled: Boolean, value: Float, velocity: Float) {
            val decrement = wiggleCounter.decrementAndGet()
            // The chain also stops here on a cancelled end when the flag is cleared; clearing
            // wiggleAnimation marks that no spring is running.
            if (decrement == 0 || !activity.animationEnabled) {
                activity.wiggleAnimation = null
                return
            }

            val newVelocity = startVelocity + (startVelocity / decrement)

            activity.wiggleAnimation = SpringAnimation(activity.binding.themePreviewBinding.fab, DynamicAnimation.TRANSLATION_X)
                .setSpring(spring)
                .setStartVelocity(newVelocity)
                .addEndListener(this)
                .apply { start() }
        }
    }

    /**
     * Returns the fab to its rest position and size over the given time, then lets onBounceEnded
     * decide whether to loop.
     */
    private fun startBounceDown(duration: Long) {
        binding.themePreviewBinding.fab
            .animate()
            .translationY(0f)
            .scaleX(1f).scaleY(1f)
            .setInterpolator(FastOutSlowInInterpolator())
            .setDuration(duration)
            .withEndAction {
                onBounceEnded()
            }.start()
    }

    /**
     * The loop continues only while the flag is set, so toggleWiggleAnimation(false), called from
     * onDestroy too, ends it after the current drop.
     */
    private fun onBounceEnded() {
        if (animationEnabled) {
            startRingingAnimation()
        }
    }

    /**
     * Only the theme list load is repeated; the theme observer stays registered after an error, so
     * the new result is handled as on the first try.
     */
    private fun onRetryClicked(it: CallerIdThemeChooserActivity, view: View) {
        it.binding.rootAnimator.displayChildByIdAnimated(R.id.progressBar)
        viewModel.selectThemeForPhones(phoneNumbers)
    }

    private fun updateTitles() {
        val selectedTheme = currentTheme

        // Premium wording applies only to a remote premium theme the user has no access to;
        // otherwise the title depends on whether a contact name was passed.
        val currentThemeIsPremium = selectedTheme != null && selectedTheme is RemoteTheme && selectedTheme.isPremium && !PremiumFeatures.hasAccessToPremiumThemesFeature()
        if (currentThemeIsPremium) {
            binding.titleTextView.setText(R.string.activity_caller_id_theme_chooser__title_for_premium_theme)

        } else if (contactName.isNullOrEmpty()) {
            binding.titleTextView.setText(R.string.activity_caller_id_theme_chooser__title)
        } else {
            binding.titleTextView.setText(R.string.activity_caller_id_theme_chooser__specific_contact_theme__title)
        }
        binding.subtitleTextView.text = if (contactName.isNullOrEmpty()) {
            getString(R.string.activity_caller_id_theme_chooser__subtitle)
        } else {
            getString(R.string.activity_caller_id_theme_chooser__specific_contact_theme__subtitle, contactName)
        }
        // The arguments of the safe call are evaluated only when the menu item exists, so before
        // onCreateOptionsMenu this line neither reads preCallerIdThemeChooserScreen nor checks
        // premium access.
        applyMenuItem?.setTitle(if (currentThemeIsPremium) {
            R.string.upgrade

        } else if (preCallerIdThemeChooserScreen == PreCallerIdThemeChooserScreen.FIRST_SHOWN_FROM_MAIN_ACTIVITY) {
            R.string.next

        } else {
            R.string.action_apply
        })
    }

    /**
     * Showing starts an endless pulse between 1.2 and 0.8 scale, 500 ms per half; hiding makes the
     * view invisible and cancels the animation, and the end action also stops the loop once it
     * finds the view invisible.
     */
    fun showPremiumBadge(show: Boolean) {
        if (show && !binding.themePreviewBinding.customThemeVideoMarkView.isVisible) {
            binding.themePreviewBinding.customThemeVideoMarkView.isVisible = true
            // A mutable holder the Runnable can flip between pulses, choosing scale-up or
            // scale-down for the next leg.
            val isScaleUp = AtomicBoolean(true)
            binding.themePreviewBinding.customThemeVideoMarkView.apply {
                //making sure the animation is not running
                binding.themePreviewBinding.customThemeVideoMarkView.animate().cancel()

                binding.themePreviewBinding.customThemeVideoMarkView.animate().scaleX(if (isScaleUp.get()) 1.2f else 0.8f).scaleY(if (isScaleUp.get()) 1.2f else 0.8f).setDuration(500).withEndAction(object : Runnable {
                    override fun run() {
                        if (binding.themePreviewBinding.customThemeVideoMarkView.isInvisible) {
                            return
                        }
                        isScaleUp.set(!isScaleUp.get())
                        // The Runnable passes itself as the next end action, which keeps the pulse
                        // going with no timer.
                        binding.themePreviewBinding.customThemeVideoMarkView.animate().scaleX(if (isScaleUp.get()) 1.2f else 0.8f).scaleY(if (isScaleUp.get()) 1.2f else 0.8f).setDuration(500).withEndAction(this).start()
                    }
                }).start()
            }
        } else {
            // Only a visible badge is hidden, so repeated hide calls do nothing.
            if (binding.themePreviewBinding.customThemeVideoMarkView.isVisible && !show) {
                binding.themePreviewBinding.customThemeVideoMarkView.isInvisible = true
                binding.themePreviewBinding.customThemeVideoMarkView.animate().cancel()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the bounce loop so no end action restarts the fab animation once the activity is
        // gone.
        toggleWiggleAnimation(false)
    }

    override fun onResume() {
        super.onResume()
        // Relabels the title and action after a return, for example from the billing screen, when
        // premium access may have changed.
        updateTitles()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreateWithAllPermissionsGiven, so the intent theme and the view model's
        // current index don't override the user's pick after recreation.
        outState.putInt(SAVED_STATE__SELECTED_ITEM_INDEX, selectedIndex)
    }

    /**
     * -1 means no index resolved yet; the theme observer fills it from the intent theme or from
     * the view model's current index.
     */
    private var selectedIndex = -1

    companion object {
        const val EXTRA_PRE_SCREEN = "EXTRA_PRE_SCREEN"
        private const val EXTRA_PHONE_NUMBERS = "EXTRA_PHONE_NUMBERS"
        private const val EXTRA_SELECT_THEME = "EXTRA_SELECT_THEME"
        private const val EXTRA_CONTACT_KEY = "EXTRA_CONTACT_KEY"
        private const val EXTRA_CONTACT_NAME = "EXTRA_CONTACT_NAME"
        private const val EXTRA_FORMATTED_PHONE_NUMBER = "EXTRA_FORMATTED_PHONE_NUMBER"
        private const val SAVED_STATE__SELECTED_ITEM_INDEX = "SAVED_STATE__SELECTED_ITEM_INDEX"

        /**
         * Opens the chooser with no contact: no phone numbers, no contact name or key, and no
         * theme to preselect, so the view model's current theme is preselected.
         */
        fun createIntent(context: Context, preCallerIdThemeChooserScreen: PreCallerIdThemeChooserScreen): Intent =
            Intent(context, CallerIdThemeChooserActivity::class.java).putExtra(EXTRA_PRE_SCREEN, preCallerIdThemeChooserScreen)

        /**
         * Per-contact entry: the phone numbers are used when the theme is saved, the theme
         * preselects an item once themes load, and the key loads the contact's photo.
         */
        fun createIntent(context: Context, preCallerIdThemeChooserScreen: PreCallerIdThemeChooserScreen,
                                    phoneNumbers: ArrayList<String>, contactName: String?, theme: Theme?, contactKey: String?,
                                    formattedPhoneNumber: String?): Intent =
            Intent(context, CallerIdThemeChooserActivity::class.java)
                .putExtra(EXTRA_PRE_SCREEN, preCallerIdThemeChooserScreen)
                .putStringArrayListExtra(EXTRA_PHONE_NUMBERS, phoneNumbers)
                .putExtra(EXTRA_CONTACT_NAME, contactName)
                .putExtra(EXTRA_SELECT_THEME, theme)
                .putExtra(EXTRA_CONTACT_KEY, contactKey)
                .putExtra(EXTRA_FORMATTED_PHONE_NUMBER, formattedPhoneNumber)
    }
}
