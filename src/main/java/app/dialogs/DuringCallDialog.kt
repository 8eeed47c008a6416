/*
 * Shows caller-ID content in a draggable, non-focusable overlay window that can appear over the
 * lock screen during a call or SMS. The ViewPager rests on page 1, and swiping to another page
 * reports an analytics event and calls onDismissedBySwiping. A touch listener sorts each gesture
 * into a tap, a horizontal swipe left to the pager, or a vertical drag that moves the window
 * between limits. The dropped position is saved per mode in AppPreferences, and init reads it
 * back. dismiss may store a gravity preference from the last finger position.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.UiThread
import androidx.viewpager.widget.ViewPager
import app.prefs.AppPreferences
import app.prefs.RemoteConfigPrefs
import app.util.DeviceUtils
import com.dormezo.caller_id.CallerIdPagerAdapter
import com.dormezo.caller_id.DuringCallPosition
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdUtils
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.ViewFader
import com.dormezo.utils.analytics.AnalyticsService
import lifecycle.LifecycleEvent
import kotlin.math.max
import kotlin.math.min

@SuppressLint("ClickableViewAccessibility", "InflateParams")
abstract class DuringCallDialog(context: Context, val pagerAdapter: CallerIdPagerAdapter, private val mode: Mode) : Dialog(context, R.style.OverlayDialogTheme) {

    /**
     * The inflated root must be a ViewPager, or this cast throws when the dialog is constructed.
     */
    private val duringCallView: ViewPager = LayoutInflater.from(this.context).inflate(R.layout.base_ice_dialog, null) as ViewPager
    /**
     * The saved call position read in init; dismiss compares it with the stored value to tell
     * whether the overlay was moved while shown.
     */
    private var yInitialPosition = 0
    /**
     * Raw screen Y of the last handled move, read by the drag delta and by dismiss to pick a
     * screen third.
     */
    private var lastRawY = 0f

    init {
        duringCallView.adapter = pagerAdapter
        // Page 1 is the resting page; onPageSelected treats any other page as a swipe dismissal.
        duringCallView.currentItem = 1
        duringCallView.setOnClickListener {
            onDialogClicked()
        }

        // The pager fills any height it is offered, so the overlay gets a fixed one.
        setContentView(duringCallView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.context.resources.getDimensionPixelSize(R.dimen.during_call_dialog_height)))
        setCancelable(false)

        // The same attributes object is changed here and during drags; drag changes are pushed by
        // reassigning window.attributes.
        val params = window!!.attributes
        // Smallest y the overlay may take; it clamps drags and TOP-gravity placement.
        val yTopLimit = DeviceUtils.getTopLimit(this.context)

        duringCallView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private var selectedPage: Int = 0
            private var settledPage: Int = 0

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Moving forward from the selected page past halfway sets the data view alpha to the
            // offset, so 0.8 gives alpha 0.8. In the last branch, with offset at most 0.5 and
            // position equal to settledPage, alpha is 1 minus offset, so 0.3 gives 0.7.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                if (position == selectedPage) {
                    if (positionOffset > 0.5) {
                        (duringCallView.adapter as CallerIdPagerAdapter).dataView.alpha = positionOffset
                        val modPosition = position + 1
                        if (modPosition != settledPage) {
                            settledPage = modPosition
                        }
                    } else {
                        if (position != settledPage) {
                            settledPage = position
                        }
                    }
                } else if (positionOffset > 0.5) {
                    val modPosition = position + 1
                    if (modPosition != settledPage) {
                        settledPage = modPosition
                    }
                } else if (position != settledPage) {
                    settledPage = position
                } else {
                    (duringCallView.adapter as CallerIdPagerAdapter).dataView.alpha = 1 - positionOffset
                }
            }

            override fun onPageSelected(position: Int) {
                selectedPage = position
                settledPage = position

                // Any page but the resting one ends the dialog through the subclass hook.
                if (position != 1) {
                    AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__PRESS_ON_DURING_CALL)
                    onDismissedBySwiping()
                }
            }
        })

        val screenResolutionCallerId = FullScreenCallerIdUtils.getScreenResolution(this.context, false)

        duringCallView.setOnTouchListener(object : View.OnTouchListener {

            private val STATE_IDLE = 0
            private val DIRECTION_HORIZONTAL = 1
            private val DIRECTION_VERTICAL = 2

            private var dragging = false
            private var startY: Int = 0
            private var startRawY: Float = 0.toFloat()
            private var startRawX: Float = 0.toFloat()
            // Both slops are pixels, compared with window y for taps and with raw pointer travel
            // for direction.
            private val tapSlop = 30
            private val swipeSlop = 30
            private var gestureDirection = STATE_IDLE
            private val documentHeight: Int = screenResolutionCallerId.y
            private val actionBarHeight: Int = DeviceUtils.getActionBarHeight(this@DuringCallDialog.context)
            // Lowest usable screen y. On ACTION_DOWN, maxY becomes this minus the view height, the
            // lowest allowed top edge; for example 2000 - 150 - 300 = 1550.
            private val minY: Int = documentHeight - actionBarHeight
            private val windowLocation = IntArray(2)
            private var maxY = minY


            override fun onTouch(v: View, event: MotionEvent): Boolean {

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startY = params.y
                        startRawY = event.rawY
                        startRawX = event.rawX
                        maxY = minY - duringCallView.height
                        dragging = true
                        onDragChanged(true)

                        // Returning false lets the pager also receive the down event, so page
                        // swipes still work.
                        return false
                    }

                    MotionEvent.ACTION_MOVE -> {

                        // Once horizontal, events go to the pager for the rest of the gesture.
                        if (gestureDirection == DIRECTION_HORIZONTAL) {
                            return false
                        } else if (gestureDirection == DIRECTION_VERTICAL) {
                            duringCallView.getLocationOnScreen(windowLocation)
                            val oldWindowY = windowLocation[1]
                            val dy = event.rawY - lastRawY

                            // The new top is clamped to [yTopLimit, maxY]. With window y 1500, dy
                            // +100 and maxY 1550, only 50 is applied. A zero step returns before
                            // updating lastRawY, so the next delta is measured from the last
                            // applied point.
                            val pendingLocation = min(maxY.toFloat(), max(yTopLimit.toFloat(), oldWindowY + dy))
                            val diff = pendingLocation - oldWindowY
                            if (diff == 0.toFloat()) return true

                            params.y = (params.y + diff.toInt())
                            val window = window!!
                            window.attributes = params
                            lastRawY = event.rawY
                            return true
                        } else {
                            // Direction is fixed once one axis leads the other by more than
                            // swipeSlop: dx 50, dy 10 is horizontal because 50 > 40. lastRawY is
                            // kept current so the first vertical step starts from here.
                            val signedDiffX = (event.rawX - startRawX).toInt()
                            val signedDiffY = (event.rawY - startRawY).toInt()
                            val diffX = Math.abs(signedDiffX)
                            val diffY = Math.abs(signedDiffY)

                            if (diffX > diffY + swipeSlop) {
                                gestureDirection = DIRECTION_HORIZONTAL
                                return false
                            } else if (diffY > diffX + swipeSlop) {
                                gestureDirection = DIRECTION_VERTICAL
                            }

                            lastRawY = event.rawY
                            return true
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        if (dragging) {
                            onDragChanged(false)
                            dragging = false
                        }

                        // If the window ended within tapSlop of its start y, it is a tap only when
                        // no direction was chosen; performClick then reaches onDialogClicked.
                        // Otherwise the new y is saved and the event consumed.
                        return if (startY < params.y + tapSlop && startY > params.y - tapSlop) {
                            if (gestureDirection == STATE_IDLE) {
                                v.performClick()
                            }
                            gestureDirection = STATE_IDLE
                            false
                        } else {
                            gestureDirection = STATE_IDLE

                            when (mode) {
                                // Every mode except SMS shares duringCallPosition; SMS keeps its
                                // own.
                                Mode.CALL, Mode.NO_INTERNET, Mode.MUTE_BLOCK, Mode.POWER_SAVER -> AppPreferences.duringCallPosition = params.y
                                Mode.SMS -> AppPreferences.smsDialogPosition = params.y
                            }

                            true
                        }
                    }

                    // A cancelled gesture resets drag state but saves no position.
                    MotionEvent.ACTION_CANCEL -> {
                        if (dragging) {
                            onDragChanged(false)
                            dragging = false
                        }
                        gestureDirection = STATE_IDLE
                        return false
                    }

                    else -> return false
                }
            }
        })
        val type: Int
        // TYPE_APPLICATION_OVERLAY is required from API level O; older versions use
        // TYPE_SYSTEM_ERROR.
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
        }

        params.type = type
        // From O, these flags are added to the existing ones; earlier, they replace them.
        // NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the overlay reach windows below.
        params.flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.flags or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        } else {
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.format = PixelFormat.TRANSPARENT
        when (mode) {
            Mode.CALL, Mode.NO_INTERNET, Mode.MUTE_BLOCK, Mode.POWER_SAVER -> {

                yInitialPosition = AppPreferences.duringCallPosition

                // A saved y of 0 means no saved position, so gravity comes from the remote-config
                // preference; a real y of 0 cannot be restored.
                if(yInitialPosition !=0) {
                    params.y =yInitialPosition
                } else {
                    params.gravity = DuringCallPosition.getGravity(RemoteConfigPrefs.getDuringCallGravityPosition())
                }

            }
            Mode.SMS -> if (AppPreferences.smsDialogPosition != 0) {
                params.y = AppPreferences.smsDialogPosition
            } else {
                params.gravity = DuringCallPosition.getGravity(RemoteConfigPrefs.getDuringCallGravityPosition())
            }
        }

        // The top limit is enforced here only for TOP gravity.
        if (params.gravity == Gravity.TOP) {
            params.y = Math.max(params.y, yTopLimit)
        }

        val lifecycleEvent = LifecycleEvent.ON_ACTIVITY_CREATED
    }

    override fun dismiss() {

        // In CALL mode, if the saved position changed since init, the screen third of lastRawY
        // becomes the gravity preference. With a height of 2400, under 800 gives TOP, 800 to 1600
        // gives CENTER, and above that gives BOTTOM.
        if(mode == Mode.CALL && yInitialPosition != AppPreferences.duringCallPosition) {
            val screenHeight = context.resources.displayMetrics.heightPixels

            RemoteConfigPrefs.setDuringCallGravityPosition(when  {
                 lastRawY < screenHeight / 3f -> DuringCallPosition.TOP.value
                 lastRawY >= (screenHeight / 3f) && lastRawY <= (2f*(screenHeight) / 3f) -> DuringCallPosition.CENTER.value
                 else -> DuringCallPosition.BOTTOM.value
            })
        }

        // Fades the pager out before the window is removed.
        ViewFader.fadeOutAndHide(duringCallView,View.GONE)

        super.dismiss()
    }

    /**
     * onDialogClicked is a no-op by default and is reached through the pager's click listener
     * after a tap.
     */
    @UiThread
    open fun onDialogClicked() {
    }

    /**
     * onDragChanged is a no-op by default; it gets true on every touch down and false on up or
     * cancel after a down.
     */
    @UiThread
    open fun onDragChanged(isDragging: Boolean) {
    }

    @UiThread
    abstract fun onDismissedBySwiping()

    /**
     * A SecurityException from showing the window is reported to analytics and swallowed, so the
     * dialog silently stays hidden.
     */
    override fun show() {
        try {
            super.show()

        } catch (ex: SecurityException) {
            AnalyticsService.trackException("caller id security", ex)
        }
    }

    /**
     * Mode picks which stored position is read and written; only CALL lets dismiss update the
     * gravity preference.
     */
    enum class Mode {
        CALL, SMS, NO_INTERNET, MUTE_BLOCK, POWER_SAVER
    }

}
