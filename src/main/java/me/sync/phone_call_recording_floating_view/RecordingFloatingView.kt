/*
 * Runs a small always-on-top button for starting or stopping call recording, plus a full-screen,
 * non-touchable overlay that shows dismiss and disable drop zones while the button is dragged.
 * show() adds both windows and puts the view into IDLE. hide() removes the drop-zone window at
 * once and removes the button after a shrink-and-fade animation, with windowState guarding each
 * step. Setting viewState swaps the visible child and starts or stops both the once-a-second
 * elapsed timer and the idle pulse. Positions, taps, drop-zone releases and record clicks all go
 * out through the listener, with positions given as 0..1 fractions of the draggable area.
 */
package me.sync.phone_call_recording_floating_view

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.PointF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import app.display.DisplayUtils
import com.dormezo.syncmeapp.R
import app.display.ThemedLayoutInflater
import app.display.VisibilityState
import app.display.VisibilityState.HIDDEN
import app.display.VisibilityState.HIDING
import app.display.VisibilityState.SHOWN
import app.display.displayChildByIdAnimated
import app.display.setSize
import databinding.DismissViewBinding
import databinding.FloatingViewBinding
import me.sync.phone_call_recording_floating_view.RecordingFloatingView.ViewState.IDLE
import me.sync.phone_call_recording_floating_view.RecordingFloatingView.ViewState.NOT_SHOWN_YET
import me.sync.phone_call_recording_floating_view.RecordingFloatingView.ViewState.RECORDING
import me.sync.phone_call_recording_floating_view.RecordingFloatingView.ViewState.SAVING
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@UiThread
@SuppressLint("InflateParams")
internal class RecordingFloatingView(
    val context: Context
) {
    /**
     * Callbacks for the host; positions are passed as fractions of the draggable range computed in
     * setupDragging, where 0 is the start edge and 1 the end edge.
     */
    interface FloatingViewListener {
        fun onPositionChanged(xPosPercentage: Float, yPosPercentage: Float)
        fun onStartRecording()
        fun onStopRecording()
        /**
         * Called when a drag is released over the dismiss or disable zone, instead of
         * onPositionChanged; it is never called with NONE.
         */
        fun onDragReleased(draggingZone: DraggingZone)
        /**
         * Read each time setupDragging runs; a null result places the button at the right edge (x
         * 1) and the vertical middle (y 0.5), and values outside 0..1 are clamped.
         */
        fun getPosition(): PointF?
    }

    /**
     * While this is unset, every callback is skipped.
     */
    var listener: FloatingViewListener? = null

    /**
     * Drives the content shown inside the button; only the setter below applies a change, and
     * assigning the current value does nothing.
     */
    enum class ViewState {
        NOT_SHOWN_YET,
        IDLE,
        RECORDING,
        SAVING
    }

    /**
     * Width and height of the button window in pixels; PulseRunnable uses it for the pivot, and
     * setupDragging uses it to keep the whole button on screen.
     */
    val viewSize: Int = context.resources.getDimensionPixelSize(R.dimen.me_sync_phone_call_recording_floating_view__floating_phone_call_recording_size)
    /**
     * Subtracted from the button's bottom edge when testing whether it has reached the drop-zone
     * area.
     */
    private val innerContentSize: Int = context.resources.getDimensionPixelSize(R.dimen.me_sync_phone_call_recording_floating_view__floating_phone_call_recording_inner_content_size)
    private val vibrator: Vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!

    enum class DraggingZone {
        NONE, DISMISS, DISABLE
    }

    val windowManager: WindowManager = ContextCompat.getSystemService(context, WindowManager::class.java)!!

    /**
     * HIDDEN until show() adds the windows, SHOWN after that, and HIDING while hide()'s exit
     * animation runs; only hideWindowAfterAnimation moves it back to HIDDEN.
     */
    var windowState: VisibilityState = HIDDEN
        private set

    var viewState: ViewState = NOT_SHOWN_YET
        set(value) {
            if (field == value) { return }
            val previous = field
            field = value
            // The timer runs only in RECORDING; setTimerRunning ignores repeated values, so moving
            // between the other states leaves it alone.
            setTimerRunning(value == RECORDING)
            when (value) {
                IDLE -> {
                    // Let a running save animation finish before switching back to idle
                    if (previous == SAVING && recordingBinding.saveRecordingAnimationView.isAnimating) {
                        recordingBinding.saveRecordingAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {}
                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationStart(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                recordingBinding.saveRecordingAnimationView.removeAnimatorListener(this)
                                if (viewState == IDLE) {
                                    recordingBinding.viewSwitcher.displayChildByIdAnimated(R.id.idleRecordingContainer)
                                    updatePulse(true)
                                }
                            }
                        })
                    } else {
                        recordingBinding.viewSwitcher.displayChildByIdAnimated(R.id.idleRecordingContainer)
                        updatePulse(true)
                    }
                }
                RECORDING -> {
                    recordingBinding.viewSwitcher.displayChildByIdAnimated(R.id.recordingContainer)
                    updatePulse(false)
                }
                SAVING -> {
                    recordingBinding.viewSwitcher.displayChildByIdAnimated(R.id.saveRecordingAnimationView)
                    updatePulse(false)
                    // The save animation starts after the switch, which lets a later switch to
                    // IDLE detect it through isAnimating.
                    recordingBinding.saveRecordingAnimationView.playAnimation()
                }
                NOT_SHOWN_YET -> {
                    updatePulse(false)
                }
            }
        }

    /**
     * Zero means not yet set; the timer fills it in on its first tick, so elapsed time counts from
     * when the timer started.
     */
    private var recordingStartTime: Long = 0
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Non-null exactly while the idle pulse is enabled; updatePulse uses this to skip redundant
     * calls.
     */
    private var pulseRunnable: Runnable? = null
    private var isTimerRunning = false

    private val recordingBinding: FloatingViewBinding
    private val dismissBinding: DismissViewBinding

    // Shows the elapsed recording time as minutes and seconds, refreshed every second
    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            val now = SystemClock.elapsedRealtime()
            if (recordingStartTime == 0L) {
                recordingStartTime = now
            }
            // Example: 125000 ms elapsed gives 125 s, which is passed to the format string as
            // minutes 2 and seconds 5.
            val elapsedTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(now - recordingStartTime)
            val minutes = elapsedTimeSeconds / 60
            val seconds = elapsedTimeSeconds % 60
            recordingBinding.timerTextView.setText(context.getString(R.string.me_sync_phone_call_recording_floating_view__record_button__stopper_format, minutes, seconds))
            // Re-posts itself every second; the removeCallbacks in setTimerRunning is what stops
            // the loop.
            handler.postDelayed(this, 1000)
        }
    }

    private fun onRecordButtonClick(view: View) {
        // Only IDLE and RECORDING react, so taps during SAVING or before the first show do
        // nothing; this method does not change viewState itself.
        when (viewState) {
            IDLE -> {
                listener?.onStartRecording()
            }
            RECORDING -> {
                listener?.onStopRecording()
            }
            else -> {
            }
        }
    }

    @UiThread
    private fun updatePulse(enable: Boolean) {
        // Returns when the pulse is already in the requested state, so the runnable is never
        // doubled and disabling a stopped pulse is harmless.
        if (enable == (pulseRunnable != null)) return

        val pulse = recordingBinding.pulseView
        if (enable) {
            // A new PulseRunnable starts with its count at zero, so each enable plays the pulse
            // twice again.
            pulseRunnable = PulseRunnable(pulse, this).apply {
                run()
            }
        } else {
            // Cancelling the animator skips its end action, which breaks the PulseRunnable chain;
            // setting alpha to 0 then hides a half-faded ring.
            pulse.animate().cancel()
            pulseRunnable = null
            pulse.alpha = 0f
        }
    }

    private fun setTimerRunning(value: Boolean) {
        if (isTimerRunning == value) return

        isTimerRunning = value
        // Clearing pending ticks first keeps only one timer loop posted; on start, resetting the
        // start time and running directly shows the first value at once rather than after a
        // second.
        handler.removeCallbacks(timerRunnable)
        if (value) {
            recordingStartTime = 0
            timerRunnable.run()
        }
    }

    init {
        val inflater = ThemedLayoutInflater.create(context, R.style.me_sync_phone_call_recording_floating_view__floatingViewTheme)
        recordingBinding = FloatingViewBinding.inflate(inflater).apply {
            // Both roots request stable layout and low-profile system bars while shown.
            root.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        dismissBinding = DismissViewBinding.inflate(inflater).apply {
            root.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        // Starts on the idle child, while viewState still reads NOT_SHOWN_YET until show() sets
        // IDLE.
        recordingBinding.viewSwitcher.displayChildByIdAnimated(R.id.idleRecordingContainer)
    }

    /**
     * A 200 ms haptic cue used when a drag enters the dismiss or disable zone; API 26+ uses
     * VibrationEffect, and older versions use the deprecated millisecond call.
     */
    private fun vibrateBriefly() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(200)
        }
    }

    @UiThread
    private fun createWindowParams(): WindowManager.LayoutParams {
        // API 26+ requires TYPE_APPLICATION_OVERLAY for overlay windows; older versions use
        // TYPE_SYSTEM_ERROR.
        val layoutFlag =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
        // Not focusable and not touch-modal, so key input and touches outside the button go to the
        // windows behind; no-limits lets the window sit at the offsets setupDragging computes.
        val params = WindowManager.LayoutParams(
            viewSize, viewSize,
            layoutFlag,
            (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    or WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED),
            PixelFormat.TRANSLUCENT
        ).apply {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            // With top-start gravity, x and y are pixel offsets of the window's top-left corner,
            // which the drag math relies on.
            gravity = Gravity.START or Gravity.TOP
        }
        return params
    }

    private fun hideWindowAfterAnimation() {
        // Acts only while HIDING, so the window is removed once, and only by the exit animation
        // that hide() started.
        if (windowState == HIDING) {
            recordingBinding.root.visibility = View.GONE
            windowState = HIDDEN
            windowManager.removeView(recordingBinding.root)
        }
    }

    /**
     * Computes the screen bounds the button may occupy, places params at the saved fractional
     * position, and installs a touch listener that drags the window, tracks drop zones and reports
     * the outcome on release. It runs from show() and again from onConfigurationChanged, and each
     * run replaces the previous listener and bounds.
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    private fun setupDragging(params: WindowManager.LayoutParams) {
        val viewWidth = viewSize
        val res = DisplayUtils.getRealResolution(context, naturalResolution = false)
        val isPortrait = DisplayUtils.isPortrait(context)
        val statusBarHeight = DisplayUtils.getStatusBarHeight(context).toFloat()
        val navBarHeight = DisplayUtils.getNavigationBarHeight(context).toFloat()
        // Lowest top offset that keeps the whole button above the navigation bar.
        val screenHeight = res.y.toFloat() - navBarHeight - viewWidth
        // In landscape the navigation bar height narrows the horizontal range at both ends; in
        // portrait only the vertical range excludes it.
        val startX = if (isPortrait) 0f else navBarHeight
        val endX = if (isPortrait) res.x.toFloat() - viewWidth else res.x.toFloat() - viewWidth - navBarHeight
        val startY = statusBarHeight
        val endY = screenHeight
        val initialPosition = listener?.getPosition()
        val startXPos = initialPosition?.x?.coerceIn(0f, 1f) ?: 1f
        val startYPos = initialPosition?.y?.coerceIn(0f, 1f) ?: 0.5f
        val dismissZoneBackgroundView = dismissBinding.dismissBottomBackgroundView
        val dismissZoneImageView = dismissBinding.dismissImageView
        val disableZoneImageView = dismissBinding.disableImageView
        val disableZoneContainer = dismissBinding.disableContainerView
        // Example: a portrait width of 1080 with viewSize 150 gives endX 930, so the default x
        // fraction 1 puts the window at x 930; a height of 2000 with a 100 px nav bar gives endY
        // 1750, and with a 60 px status bar, y 0.5 gives 60 + 1690 × 0.5 = 905.
        params.x = (startX + (endX - startX) * startXPos).toInt()
        params.y = (startY + (endY - startY) * startYPos).toInt()
        // A confirmed single tap becomes a click on the root, which runs onRecordButtonClick, and
        // the touch listener then returns early for that event.
        val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                recordingBinding.root.performClick()
                return true
            }
        })
        recordingBinding.root.setOnTouchListener(object : View.OnTouchListener {
            val configuration: ViewConfiguration = ViewConfiguration.get(context)
            val touchSlop: Int = configuration.scaledTouchSlop
            var currentX: Float = 0f
            var currentY: Float = 0f
            var lastRawX: Float = 0f
            var lastRawY: Float = 0f
            // Set once movement passes the touch slop; until then the gesture may still be a tap.
            var isDragging: Boolean = false
            // The zone the button was last found over; a change triggers a vibration and icon
            // scaling, and its value on release decides which listener call fires.
            var draggingZone: DraggingZone = DraggingZone.NONE
            val location: IntArray = IntArray(2)

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (gestureDetector.onTouchEvent(event)) {
                    return true
                }
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastRawX = event.rawX
                        lastRawY = event.rawY
                        isDragging = false
                    }

                    MotionEvent.ACTION_UP -> {
                        // The drop-zone overlay is hidden on every release, whether or not a drag
                        // took place.
                        dismissBinding.root.visibility = View.GONE
                        if (isDragging) {
                            isDragging = false
                            if (draggingZone != DraggingZone.NONE) {
                                listener?.onDragReleased(draggingZone)
                                draggingZone = DraggingZone.NONE
                            } else {
                                // Converts the window offset back into a fraction of the range,
                                // the same form getPosition is read in; for example, x 465 with a
                                // range of 0..930 gives 0.5.
                                val xPosPercent = (params.x - startX) / (endX - startX)
                                val yPosPercent = (params.y - startY) / (endY - startY)
                                listener?.onPositionChanged(xPosPercent, yPosPercent)
                            }
                            return true
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (!isDragging) {
                            val dy = abs(event.rawY - lastRawY)
                            val dx = abs(event.rawX - lastRawX)
                            if (dx > touchSlop || dy > touchSlop) {
                                isDragging = true
                                // The drag starts from the view's actual screen location rather
                                // than the touch point, so the button does not jump to the finger.
                                view.getLocationOnScreen(location)
                                currentX = location[0].toFloat()
                                currentY = location[1].toFloat()
                            }
                        }
                        if (isDragging) {
                            dismissBinding.root.visibility = View.VISIBLE
                            val deltaX = event.rawX - lastRawX
                            val deltaY = event.rawY - lastRawY

                            // Clamping keeps the whole button inside the bounds computed above.
                            val newX = (currentX + deltaX).coerceIn(startX, endX)
                            val newY = (currentY + deltaY).coerceIn(startY, endY)

                            // Moves are applied in whole pixels; lastRawX and lastRawY are updated
                            // only when a move happens, so sub-pixel finger motion accumulates
                            // instead of being lost.
                            val newRelativeX = (newX - currentX).toInt()
                            val newRelativeY = (newY - currentY).toInt()

                            if (newRelativeX != 0 || newRelativeY != 0) {
                                currentX = newX
                                currentY = newY
                                params.x += newRelativeX
                                params.y += newRelativeY
                                windowManager.updateViewLayout(view, params)

                                lastRawX = event.rawX
                                lastRawY = event.rawY
                            }
                            // The view has reached the bottom zone: pick disable or dismiss by horizontal position
                            if ((params.y + viewSize - innerContentSize) >= dismissZoneBackgroundView.y) {
                                // Compares the window's left edge with the disable container's
                                // horizontal span; anywhere else along the bottom counts as
                                // dismiss.
                                val disableZoneInside =
                                    (params.x >= disableZoneContainer.x && params.x <= disableZoneContainer.x + disableZoneContainer.width)
                                // These branches run only when the zone actually changes, so the
                                // vibration and scaling happen once per entry rather than on every
                                // move event.
                                if (disableZoneInside && draggingZone != DraggingZone.DISABLE) {
                                    draggingZone = DraggingZone.DISABLE
                                    vibrateBriefly()
                                    dismissZoneImageView.animate().cancel()
                                    disableZoneImageView.animate().cancel()
                                    dismissZoneImageView.animate().scaleX(1f).scaleY(1f)
                                        .start()
                                    disableZoneImageView.animate().scaleX(1.2f).scaleY(1.2f)
                                        .start()
                                } else if (!disableZoneInside && draggingZone != DraggingZone.DISMISS) {
                                    draggingZone = DraggingZone.DISMISS
                                    vibrateBriefly()
                                    dismissZoneImageView.animate().cancel()
                                    disableZoneImageView.animate().cancel()
                                    disableZoneImageView.animate().scaleX(1f).scaleY(1f)
                                        .start()
                                    dismissZoneImageView.animate().scaleX(1.2f).scaleY(1.2f)
                                        .start()
                                }
                            } else {
                                // Leaving the bottom area resets both icons to normal size.
                                if (draggingZone != DraggingZone.NONE) {
                                    draggingZone = DraggingZone.NONE
                                    dismissZoneImageView.animate().cancel()
                                    disableZoneImageView.animate().cancel()
                                    dismissZoneImageView.animate().scaleX(1f).scaleY(1f).start()
                                    disableZoneImageView.animate().scaleX(1f).scaleY(1f).start()
                                }
                            }
                            // Drag moves are consumed; a move that has not yet passed the slop
                            // falls through to return false.
                            return true
                        }
                    }

                    else -> {
                    }
                }
                return false
            }
        })
    }

    /**
     * Does nothing unless the windows are hidden and overlay permission is granted; it adds the
     * drop-zone window first, then the button window with its drag bounds and saved position, and
     * scales the button in from zero.
     */
    @UiThread
    fun show() {
        if (windowState == HIDDEN && DisplayUtils.canDrawOverlays(context)) {
            dismissBinding.root.layoutParams = createWindowParams().setSize(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            (dismissBinding.root.layoutParams as WindowManager.LayoutParams).flags =
                (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        or WindowManager.LayoutParams.FLAG_FULLSCREEN
                        or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            windowManager.addView(
                dismissBinding.root,
                dismissBinding.root.layoutParams
            )
            // Kept invisible until a drag starts; the touch listener toggles it.
            dismissBinding.root.visibility = View.GONE
            val params = createWindowParams()
            // Runs before the params are attached, so the window is added at the saved position.
            setupDragging(params)
            recordingBinding.root.layoutParams = params
            recordingBinding.root.setOnClickListener { onRecordButtonClick(it) }
            windowManager.addView(recordingBinding.root, recordingBinding.root.layoutParams)
            recordingBinding.root.requestLayout()
            recordingBinding.root.alpha = 0f
            recordingBinding.root.scaleX = 0f
            recordingBinding.root.scaleY = 0f
            recordingBinding.root.visibility = View.VISIBLE
            recordingBinding.root.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .start()
            // The setter returns early when the value is unchanged, so an already-IDLE view needs
            // its pulse restarted here; views in other states get the pulse through the setter,
            // which also stops a running timer.
            if (viewState == IDLE) updatePulse(true)
            viewState = IDLE
            windowState = SHOWN
        }
    }

    /**
     * Acts only from SHOWN, so calls while HIDING or HIDDEN are ignored; the drop-zone window goes
     * at once, while the button shrinks, fades and is removed in the end action.
     */
    @UiThread
    fun hide() {
        if (windowState != SHOWN) {
            return
        }
        windowManager.removeView(dismissBinding.root)
        // The timer and pulse are stopped directly, since viewState keeps its value across hide
        // and show.
        setTimerRunning(false)
        windowState = HIDING
        updatePulse(false)

        // Cancelling first stops any running show animation, so the exit animation starts from the
        // current scale and alpha.
        recordingBinding.root.animate().cancel()
        recordingBinding.root.animate()
            .alpha(0f)
            .scaleX(0f)
            .scaleY(0f)
            .withEndAction {
                hideWindowAfterAnimation()
            }
    }

    /**
     * Screen size and orientation may have changed, so setupDragging recomputes the bounds and
     * moves the window back to the listener's stored fractions.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        if (windowState == HIDDEN) {
            return
        }
        val params = recordingBinding.root.layoutParams as WindowManager.LayoutParams

        setupDragging(params)

        windowManager.updateViewLayout(recordingBinding.root, params)
    }
}
