/*
 * Shows caller details in a floating overlay window during a call, which the user can drag up and
 * down or swipe sideways to dismiss. prepareRootView inflates the binding, and every other member
 * reads that binding, so it must run first. getRootViewLayoutParamsForDuringCall builds the window
 * parameters and installs a touch listener that keeps editing those same parameters while the user
 * drags. A vertical drag moves the window through the WindowManager and records the new Y in
 * lastYUsed. releaseResources saves that Y under the current screen state, and the next floating
 * view reads it back as its starting position.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdConstants.ALLOW_FLOATING_CALLER_ID_BEING_SHOWN_IN_LANDSCAPE
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdConstants.FLOATING_VIEW_HEIGHT_AS_PERCENTAGE_OF_AVAILABLE_SCREEN_HEIGHT
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdConstants.FLOATING_VIEW_MIN_X_PERCENTAGE_TO_TRIGGER_CLOSING
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdConstants.MIN_HEIGHT_FOR_FLOATING_VIEW_TO_BE_SHOWN_IN_DP
import com.dormezo.syncmeapp.R
import app.ui.binding.FloatingCallerIdBinding
import app.prefs.RemoteConfigPrefs
import app.util.DeviceUtils
import app.util.KeyboardUtils
import kotlin.math.abs
import kotlin.math.max

/**
 * isScreenAwakeAndUnlocked chooses which pair of saved positions is read and written, so positions
 * used on the lock screen and on the unlocked screen are kept apart.
 */
class FloatingDuringCallViewUi(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    isUsedJustForDemo: Boolean,
    private val isScreenAwakeAndUnlocked: Boolean,
) :
    BaseDuringCallViewUi(inflater, parent, isUsedJustForDemo) {

    //region view binding
    private lateinit var binding: FloatingCallerIdBinding
    //endregion

    override fun getAvatarImageSize(): Int = context.resources.getDimensionPixelSize(R.dimen.floating_caller_id__avatar_size)

    override fun getAvatarImageViewSwitcher(): ImageSwitcher = binding.avatarImageViewSwitcher

    override fun getDuringCallBackgroundView(): DuringCallBackgroundView = binding.duringCallBackgroundView

    /**
     * Returns the same params instance that the touch listener later edits and passes to
     * updateViewLayout. It reads binding.root, so prepareRootView must have run before it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun getRootViewLayoutParamsForDuringCall(): LayoutParams {
            // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O onwards, and
            // TYPE_SYSTEM_ERROR is used on older versions.
            val windowLayoutType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    LayoutParams.TYPE_SYSTEM_ERROR
                }
            val screenRes = FullScreenCallerIdUtils.getScreenResolution(context, false)

            // The window is not focusable and not touch modal, so touches outside it reach the
            // windows below. FLAG_SHOW_WHEN_LOCKED lets it appear over the lock screen.
            val params = LayoutParams(
                windowLayoutType,
                LayoutParams.FLAG_SHOW_WHEN_LOCKED.or(LayoutParams.FLAG_FULLSCREEN)
                    .or(LayoutParams.FLAG_LAYOUT_NO_LIMITS).or(LayoutParams.FLAG_NOT_TOUCH_MODAL).or(LayoutParams.FLAG_NOT_FOCUSABLE),
                PixelFormat.TRANSLUCENT
            )

            val heightInPixels: Int
            val minY: Float
            params.apply {
                // Multiplies before dividing so integer division keeps precision. For example, 60
                // * 2000 / 100 gives a window 1200 px high.
                heightInPixels = FLOATING_VIEW_HEIGHT_AS_PERCENTAGE_OF_AVAILABLE_SCREEN_HEIGHT * screenRes.y / 100
                // The top limit is the status bar height, which keeps the window below the status
                // bar.
                minY = DeviceUtils.getStatusBarHeight(context).toFloat()

                height = heightInPixels
                softInputMode = LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                gravity = Gravity.TOP
            }

            // The lowest allowed top edge keeps the whole window above the navigation bar. For
            // example, 2000 - 120 - 1200 gives 680.
            val maxY: Float = (screenRes.y - DeviceUtils.getNavigationBarHeight(context) - heightInPixels).toFloat()

            //read saved Y based on the screenstate (on/off)
            val savedY =
                if (isScreenAwakeAndUnlocked) {
                    // With nothing saved, the window starts at the bottom when the screen is
                    // unlocked and at the top when it is not.
                    RemoteConfigPrefs.getFloatingPositionScreenOn() ?: maxY.toInt()
                } else {
                    RemoteConfigPrefs.getFloatingPositionScreenOff() ?: minY.toInt()
                }

            //try to keep in bounds
            params.y = savedY.coerceIn(minY.toInt(), maxY.toInt())

            val windowManager = ContextCompat.getSystemService(context.applicationContext, WindowManager::class.java)!!

            val slopDistance: Int
            val minFlingVelocityInPxPerSeconds: Int
            val maxFlingVelocityInPxPerSeconds: Int


            // Slop and fling limits are density-scaled, so gestures feel the same across screens.
            ViewConfiguration.get(context).run {
                slopDistance = scaledTouchSlop
                minFlingVelocityInPxPerSeconds = scaledMinimumFlingVelocity
                maxFlingVelocityInPxPerSeconds = scaledMaximumFlingVelocity
            }

            // Handles the whole gesture on the root. A gesture locks to one axis once it passes
            // the touch slop, and the listener consumes every event it gets.
            binding.root.setOnTouchListener(object : View.OnTouchListener {
                /**
                 * Axis of the current drag gesture, chosen once the touch moved beyond the slop
                 */
                var draggingOrientation = DraggingOrientation.NONE

                private val MIN_X_PERCENTAGE_TO_TRIGGER_CLOSING = FLOATING_VIEW_MIN_X_PERCENTAGE_TO_TRIGGER_CLOSING
                // The close distance is a fraction of the screen width. For example, 0.5 * 1080 =
                // 540 px.
                private val X_TO_MOVE_TO_TRIGGER_CLOSING_IN_PX = MIN_X_PERCENTAGE_TO_TRIGGER_CLOSING * screenRes.x
                var currentPercentageX = 0f

                /**
                 * Last handled touch position and the view's Y position on screen while dragging
                 */
                private var prevX: Float = 0f
                private var prevY: Float = 0f
                private var viewYPos = 0f
                // Reused buffer for getLocationOnScreen, so no array is allocated per gesture.
                private val tempArray = IntArray(2)
                var velocityTracker: VelocityTracker? = null

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            binding.root.apply {
                                // Stops a running snap-back or fade, so the new drag starts from
                                // the current translation and alpha.
                                animate().cancel()
                            }
                            draggingOrientation = DraggingOrientation.NONE

                            // The tracker lives for one gesture and is recycled on ACTION_UP or
                            // ACTION_CANCEL.
                            velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
                            prevX = event.rawX
                            prevY = event.rawY
                        }

                        MotionEvent.ACTION_MOVE -> {
                            velocityTracker?.addMovement(event)

                            // prevX and prevY stay at the touch-down point until an axis is
                            // chosen, so the first drag step includes the slop already travelled.
                            if (draggingOrientation == DraggingOrientation.NONE) {
                                val dy = abs(event.rawY - prevY)
                                val dx = abs(event.rawX - prevX)

                                //horizontal if beyond slop and not less than the vertical movement, else vertical if beyond slop
                                draggingOrientation =
                                    if (dx > slopDistance && dx >= dy) DraggingOrientation.HORIZONTAL
                                    else if (dy > slopDistance) DraggingOrientation.VERTICAL
                                    else return true

                                // The view's screen Y is captured once, when the vertical or
                                // horizontal axis is locked. After that it is tracked by adding
                                // deltas.
                                v.getLocationOnScreen(tempArray)
                                viewYPos = tempArray[1].toFloat()
                            }

                            when (draggingOrientation) {
                                DraggingOrientation.HORIZONTAL -> {
                                    val prevTransition = binding.root.translationX
                                    // For example, translation 100 plus a 30 px finger move gives
                                    // 130. The result is truncated to whole pixels and clamped to
                                    // plus or minus the screen width.
                                    val newTranslationX = (prevTransition + (event.rawX - prevX)).toInt().coerceIn(-screenRes.x, screenRes.x)
                                    var deltaTransition = newTranslationX - prevTransition
                                    if (deltaTransition == 0f) {
                                        return true
                                    }

                                    binding.root.translationX += deltaTransition

                                    // The fraction is capped at 1. With a 540 px threshold, a
                                    // translation of 270 gives 0.5 and alpha 0.5, and 540 or more
                                    // gives alpha 0.
                                    val percentageLeftOrRight = abs(binding.root.translationX).coerceAtMost(X_TO_MOVE_TO_TRIGGER_CLOSING_IN_PX) / X_TO_MOVE_TO_TRIGGER_CLOSING_IN_PX
                                    currentPercentageX = percentageLeftOrRight

                                    binding.root.alpha = 1 - percentageLeftOrRight
                                    prevX = event.rawX
                                }

                                DraggingOrientation.VERTICAL -> {
                                    // prevY is updated only after a real move. When the window
                                    // sits at minY or maxY, further finger travel is not lost and
                                    // applies once the finger turns back.
                                    val newViewYPos = (viewYPos + (event.rawY - prevY)).coerceIn(minY, maxY)
                                    val deltaTransitionY = (newViewYPos - viewYPos).toInt()

                                    if (deltaTransitionY == 0) {
                                        return true
                                    }

                                    viewYPos = newViewYPos
                                    params.y += deltaTransitionY
                                    // Remembered so releaseResources can save the position the
                                    // user dragged to.
                                    lastYUsed = params.y
                                    windowManager.updateViewLayout(v, params)
                                    prevY = event.rawY
                                }

                                else -> {}
                            }
                        }

                        MotionEvent.ACTION_UP -> {
                            if (draggingOrientation == DraggingOrientation.HORIZONTAL) {
                                // The fraction is measured against
                                // X_TO_MOVE_TO_TRIGGER_CLOSING_IN_PX and compared with the same
                                // 0.5. On a 1080 px screen, the view therefore closes once it is
                                // dragged 270 px or more.
                                var shouldClose = currentPercentageX >= MIN_X_PERCENTAGE_TO_TRIGGER_CLOSING

                                velocityTracker?.let {
                                    if (!shouldClose) {
                                        it.addMovement(event)

                                        //a fling towards the side the view was dragged to also closes it
                                        it.computeCurrentVelocity(1000)
                                        val xVelocity = it.xVelocity

                                        val absoluteVelocity: Float = abs(xVelocity)
                                        // A positive translation means the view was dragged right,
                                        // so a fling must also go right to close it. At
                                        // translation 0 only a leftward fling counts.
                                        val directionToClose = binding.root.translationX > 0;

                                        shouldClose = minFlingVelocityInPxPerSeconds <= absoluteVelocity
                                                && absoluteVelocity <= maxFlingVelocityInPxPerSeconds
                                                && (xVelocity > 0) == directionToClose
                                    }
                                }

                                binding.root.animate().cancel()
                                if (!shouldClose) {
                                    binding.root.animate()
                                        .translationX(0f)
                                        .alpha(1f)
                                        .start()
                                } else {
                                    // Closing fades the view out, then hides it, dispatches the
                                    // close event and releases resources. Releasing resources
                                    // saves the last dragged Y.
                                    binding.root.animate()
                                        .alpha(0f)
                                        .withEndAction {
                                            binding.root.isGone = true
                                            Events.OnCloseFullScreenDuringCall().dispatch()
                                            releaseResources()
                                        }.start()
                                }
                            }

                            // Recycled on every ACTION_UP, whichever axis the gesture used.
                            velocityTracker?.recycle()
                            velocityTracker = null
                        }

                        MotionEvent.ACTION_CANCEL -> {
                            // A cancelled horizontal swipe never closes the view. It only animates
                            // the view back to its resting place and full alpha.
                            if (draggingOrientation == DraggingOrientation.HORIZONTAL) {
                                binding.root.animate().cancel()
                                binding.root.animate()
                                    .translationX(0f)
                                    .alpha(1f)
                                    .start()
                            }

                            velocityTracker?.recycle()
                            velocityTracker = null
                        }
                    }

                    return true
                }
            })

            return params
        }

    /**
     * The fade-in runs only on a false-to-true change. Setting true again just keeps the mask
     * visible, and the top shadow is hidden while the mask shows.
     */
    override var isBigSpammer: Boolean = false
        @UiThread
        set(value) {
            val animate = !field && value
            field = value

            binding.spamMaskView.apply {
                if (animate) {
                    alpha = 0f
                    this.animate()
                        .alpha(1f)
                        .setDuration(1000)
                        .start()
                }

                isVisible = value
            }

            binding.topShadow.isGone = value
        }

    /**
     * Last Y position set by dragging the view vertically
     */
    private var lastYUsed: Int? = null

    private enum class DraggingOrientation {
        NONE, VERTICAL, HORIZONTAL
    }

    /**
     * Requires the base checks to pass, and a non-landscape orientation unless landscape is
     * allowed. It also requires the root's layout params height to exceed the minimum. For
     * example, 200 dp at density 3 is 600 px, so a 1200 px window may be shown.
     */
    override fun isAllowedToBeShown(): Boolean {
        if (super.isAllowedToBeShown() && (ALLOW_FLOATING_CALLER_ID_BEING_SHOWN_IN_LANDSCAPE || context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            //if actual height is less than our min. height in pixels, we should avoid drawing the floating UI
            val minHeightAllowedToDrawFloatingUi = KeyboardUtils.convertDpToPixels(context, MIN_HEIGHT_FOR_FLOATING_VIEW_TO_BE_SHOWN_IN_DP)
            return minHeightAllowedToDrawFloatingUi < binding.root.layoutParams.height
        }

        return false
    }

    override fun getRootViewSystemUiVisibility(): Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LOW_PROFILE

    @SuppressLint("ClickableViewAccessibility")
    override fun prepareRootView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
    ): ViewGroup {
        // Inflated without attaching to the parent, since the root is placed in its own window
        // with the params from getRootViewLayoutParamsForDuringCall.
        binding = FloatingCallerIdBinding.inflate(inflater, parent, false)
        binding.duringCallBackgroundView.enableTopCropForVideo = true

        // Consumes every touch while visible, so the views beneath it do not react.
        // setBlockTouches toggles it.
        binding.touchBlockerView.setOnTouchListener { _, _ ->
            //blocker
            true
        }

        return binding.root
    }

    @UiThread
    override fun releaseResources() {
        super.releaseResources()

        //update last Y according to screen state
        val lastY = lastYUsed
        if (lastY != null) {
            if (isScreenAwakeAndUnlocked) {
                RemoteConfigPrefs.setFloatingPositionScreenOn(lastY)
            } else {
                RemoteConfigPrefs.setFloatingPositionScreenOff(lastY)
            }
        }

    }

    override fun setBlockTouches(blockTouches: Boolean) {
        binding.touchBlockerView.isVisible = blockTouches
    }

    override var title: String? = null
        /**
         * The value is stored and then shown in the title switcher, with null passed through as
         * given.
         */
        @UiThread
        set(value) {
            field = value
            binding.callerTitleTextViewSwitcher.setText(value)
        }

    override fun setSubtitles(animate: Boolean, timeBetweenAutoSwitchingInMs: Long, vararg charSequences: CharSequence) {
        binding.callerSubtitleTextViewSwitcher.apply {
            // The interval is set before the texts, so the auto-switching that starts with the new
            // texts uses it.
            this.setTimeBetweenAutoSwitchingInMs(timeBetweenAutoSwitchingInMs)
            this.setTextsToShow(animate, *charSequences)
        }
    }

    override fun bindPhoneCallerInformation(phoneCallerInformation: PhoneCallerInformation, phoneToShow: String?) {
        super.bindPhoneCallerInformation(phoneCallerInformation, phoneToShow)

        // When there is nothing to show, the spam-report text keeps whatever visibility it already
        // had.
        if (!phoneCallerInformation.hasInformationToShow()) {
            return
        }

        // Negative counts are treated as zero, so the spam text is hidden instead of showing a
        // negative number.
        val numberOfSpamReports = max(0, phoneCallerInformation.numberOfSpamReports)

        if (numberOfSpamReports > 0) {
            binding.spamReportsTextView.apply {
                isVisible = true
                text = this@FloatingDuringCallViewUi.context.getString(R.string.com_dormezo_reported_as_spam, numberOfSpamReports)
            }
        } else {
            binding.spamReportsTextView.isGone = true
        }
    }

    override fun getCloseButton(): AppCompatImageView {
        return binding.closeButton
    }

    override fun getMuteButton(): FrameLayout {
        return binding.muteButton
    }

    override fun getMuteImageView(): AppCompatImageView {
        return binding.muteImageView
    }
}
