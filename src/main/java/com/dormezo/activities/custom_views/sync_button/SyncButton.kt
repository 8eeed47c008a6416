package com.dormezo.activities.custom_views.sync_button

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.dormezo.syncmeapp.R
import app.util.dpToPx
import kotlin.math.max
import kotlin.math.min

/**
 * A custom view for the sync button
 */
class SyncButton : AppCompatImageView {
    /**
     * Both rects stay empty until the first onSizeChanged, so nothing is drawn before layout.
     */
    private val backgroundDrawingRect = Rect(0, 0, 0, 0)
    private val innerImageDrawingRect = Rect(0, 0, 0, 0)

    companion object {
        private const val ROTATION_SPEED = 2.0f
    }

    private val innerImageRotationSpeed = ROTATION_SPEED
    /**
     * The outline turns 2.5 times as fast as the inner image: 5 degrees against 2 degrees per
     * frame while animating.
     */
    private val outlineRotationSpeed = innerImageRotationSpeed * 2.5f
    @DrawableRes
    private var innerImageResId = R.drawable.ic_sync_spinning

    private val paint = Paint()
    private val outlinePaint = Paint()
    private var isAnimatingClockWise = true
    var syncButtonTapListener: SyncButtonTapListener? = null

    /**
     * Upper bound in pixels for the drawn background square (238dp).
     */
    private var fullBitmapSize = 0
    private var gestureDetector: GestureDetector? = null
    private var isAnimating: Boolean = false
    private var innerImageBitmap: Bitmap? = null


    private var outLineBitmap: Bitmap? = null

    private var outlineAngle = 0.0f
    private var innerImageAngle = 0.0f

    val backgroundBitmapSize: Int
        get() = fullBitmapSize

    constructor(context: Context) : super(context) {
        paint.isAntiAlias = true
        outlinePaint.isAntiAlias = true

        setImageResource(R.drawable.sync_button_bg)
        fullBitmapSize = context.dpToPx(238f).toInt()

        innerImageBitmap = BitmapFactory.decodeResource(resources, innerImageResId)

        outLineBitmap = BitmapFactory.decodeResource(resources, R.drawable.sync_button_active)
        if (!isInEditMode) {
            outlineAngle = 0f
            innerImageAngle = 0f

            initGestureDetector()
        }
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.isAntiAlias = true
        outlinePaint.isAntiAlias = true

        setImageResource(R.drawable.sync_button_bg)
        fullBitmapSize = context.dpToPx(238f).toInt()

        innerImageBitmap = BitmapFactory.decodeResource(resources, innerImageResId)

        outLineBitmap = BitmapFactory.decodeResource(resources, R.drawable.sync_button_active)
        if (!isInEditMode) {
            outlineAngle = 0f
            innerImageAngle = 0f

            initGestureDetector()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        paint.isAntiAlias = true
        outlinePaint.isAntiAlias = true

        setImageResource(R.drawable.sync_button_bg)
        fullBitmapSize = context.dpToPx(238f).toInt()

        innerImageBitmap = BitmapFactory.decodeResource(resources, innerImageResId)

        outLineBitmap = BitmapFactory.decodeResource(resources, R.drawable.sync_button_active)
        if (!isInEditMode) {
            outlineAngle = 0f
            innerImageAngle = 0f

            initGestureDetector()
        }
    }

    private fun initGestureDetector() {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

            // Returning true on the down event keeps the rest of the gesture coming to the
            // detector, so taps can be recognised.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {

                syncButtonTapListener?.onDoubleTap()
                return true
            }

            // A single tap is reported only after the double-tap timeout, so a double tap never
            // also fires onSingleTap.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                syncButtonTapListener?.onSingleTap()
                return true
            }
        })
    }

    /**
     * Each frame moves the angles and invalidates again, so the spin is driven by onDraw alone.
     */
    override fun onDraw(canvas: Canvas) {
        val x = backgroundDrawingRect.centerX()
        val y = backgroundDrawingRect.centerY()

        if (isInEditMode) {
            super.onDraw(canvas)
            canvas.drawBitmap(innerImageBitmap!!, null, innerImageDrawingRect, paint)
            canvas.drawBitmap(outLineBitmap!!, null, backgroundDrawingRect, paint)
            return
        }
        super.onDraw(canvas)

        canvas.save()

            // Rotating about the background centre keeps the outline turning in place.
            canvas.rotate(outlineAngle, x.toFloat(), y.toFloat())
            canvas.drawBitmap(outLineBitmap!!, null, backgroundDrawingRect, outlinePaint)
        canvas.restore()

        // The inner image is null after removeInnerAnimationAndViews and is then skipped.
        if (innerImageBitmap != null) {
            //draw inner circle:
            canvas.save()
                canvas.rotate(innerImageAngle, x.toFloat(), y.toFloat())
                canvas.drawBitmap(innerImageBitmap!!, null, innerImageDrawingRect, paint)
            canvas.restore()
        }



        // Stopping fades the outline by 5 alpha per frame, about 51 frames from 255. The step
        // shrinks with alpha: at alpha 128 the outline moves 5 * 128 / 255, about 2.5 degrees.
        if (!isAnimating) {
            if (outlinePaint.alpha > 0) {
                if (isAttachedToWindow) {
                    outlinePaint.alpha = max(0, outlinePaint.alpha - 5)
                    if (isAnimatingClockWise) {
                        outlineAngle += outlineRotationSpeed * outlinePaint.alpha / 255

                        innerImageAngle += innerImageRotationSpeed * outlinePaint.alpha / 255
                    } else {
                        outlineAngle -= outlineRotationSpeed * outlinePaint.alpha / 255
                        innerImageAngle -= innerImageRotationSpeed * outlinePaint.alpha / 255
                    }
                    invalidate()
                }else{
                    // Once detached, the fade ends at once instead of waiting for frames that will
                    // not come.
                    outlinePaint.alpha = 0
                }
            }
        } else {
            // Starting fades the outline in by 5 alpha per frame while it turns at full speed.
            outlinePaint.alpha = min(outlinePaint.alpha + 5, 255)
            if (isAnimatingClockWise) {
                outlineAngle += outlineRotationSpeed
                innerImageAngle += innerImageRotationSpeed
            } else {
                outlineAngle -= outlineRotationSpeed
                innerImageAngle -= innerImageRotationSpeed
            }
            if (isAttachedToWindow)
                invalidate()
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Example: w=300, h=200 with a 238px cap gives size 200, centred in the view.
        val size = min(this.fullBitmapSize, min(h, w))

        val centerX = w / 2
        val centerY = h / 2

        backgroundDrawingRect.left = centerX - size / 2
        backgroundDrawingRect.right = centerX + size / 2
        backgroundDrawingRect.top = centerY - size / 2
        backgroundDrawingRect.bottom = centerY + size / 2

        innerImageBitmap?.let { innerImageBitmap ->
            val necessarySideXDiff = Math.min(innerImageBitmap.width, innerImageBitmap.height)
            // The inner image is scaled by the same ratio as the background. With size 200, cap
            // 238 and a 119px shorter side: 200 * 119 / 238 / 2 = 50, a 100px square.
            val deltaX = size * necessarySideXDiff / fullBitmapSize / 2

            innerImageDrawingRect.left = centerX - deltaX
            innerImageDrawingRect.right = centerX + deltaX
            innerImageDrawingRect.top = centerY - deltaX
            innerImageDrawingRect.bottom = centerY + deltaX
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector!!.onTouchEvent(event)
    }


    /**
     * After recycling, the bitmap is dropped so onDraw skips it until restoreAnimationAndViews.
     */
    fun removeInnerAnimationAndViews() {
        innerImageBitmap?.recycle()
        innerImageBitmap = null
    }

    fun restoreAnimationAndViews() {
        if (innerImageBitmap == null) {
            innerImageBitmap = BitmapFactory.decodeResource(resources, innerImageResId)
            onSizeChanged(width, height, width, height)
            invalidate()
        }

    }

    fun setAnimateInClockWiseDirection(isClockWise: Boolean) {
        this.isAnimatingClockWise = isClockWise
    }

    fun setInnerImage(@DrawableRes innerImageResId: Int) {
        if (this.innerImageResId == innerImageResId)
            return

        this.innerImageResId = innerImageResId
        // While the image is removed, only the id changes; the new image is decoded later by
        // restoreAnimationAndViews.
        if (innerImageBitmap != null) {
            innerImageBitmap = BitmapFactory.decodeResource(resources, innerImageResId)
            invalidate()
        }
    }

    fun startAnimation() {
        isAnimating = true
            invalidate()
    }

    /**
     * With animate=false the outline vanishes at once; otherwise onDraw fades it out and slows the
     * spin.
     */
    fun stopAnimation(animate: Boolean) {
        isAnimating = false

        if (!animate) {
            outlinePaint.alpha = 0
        }
    }


    interface SyncButtonTapListener {
        fun onSingleTap()

        fun onDoubleTap()
    }

}
