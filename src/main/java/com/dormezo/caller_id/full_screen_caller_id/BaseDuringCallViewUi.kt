/*
 * Drives a full-screen caller-ID view shown during a call: subclasses build the layout and hand
 * over its widgets, and this base class fills them with the number, the caller's name, address and
 * avatar, and controls muting of an animated background. bindInitialPhoneData shows the bare
 * number first, then bindPhoneCallerInformation picks the avatar, title and subtitles once lookup
 * data arrives. Avatar photos load on a worker thread and are posted back to the main thread. A
 * proximity sensor listener blocks touches while the phone is near the user. Detaching, closing,
 * answering and rejecting all end in releaseResources, which stops the loader, the sensor listener
 * and the LiveData observer; the demo flag skips real telephony calls and photo lookups.
 */
package com.dormezo.caller_id.full_screen_caller_id

import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ResourceType
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import androidx.annotation.UiThread
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.contacts.util.CallHangupHelper
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.images.ContactImagesManager
import kotlin.concurrent.thread

/**
 * Property initializers run in declaration order inside the base constructor, so prepareRootView
 * and then each abstract getter is called before any subclass property of its own is initialized;
 * implementations must not depend on such properties.
 */
@UiThread
abstract class BaseDuringCallViewUi(inflater: LayoutInflater, parent: ViewGroup?, val isUsedJustForDemo: Boolean = false) {

    val context: Context = inflater.context

    val rootView: ViewGroup = prepareRootView(inflater, parent)

    @UiThread
    abstract fun prepareRootView(inflater: LayoutInflater, parent: ViewGroup?): ViewGroup

    private val avatarImageViewSwitcher = getAvatarImageViewSwitcher()

    @UiThread
    abstract fun getAvatarImageViewSwitcher(): ImageSwitcher

    private val muteButton = getMuteButton()

    @UiThread
    abstract fun getMuteButton(): View

    private val muteImageView = getMuteImageView()

    @UiThread
    abstract fun getMuteImageView(): ImageView

    private val duringCallBackgroundView = getDuringCallBackgroundView()

    open var title: String? = null

    @UiThread
    abstract fun getDuringCallBackgroundView(): DuringCallBackgroundView

    /**
     * Maps the background player's volume mode to the mute button: both muted modes show the off
     * icon, both unmuted modes show the on icon, and any other mode hides the button while keeping
     * its layout space.
     */
    private val playerVolumeModeObserver = Observer<DuringCallBackgroundView.PlayerVolumeMode> {
        when (it) {
            DuringCallBackgroundView.PlayerVolumeMode.MUTED_WHILE_RINGTONE_IS_MUTED, DuringCallBackgroundView.PlayerVolumeMode.MUTED_WHILE_RINGTONE_IS_PLAYING -> {
                muteButton.visibility = View.VISIBLE
                muteImageView.setImageResource(R.drawable.volume_off)
            }

            DuringCallBackgroundView.PlayerVolumeMode.UNMUTED_WHILE_RINGTONE_IS_MUTED, DuringCallBackgroundView.PlayerVolumeMode.UNMUTED_WHILE_RINGTONE_IS_PLAYING -> {
                muteButton.visibility = View.VISIBLE
                muteImageView.setImageResource(R.drawable.volume_on)
            }

            else -> {
                muteButton.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The observer is registered with observeForever, so it stays attached regardless of any
     * lifecycle and is removed only by releaseResources or when a remote theme is shown.
     */
    init {
        duringCallBackgroundView.playerVolumeModeMutableLiveData.observeForever(playerVolumeModeObserver)
        duringCallBackgroundView.setImageResource(R.drawable.image_background)
        muteButton.setOnClickListener { duringCallBackgroundView.toggleMute() }

        avatarImageViewSwitcher.setFactory {
            AppCompatImageView(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        }

        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            // Detaching from the window is the fallback release point when no explicit answer,
            // reject or close happened first.
            override fun onViewDetachedFromWindow(v: View) {
                releaseResources()
            }
        })

        rootView.systemUiVisibility = getRootViewSystemUiVisibility()

        setEnableProximityCheckToBlockTouch(true)

        getCloseButton()?.setOnClickListener {
            // A tap while the sensor reports the device as near is ignored, so a cheek or ear
            // touching the screen cannot close the view.
            if (isDeviceCloseToUser)
                return@setOnClickListener

            Events.OnCloseFullScreenDuringCall().dispatch()
            releaseResources()
        }
    }

    open var isBigSpammer = false

    private var isShowingContactPhoto = false
    private var loadingContactImageThread: Thread? = null

    @SuppressLint("CheckResult")
    @UiThread
    open fun bindInitialPhoneData(phoneToShow: String?) {
        // A null or blank number is treated as a hidden caller: the title becomes the
        // private-number text and no subtitles are set.
        if (phoneToShow.isNullOrBlank()) {
            title = context.getString(R.string.private_number)
            return
        }

        title = phoneToShow

        if (!isUsedJustForDemo) {
            // Outside demo mode the subtitles cycle through the identifying-number strings with
            // the 1000 ms default interval and no animation.
            setSubtitles(false, *context.resources.getStringArray(R.array.full_screen_caller_id__identifying_number_))
        }
    }

    @UiThread
    open fun bindPhoneCallerInformation(phoneCallerInformation: PhoneCallerInformation, phoneToShow: String?) {
        val gotInformationToShow = phoneCallerInformation.hasInformationToShow()
        // The spammer flag is only overwritten when there is something to show, so a remote result
        // without a name keeps the previous value.
        if (gotInformationToShow) {
            isBigSpammer = phoneCallerInformation.isBigSpammer
        }

        bindAvatarView(gotInformationToShow, phoneCallerInformation)
        bindTitleAndSubtitles(gotInformationToShow, phoneCallerInformation, phoneToShow)
    }

    /**
     * Once a real photo is shown, isShowingContactPhoto stops later binds from replacing it with
     * the initial letter.
     */
    fun setBitmapToAvatarView(bitmap: Bitmap) {
        avatarImageViewSwitcher.setImageDrawable(FullScreenCallerIdUtils.getCircularDrawable(context, bitmap))
        avatarImageViewSwitcher.currentImageView().setBackgroundResource(R.drawable.full_screen_caller_id__contact_circular_frame)

        // 4 dp is converted to pixels for the current screen; at a density of 2.0 this gives 8 px
        // of padding inside the circular frame.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            context.resources.displayMetrics
        ).toInt()
        avatarImageViewSwitcher.currentImageView().setPaddingRelative(padding, padding, padding, padding)
        isShowingContactPhoto = true
    }

    @SuppressLint("MissingPermission")
    @UiThread
    open fun bindAvatarView(gotInformationToShow: Boolean, phoneCallerInformation: PhoneCallerInformation) {
        if (!gotInformationToShow) {
            return
        }

        if (isUsedJustForDemo) {
            // In demo mode the avatar only changes under a customized theme, where a circular demo
            // picture is layered under the frame; either way the method returns here.
            if (FullScreenCallerIdResourcesManager.isUsingCustomizedTheme()) {
                avatarImageViewSwitcher.setImageDrawable(
                    LayerDrawable(
                        arrayOf<Drawable?>(
                            context.run {
                                val bitmap = BitmapFactory.decodeResource(resources, R.drawable.incoming_call_pic_demo)
                                FullScreenCallerIdUtils.getCircularDrawable(this, bitmap)
                            },
                            AppCompatResources.getDrawable(context, R.drawable.full_screen_caller_id__contact_circular_frame)
                        )
                    )
                )
            }

            return
        }

        val name = phoneCallerInformation.personName?.trim()
        val photoUrl = phoneCallerInformation.photoUrl
        val addressBookContactKey = phoneCallerInformation.addressBookContactKey

        // A photo fetch is attempted when either the photo URL or the address-book key is present.
        val gotAvatarInformationToFetch = !photoUrl.isNullOrBlank() || !addressBookContactKey.isNullOrBlank()
        // Spammers get the spam mark with no frame, and the photo flag is reset so a later
        // non-spam bind redraws the placeholder.
        if (phoneCallerInformation.isBigSpammer) {
            avatarImageViewSwitcher.setImageResource(R.drawable.ic_spam_mark)
            avatarImageViewSwitcher.currentImageView().background = null
            isShowingContactPhoto = false
        } else {
            if (!isShowingContactPhoto) {
                // The placeholder is the first character of the trimmed name; an empty name gives
                // null and the avatar is cleared.
                val profileImageCharFromName = name?.getOrNull(0)

                if (profileImageCharFromName != null) {
                    avatarImageViewSwitcher.setImageDrawable(
                        TextDrawable(context, profileImageCharFromName.toString(), R.drawable.ic_spinner_theme, 0.5f)
                    )
                } else {
                    avatarImageViewSwitcher.setImageDrawable(null)
                }
                avatarImageViewSwitcher.currentImageView().background = null
            }

            if (gotAvatarInformationToFetch) {

                if (isUsedJustForDemo) {
                    val drawable = AppCompatResources.getDrawable(context, R.drawable.incoming_call_pic_demo)!!
                    setBitmapToAvatarView(FullScreenCallerIdUtils.convertDrawableToBitmap(drawable))
                } else {
                    // Interrupting the previous loader, together with the identity check in the
                    // posted block, makes only the most recent request able to set the avatar.
                    loadingContactImageThread?.interrupt()

                    // The size is read here on the UI thread and captured by the worker, which
                    // requests a square image of that many pixels.
                    val avatarImageSize = getAvatarImageSize()

                    val mainLooper = Looper.getMainLooper()
                    val mainHandle = Handler(mainLooper)

                    loadingContactImageThread = thread(start = true) {
                        // The first lookup uses the address-book contact key and skips the cache.
                        // args: key, url, use caches, download, retry, from contacts, w, h, big, high quality
                        var bitmap = ContactImagesManager.INSTANCE.getProfileImageWithUrlPriority(
                            addressBookContactKey, null, false, false, false, true,
                            avatarImageSize, avatarImageSize, true, true
                        )
                        if (Thread.currentThread().isInterrupted)
                            return@thread

                        // If the contact lookup finds nothing, the URL is tried with caches,
                        // download and retry enabled.
                        if (bitmap == null) {
                            bitmap = ContactImagesManager.INSTANCE.getProfileImageWithUrlPriority(
                                null, photoUrl, true, true, true, false,
                                avatarImageSize, avatarImageSize, true, true
                            )
                        }

                        // Interruption is checked after each blocking lookup so a replaced or
                        // released loader stops before touching the UI.
                        if (Thread.currentThread().isInterrupted)
                            return@thread

                        // The worker's own thread object is captured so the main-thread block can
                        // tell whether it is still the current loader.
                        val loader = Thread.currentThread()
                        mainHandle.post {
                            // The bitmap is applied only if this loader was not interrupted, has
                            // not been replaced, and the root view is still in a window; a null
                            // bitmap leaves the placeholder.
                            if (!loader.isInterrupted && loadingContactImageThread === loader && rootView.isAttachedToWindow) {
                                bitmap?.also {
                                    setBitmapToAvatarView(it)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses title and subtitles from name and address: without a name the number is the title
     * and the address (or nothing) the subtitle; with a name only, the number is the subtitle;
     * with both, number and address alternate every 2000 ms.
     */
    @UiThread
    open fun bindTitleAndSubtitles(gotInformationToShow: Boolean, phoneCallerInformation: PhoneCallerInformation, phoneToShow: String?) {
        if (!gotInformationToShow) {
            // With nothing to show, a remote lookup made while offline explains itself with the
            // no-internet text; otherwise the subtitle is blanked.
            if (!phoneCallerInformation.isLocalData && !PhoneUtil.isInternetOn(context)) {
                setSubtitles(
                    true,
                    context.getString(R.string.no_internet_connection_toast)
                )
            } else {
                setSubtitles(true, "")
            }
            return
        }

        val address = phoneCallerInformation.address?.trim()
        val name = phoneCallerInformation.personName?.trim()

        if (name.isNullOrBlank()) {
            title = phoneToShow
            setSubtitles(true, address ?: "")
        } else {
            if (address.isNullOrBlank()) {
                title = name
                setSubtitles(true, phoneToShow!!)
            } else {
                title = name
                setSubtitles(true, 2000, phoneToShow!!, address)
            }
        }
    }

    @UiThread
    abstract fun setBlockTouches(blockTouches: Boolean)

    /**
     * The interval is in milliseconds and sets how long each of several subtitles stays before
     * switching to the next.
     */
    @UiThread
    abstract fun setSubtitles(animate: Boolean, timeBetweenAutoSwitchingInMs: Long, vararg charSequences: CharSequence)

    /**
     * Uses a 1000 ms switching interval.
     */
    @UiThread
    fun setSubtitles(animate: Boolean, vararg charSequences: CharSequence) {
        setSubtitles(animate, 1000, *charSequences)
    }

    /**
     * The analytics event is sent even in demo mode; only the real answer is skipped there.
     */
    @UiThread
    open fun answerCall() {
        AnalyticsService.trackCallerIdThemeEvent(AnalyticsService.CallerIdThemeEvent.USER_REQUESTED_TO_ANSWER_CALL)
        if (!isUsedJustForDemo) {
            CallHangupHelper.answerCall(context)
        }
        Events.OnCloseFullScreenDuringCall().dispatch()
        releaseResources()
    }

    /**
     * OnRequestedToEndCall is dispatched before the close event, so listeners learn of the
     * rejection before the view closes.
     */
    @UiThread
    protected fun endCall() {
        AnalyticsService.trackCallerIdThemeEvent(AnalyticsService.CallerIdThemeEvent.USER_REQUESTED_TO_REJECT_CALL)
        if (!isUsedJustForDemo) {
            CallHangupHelper.endCall(context)
        }
        Events.OnRequestedToEndCall().dispatch()
        Events.OnCloseFullScreenDuringCall().dispatch()
        releaseResources()
    }

    /**
     * A remote theme passes the full resource's device path keyed by its type; with no path the
     * map is empty but is still loaded.
     */
    fun onGotThemeToShow(theme: Theme) {
        when (theme) {
            is RemoteTheme -> {
                val themePackFileByTypeMap = HashMap<ResourceType, String>()
                theme.full.deviceFilePath?.let {
                    themePackFileByTypeMap[theme.full.type] = it
                }

                duringCallBackgroundView.loadContent(themePackFileByTypeMap)

                // Detaching the observer and hiding the button means later volume-mode changes no
                // longer bring the mute control back under a remote theme.
                duringCallBackgroundView.playerVolumeModeMutableLiveData.removeObserver(playerVolumeModeObserver)
                muteButton.visibility = View.INVISIBLE

                if (!isUsedJustForDemo) {
                    AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.SHOWING_CALLER_ID_THEME_DURING_CALL)
                }
            }
            is DefaultTheme -> {}
        }
    }

    /**
     * Safe to call more than once: close or answer followed by detach runs it twice, the sensor
     * step does nothing without a listener, and removing an unregistered observer has no effect.
     */
    @UiThread
    open fun releaseResources() {
        loadingContactImageThread?.interrupt()
        setEnableProximityCheckToBlockTouch(false)
        duringCallBackgroundView.playerVolumeModeMutableLiveData.removeObserver(playerVolumeModeObserver)
    }

    /**
     * Finalizers run off the main thread, so the release is posted to the main looper, where the
     * UI-thread work must happen.
     */
    protected open fun finalize() {
        //make sure everything is released even if the view was never detached
        Handler(Looper.getMainLooper()).post { releaseResources() }
    }

    open fun getRootViewSystemUiVisibility(): Int {
        // Hides the status bar, dims the navigation bar and lays the content out behind both, with
        // a stable layout.
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Used as both width and height of the requested avatar bitmap.
     */
    open fun getAvatarImageSize(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.full_screen_call__avatar_size)
    }

    @UiThread
    open fun getCloseButton(): View? {
        return null
    }

    open fun getRootViewLayoutParamsForDuringCall(): WindowManager.LayoutParams {
        // API 26 and later require the application-overlay type for windows over other apps; older
        // versions use the system-error type.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
        }

        // Not focusable and not touch-modal, so key input and touches outside the window go to the
        // windows beneath; it shows over the lock screen and is drawn opaque.
        return WindowManager.LayoutParams(
            type,
            (WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED),
            PixelFormat.OPAQUE
        ).apply {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        }
    }

    @UiThread
    open fun isAllowedToBeShown(): Boolean {
        return true
    }

    /**
     * Set by the proximity listener and read by the close handler; touches are blocked while it is
     * true.
     */
    var isDeviceCloseToUser = false

    private var sensorManager: SensorManager? = null
    private var proximitySensorListener: SensorEventListener? = null

    @UiThread
    protected fun setEnableProximityCheckToBlockTouch(enable: Boolean) {
        // The SensorManager is fetched lazily from the application context and cached; the
        // non-null assertion throws if the service is unavailable.
        val manager = sensorManager ?: ContextCompat.getSystemService(context.applicationContext, SensorManager::class.java)!!
            .apply { sensorManager = this }

        if (enable) {
            // Enabling is idempotent: an existing listener means registration already happened.
            if (proximitySensorListener != null)
                return

            // Devices without a proximity sensor simply never block touches.
            val proximitySensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY) ?: return

            proximitySensorListener = object : SensorEventListener {
                override fun onSensorChanged(sensorEvent: SensorEvent) {
                    // A reading below the sensor's maximum range counts as near; with a 5 cm
                    // maximum, 0 is near and blocks touches, while 5 is far and unblocks them.
                    isDeviceCloseToUser = sensorEvent.values[0] < proximitySensor.maximumRange
                    setBlockTouches(isDeviceCloseToUser)
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
            }.also { l ->
                manager.registerListener(l, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
        } else {
            // Disabling clears the near flag, unregisters the listener and nulls it so a later
            // enable can register again.
            proximitySensorListener?.let { listener ->
                isDeviceCloseToUser = false
                try {
                    manager.unregisterListener(listener)
                } catch (e: NullPointerException) {
                    // A NullPointerException from unregistering is swallowed, and reported to
                    // analytics only on Android 10 and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        AnalyticsService.trackException("BaseDuringCallViewUi - NPE - unregisterListener -listener==null?:${listener == null} manager==null?${sensorManager == null}", e)
                    }
                }
                proximitySensorListener = null
            }
        }
    }

    /**
     * Mutable carrier for lookup results; isLocalData defaults to true, marking data as found on
     * the device.
     */
    class PhoneCallerInformation {
        var address: String? = null
        var isBigSpammer = false
        var numberOfSpamReports = 0
        var personName: String? = null
        var photoUrl: String? = null
        var addressBookContactKey: String? = null
        var isLocalData = true

        fun hasInformationToShow(): Boolean {
            // Local data always counts as showable; remote data needs a non-blank name, so a
            // remote result with only an address returns false.
            return if (this.isLocalData) true else !personName.isNullOrBlank()
        }
    }
}
