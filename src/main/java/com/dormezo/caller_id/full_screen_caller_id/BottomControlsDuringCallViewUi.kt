/*
 * Builds the bottom-controls layout of the full-screen during-call screen and drives its call
 * button. For an outgoing call, the button is a red hang-up button that ends the call on click.
 * For an incoming call, the first layout pass measures how far the button may be dragged, animates
 * it in from the screen bottom and then starts a repeating ringing animation. Dragging the touch
 * area moves the button up or down. updateView turns that offset into colours, rotation, title
 * fading and a pending CallOperation, which ACTION_UP carries out. The binding used throughout is
 * assigned in prepareRootView, so that must run before init reads it.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.Toast

import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import app.display.displayChildByIdAnimated
import app.ui.binding.FullScreenCallBottomControlsBinding
import app.util.KeyboardUtils
import app.util.resolveColor

import com.dormezo.syncmeapp.R

import java.util.concurrent.atomic.AtomicInteger

/**
 * Touch handling is done with raw OnTouchListeners rather than click semantics, hence the
 * accessibility lint suppression on the class and its touch methods.
 */
@SuppressLint("ClickableViewAccessibility")
@UiThread
class BottomControlsDuringCallViewUi(inflater: LayoutInflater, parent: ViewGroup?, isUsedJustForDemo: Boolean, isOutgoingCall: Boolean) : BaseDuringCallViewUi(inflater, parent, isUsedJustForDemo) {
    /**
     * The action a drag would perform if released now; updateView sets ANSWER or REJECT only once
     * the drag covers at least 90% of its limit, and ACTION_UP acts on it.
     */
    private enum class CallOperation {IDLE, ANSWER, REJECT}

    private lateinit var binding: FullScreenCallBottomControlsBinding

    /**
     * Gates the ringing loops: both the spring end listener and the up-and-down end action
     * re-check it before scheduling another round, so clearing it stops ringing after the current
     * step.
     */
    private var isAnimatingRinging = false

    private var callOperation = CallOperation.IDLE

    /**
     * Largest positive translationY of the button (drag down to reject); stays at its initial
     * value until the incoming-call layout listener fills it in.
     */
    private var maxToGoDownTo: Float = Float.MIN_VALUE
    /**
     * Largest upward drag (to answer) as a negative translationY; also filled in by the layout
     * listener.
     */
    private var maxToGoUpTo: Float = Float.MIN_VALUE
    /**
     * Baseline y of the titles container, which updateView offsets as the button is dragged.
     */
    private var titlesContainerYToResetTo: Float = Float.MIN_VALUE
    val whiteColor = Color.WHITE
    /**
     * Colours are resolved once at construction and reused as the end points of every colour
     * interpolation in updateView.
     */
    val callRejectionColor = context.resolveColor(R.color.full_screen_caller_id__call_rejection)
    val callAnsweringColor = context.resolveColor(R.color.full_screen_caller_id__call_answering)

    /**
     * Non-null only while a snap-back of the button to translationY 0 is running; ACTION_MOVE
     * cancels it and ACTION_UP skips starting a second one.
     */
    private var resetToIdlePositionAnimation: ObjectAnimator? = null
    private var wiggleAnimation: SpringAnimation? = null

    /**
     * Current icon tint, recomputed on every updateView call.
     */
    private var fabIconColor = 0
    private var upAndDownAnimation: ViewPropertyAnimator? = null

    /**
     * Only a false-to-true change fades the spam mask in over one second; setting true again
     * leaves the mask's alpha untouched, and false hides it immediately.
     */
    override var isBigSpammer: Boolean = false
        @UiThread
        set(value) {
            val oldValue = field
            if (!oldValue && value) {
                binding.spamMaskView.alpha = 0f
                binding.spamMaskView.animate().alpha(1f).setDuration(1000).start()
            }
            field = value
            binding.spamMaskView.isVisible = value
        }

    /**
     * The OK button is shown in place of the logo only for the demo screen.
     */
    init {
        binding.logoImageView.setImageResource(R.drawable.ic_logo_main_white_copy)
        binding.logoOrGotItViewSwitcher.displayChildByIdAnimated(if (isUsedJustForDemo) R.id.okButton else R.id.logoImageView)

        // Consuming every touch makes the blocker view, while shown by setBlockTouches, swallow
        // input meant for the controls beneath it.
        binding.touchBlockerView.setOnTouchListener { _, _ -> true }

        // Outgoing calls get a plain hang-up button: the drag area is hidden, so the drag logic in
        // handleTouches is never installed, and the 135 degree rotation matches the full-reject
        // pose updateView uses (135 * 1).
        if (isOutgoingCall) {
            binding.fab.setOnClickListener { endCall() }
            binding.fabTouchingAreaView.isVisible = false
            binding.callDirectionTextView.setText(R.string.full_screen_caller_id__calling_)
            binding.swipeUpTextViewSwitcher.isInvisible = true
            binding.swipeDownTextView.isInvisible = true

            binding.fab.setColorFilter(whiteColor)
            binding.fab.backgroundTintList = ColorStateList.valueOf(callRejectionColor)
            binding.fab.rotation = 135f
        } else {
            binding.fab.setColorFilter(callAnsweringColor)

            // Sizes and positions are zero before layout, so drag limits and entry offsets are
            // computed in the first global layout callback.
            rootView.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Removing the listener at once makes the measuring and entry
                            // animation run a single time, not on every later layout.
                            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                            // Example: parent height 1000 px, margin 16 px, button height 100 px
                            // and button y 700 give parentHeight 984, maxToGoDown 884 and
                            // maxToGoDownTo 184, so the button's bottom can reach the margin line.
                            val parentHeight = (binding.fab.parent as ViewGroup).height - context.resources.getDimension(R.dimen.full_screen_caller_id__margin)
                            val maxToGoDown = parentHeight - binding.fab.height

                            maxToGoDownTo = maxToGoDown - binding.fab.y
                            // Upward limit is -y plus 8dp, then clamped to between minus the
                            // max-up dimension and minus the margin. For example, y 700 with 8dp =
                            // 24 px gives -676, which a 200 px max-up clamps to -200. coerceIn
                            // throws if the max-up dimension is smaller than the margin.
                            maxToGoUpTo = (-binding.fab.y + KeyboardUtils.dpToPx(context, 8f)).coerceIn(-context.resources.getDimension(R.dimen.full_screen_caller_id__max_fab_to_go_up), -context.resources.getDimension(R.dimen.full_screen_caller_id__margin))

                            titlesContainerYToResetTo = binding.titlesContainer.y

                            /**
                             * animate the views themselves to land
                             */
                            val screenSize = FullScreenCallerIdUtils.getScreenResolution(context)
                            // Each view is pushed down by the distance from its on-screen top to
                            // the screen bottom, so it starts just off screen and slides back to
                            // translationY 0.
                            val screenHeightInPx = screenSize.y
                            val fabOnScreenY = IntArray(2)
                            binding.fab.getLocationOnScreen(fabOnScreenY)


                            binding.fab.scaleX = 0.5f
                            binding.fab.scaleY = 0.5f
                            binding.fab.translationY = (screenHeightInPx - fabOnScreenY[1]).toFloat()
                            // Touch handling is installed before the entry animation, so the user
                            // can grab the button while it is still flying in.
                            handleTouches()
                            binding.fab
                                    .animate()
                                    .translationY(0f)
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setDuration(2500)
                                    .setInterpolator(AnticipateOvershootInterpolator())
                                    .withEndAction {
                                        // The flag is set directly rather than via
                                        // setAnimateRinging, and it must be true before
                                        // startRingingAnimation because that method's loops check
                                        // it.
                                        isAnimatingRinging = true
                                        startRingingAnimation()
                                    }
                                    .start()

                            // The same array is reused to read the swipe-up text's screen position
                            // for its own entry offset.
                            binding.swipeUpTextViewSwitcher.getLocationOnScreen(fabOnScreenY)
                            binding.swipeUpTextViewSwitcher.translationY = (screenHeightInPx - fabOnScreenY[1]).toFloat()
                            binding.swipeUpTextViewSwitcher.animate()
                                    .translationY(0f)
                                    .setDuration(2500)
                                    .setInterpolator(AnticipateOvershootInterpolator())
                                    .start()
                        }
                    }
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    private fun handleTouches() {
        // The demo screen only shows a toast on tap; no drag handling is attached.
        if (isUsedJustForDemo) {
            binding.fabTouchingAreaView.setOnClickListener { Toast.makeText(context, R.string.activity_callerid_demo__demo_call, Toast.LENGTH_SHORT).show() }
        } else {
            val argbEvaluator = ArgbEvaluator()
            binding.fabTouchingAreaView.setOnTouchListener(object : View.OnTouchListener {
                var isDragging = false
                // Raw screen Y of the finger at ACTION_DOWN; each move measures its offset from
                // here.
                var startTouchY = Float.MIN_VALUE
                // Full downward shift of the titles container, reached when the drag factor is 1.
                val maxTitleContainerYToGoTo = context.resources.getDimension(R.dimen.full_screen_caller_id__max_title_container_to_go_to)

                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Cancelling stops any entry or ringing movement on the button; a
                            // cancelled animation skips its withEndAction, so the ringing loop
                            // does not restart from there.
                            binding.fab.animate().cancel()

                            // If grabbed mid-entry or mid-pulse, the button is brought back to
                            // full size quickly.
                            if (binding.fab.scaleX < 1f || binding.fab.scaleY < 1f) {
                                binding.fab
                                        .animate()
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .setDuration(100)
                                        .start()
                            }

                            isDragging = true
                            binding.swipeDownTextView.animate().alpha(0f).setDuration(300).start()
                            binding.swipeUpTextViewSwitcher.animate().alpha(0f).setDuration(300).start()
                            setAnimateRinging(false)

                            // Any earlier snap-back is replaced by a new one that pulls the button
                            // from its current offset, such as a ringing bounce, back to 0. It
                            // brings ringing back only if the finger was lifted without dragging
                            // before it finished.
                            resetToIdlePositionAnimation?.run {
                                cancel()
                                resetToIdlePositionAnimation = null
                            }
                            resetToIdlePositionAnimation = ObjectAnimator.ofFloat(binding.fab, View.TRANSLATION_Y, 0f).apply {
                                addUpdateListener { updateView() }
                                addListener(object : AnimatorListener() {
                                    override fun onAnimationEnded(animation: Animator, isCancelled: Boolean) {
                                        resetToIdlePositionAnimation = null

                                        if (isCancelled) return

                                        if (!isDragging) {
                                            binding.swipeUpTextViewSwitcher.animate().alpha(1f).setDuration(300).start()
                                            setAnimateRinging(true)
                                        }
                                    }

                                })
                                start()
                            }
                            // rawY is used because the button moves under the finger, so
                            // view-relative coordinates would drift.
                            startTouchY = motionEvent.rawY
                        }
                        MotionEvent.ACTION_UP -> {
                            isDragging = false
                            // callOperation is whatever the last updateView call decided, so a
                            // release below the 90% threshold falls back to IDLE.
                            when (callOperation) {
                                CallOperation.IDLE -> {
                                    // On a tap without movement, the snap-back started at
                                    // ACTION_DOWN is still running and already restores the idle
                                    // state, so no second animator is made.
                                    if (resetToIdlePositionAnimation == null) {
                                        resetToIdlePositionAnimation = ObjectAnimator.ofFloat(binding.fab, View.TRANSLATION_Y, 0f).apply {
                                            addListener(object : AnimatorListener() {
                                                override fun onAnimationEnded(animation: Animator, isCancelled: Boolean) {
                                                    if (isCancelled) return
                                                    binding.swipeUpTextViewSwitcher.animate().alpha(1f).setDuration(300).start()
                                                    resetToIdlePositionAnimation = null
                                                    setAnimateRinging(true)
                                                }
                                            })
                                            addUpdateListener { updateView() }
                                            start()
                                        }
                                    }
                                }
                                CallOperation.ANSWER -> {
                                    // In demo mode, reaching the answer threshold ends the demo
                                    // call rather than answering.
                                    if (isUsedJustForDemo) {
                                        endCall()
                                    } else
                                        answerCall()
                                }
                                CallOperation.REJECT -> endCall()
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            if (resetToIdlePositionAnimation != null) {
                                resetToIdlePositionAnimation?.cancel()
                                resetToIdlePositionAnimation = null
                            }
                            // Example: startTouchY 1500 and rawY 1700 give 200, which is clamped
                            // to a maxToGoDownTo of 184. Upward moves are clamped to maxToGoUpTo
                            // the same way.
                            val translationY = (motionEvent.rawY - startTouchY).coerceIn(maxToGoUpTo, maxToGoDownTo)

                            binding.fab.translationY = translationY
                            updateView()
                        }
                    }

                    return true
                }

                // Derives all visuals and the pending operation from the button's translationY
                // alone, so it serves both finger moves and snap-back frames.
                fun updateView() {
                    val translationY = binding.fab.translationY

                    // Each factor runs from 0 to 1 and at most one is non-zero. Example:
                    // translationY 92 with maxToGoDownTo 184 gives rejectFactor 0.5, so the fill
                    // is halfway from white to the rejection colour and the rotation is 67.5
                    // degrees.
                    val rejectFactor = if (translationY <= 0) 0.0f else translationY / maxToGoDownTo
                    val acceptFactor = if (translationY >= 0) 0.0f else translationY / maxToGoUpTo

                    val targetFillColor = when {
                        rejectFactor > 0f -> argbEvaluator.evaluate(rejectFactor, whiteColor, callRejectionColor) as Int
                        acceptFactor > 0f -> argbEvaluator.evaluate(acceptFactor, whiteColor, callAnsweringColor) as Int
                        else -> whiteColor
                    }

                    fabIconColor = when {
                        rejectFactor > 0f -> argbEvaluator.evaluate(rejectFactor, callAnsweringColor, whiteColor) as Int
                        // When answering, the icon turns fully white after half the upward drag
                        // (factor doubled, capped at 1), while the fill keeps changing to the end.
                        acceptFactor > 0f -> argbEvaluator.evaluate((acceptFactor * 2f).coerceAtMost(1f), callAnsweringColor, whiteColor) as Int
                        else -> callAnsweringColor
                    }
                    binding.fab.setColorFilter(fabIconColor)
                    binding.fab.backgroundTintList = ColorStateList.valueOf(targetFillColor)
                    binding.fab.rotation = 135 * rejectFactor

                    this@BottomControlsDuringCallViewUi.callOperation = when {
                        // Example: a drag of 166 px against a 184 px limit gives 0.902, so REJECT;
                        // 165 px gives 0.897 and stays IDLE.
                        rejectFactor >= 0.9f -> CallOperation.REJECT
                        acceptFactor >= 0.9f -> CallOperation.ANSWER
                        else -> CallOperation.IDLE
                    }
                    val factor = rejectFactor.coerceAtLeast(acceptFactor)
                    // Titles fade three times faster than they shrink. At factor 0.2, alpha is 0.4
                    // and scale is 0.8; at factor 1/3 or more they are fully transparent.
                    binding.titlesContainer.alpha = (1f - 3f * factor).coerceAtLeast(0f)
                    binding.titlesContainer.scaleX = 1f - factor
                    binding.titlesContainer.scaleY = 1f - factor
                    binding.titlesContainer.y = titlesContainerYToResetTo + factor * maxTitleContainerYToGoTo
                }
            })
        }
    }

    @UiThread
    fun setAnimateRinging(enableAnimation: Boolean) {
        // Calls that do not change the state return early, so repeated enabling cannot start
        // parallel ringing loops.
        if (enableAnimation == isAnimatingRinging) return

        if (!enableAnimation) {
            // View.animate() returns the same animator object for a view, so this cancel stops
            // whichever up or down phase is running, and its end action does not run.
            upAndDownAnimation?.cancel()
            // Only the scale is restored here; moving the button back to translationY 0 is left to
            // the snap-back animators in the touch handler.
            binding.fab.animate().scaleX(1f).scaleY(1f).start()

            isAnimatingRinging = false
        } else {
            isAnimatingRinging = true
            startRingingAnimation()
        }
    }

    @UiThread
    private fun startRingingAnimation() {
        // Each ringing round gets a fresh counter: the first spring plus four restarts gives five
        // wiggles, stopping when the count reaches 0.
        val wiggleCounter = AtomicInteger(5)
        // A negative start velocity of 300dp per second, in pixels, kicks the button sideways, and
        // the spring pulls it back to 0.
        val initialVelocity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -300f, context.resources.displayMetrics)
        // High stiffness with damping 0.2 makes a fast, visibly oscillating shake around
        // translationX 0.
        val springForce = SpringForce(0f).setStiffness(10000f).setDampingRatio(0.2f)

        Handler(Looper.getMainLooper()).postDelayed({
            wiggleAnimation = SpringAnimation(binding.fab, DynamicAnimation.TRANSLATION_X)
                    .setSpring(springForce)
                    .setStartVelocity(initialVelocity)
                    .addEndListener(object : DynamicAnimation.OnAnimationEndListener {
                        override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
                            // Restart velocities grow as the counter falls: counter 4 gives 1.25
                            // times the base, 3 gives about 1.33, 2 gives 1.5 and 1 gives 2.
                            val counter = wiggleCounter.decrementAndGet()
                            if (counter != 0 && isAnimatingRinging) {
                                wiggleAnimation = SpringAnimation(binding.fab, DynamicAnimation.TRANSLATION_X)
                                        .setSpring(springForce)
                                        .setStartVelocity(initialVelocity + initialVelocity / counter)
                                        .addEndListener(this)
                                wiggleAnimation!!.start()
                            } else {
                                wiggleAnimation = null
                            }
                        }
                    })

            // Ringing may have been turned off during the 700 ms delay, in which case the spring
            // is built but not started.
            if (isAnimatingRinging) {
                wiggleAnimation!!.start()
            }
        }, 700)

        //up and down animation
        val translationYValue = context.resources.getDimension(R.dimen.full_screen_caller_id__distance_for_vertical_ringing_animation)
        // One ringing round lifts and enlarges the button over 1000 ms, then returns it over 1000
        // ms. The return's end action starts the next round while the flag is set, so rounds
        // repeat about every two seconds.
        upAndDownAnimation = binding.fab
                .animate()
                .translationY(-translationYValue)
                .setInterpolator(FastOutSlowInInterpolator())
                .setDuration(1000)
                .scaleX(1.05f)
                .scaleY(1.05f).apply {
                    withEndAction {
                        binding.fab.animate()
                                .translationY(0f)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setInterpolator(FastOutSlowInInterpolator())
                                .setDuration(1000)
                                .withEndAction {
                                    if (isAnimatingRinging) startRingingAnimation()
                                }
                                .start()
                    }
                }
        upAndDownAnimation!!.start()

        //swipe up and down text view
        binding.swipeDownTextView
                .animate()
                .alpha(0f)
                .setDuration(1000)
                .also {
                    // The swipe-down hint fades out and back in once per round; it repeats only
                    // because each round calls this method again.
                    it.withEndAction {
                        binding.swipeDownTextView
                                .animate()
                                .alpha(1f)
                                .setDuration(1000)
                                .start()
                    }
                }
                .start()

        // The swipe-up hint moves up and down with the button by the same distance and timing, so
        // they move together.
        binding.swipeUpTextViewSwitcher
                .animate()
                .translationY(-translationYValue)
                .setInterpolator(FastOutSlowInInterpolator())
                .setDuration(1000)
                .also {
                    it.withEndAction {
                        binding.swipeUpTextViewSwitcher
                                .animate()
                                .translationY(0f)
                                .setInterpolator(FastOutSlowInInterpolator())
                                .setDuration(1000)
                                .start()
                    }
                }
                .start()
    }

    @UiThread
    override fun bindPhoneCallerInformation(phoneCallerInformation: PhoneCallerInformation, phoneToShow: String?) {
        super.bindPhoneCallerInformation(phoneCallerInformation, phoneToShow)

        // When the caller has nothing to show, the swipe-up text keeps its current value.
        if (!phoneCallerInformation.hasInformationToShow()) return

        // Negative spam report counts are treated as zero, so they show the normal swipe-up hint.
        val numberOfSpamReports = phoneCallerInformation.numberOfSpamReports.coerceAtLeast(0)
        binding.swipeUpTextViewSwitcher.setText(if (numberOfSpamReports > 0) {
            context.getString(R.string.com_dormezo_reported_as_spam, numberOfSpamReports)
        } else {
            context.getString(R.string.full_screen_caller_id__swipe_up_to_answer)
        })

    }

    override fun getMuteImageView(): AppCompatImageView = binding.muteImageView


    /**
     * The timing is set before the texts so that it is in place when the switcher starts showing
     * them.
     */
    override fun setSubtitles(animate: Boolean, timeBetweenAutoSwitchingInMs: Long, vararg charSequences: CharSequence) {
        binding.callerSubtitleTextViewSwitcher.setTimeBetweenAutoSwitchingInMs(timeBetweenAutoSwitchingInMs)
        binding.callerSubtitleTextViewSwitcher.setTextsToShow(animate, *charSequences)
    }

    override fun getMuteButton(): FrameLayout = binding.muteButton

    override fun getDuringCallBackgroundView(): DuringCallBackgroundView = binding.duringCallBackgroundView

    /**
     * Each assignment also pushes the value into the title switcher, so the field and the visible
     * title stay in step.
     */
    override var title: String? = null
        @UiThread
        set(value) {
            field = value
            binding.callerTitleTextViewSwitcher.setText(value)
        }

    override fun getAvatarImageViewSwitcher(): ImageSwitcher = binding.avatarImageViewSwitcher

    /**
     * The only place binding is assigned; every other member here reads it.
     */
    @UiThread
    override fun prepareRootView(inflater: LayoutInflater, parent: ViewGroup?): ViewGroup {
        binding = FullScreenCallBottomControlsBinding.inflate(inflater, parent, false)

        return binding.root
    }

    /**
     * Shows or hides the blocker view whose listener in init swallows all touches.
     */
    @UiThread
    override fun setBlockTouches(blockTouches: Boolean) {
        binding.touchBlockerView.isVisible = blockTouches
    }
}
