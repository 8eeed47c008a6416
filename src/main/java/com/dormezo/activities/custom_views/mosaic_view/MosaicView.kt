/*
 * Renders up to four images or text tiles as a single rounded-corner picture. Content goes into an
 * inflated layout of two column containers holding corner cells, which is never added to the view
 * hierarchy. The setters fill those cells, mark the view dirty and invalidate. On the next onDraw,
 * the layout is rendered to a bitmap at this view's measured size and set as this ImageView's
 * drawable, wrapped in RoundedCornersDrawable. Divider drawables, divider mode and a default image
 * come from styled attributes read once in initIfNeeded.
 */
package com.dormezo.activities.custom_views.mosaic_view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatImageView
import app.ui.binding.MosaicViewBinding
import com.dormezo.syncmecore.utils.ViewUtils
import com.dormezo.activities.custom_views.RoundedCornersDrawable
import com.dormezo.syncmeapp.R
import java.util.ArrayList

/**
 * This is a mosaic view.<br></br>
 * Source xml attributes: [R.styleable.MosaicView]
 */
class MosaicView : AppCompatImageView {
    /**
     * Guards initIfNeeded so attribute reading and the default-image setup run only once, even if
     * it is called again.
     */
    private var isInitialize = false

    /**
     * Source layout that is only ever turned into a bitmap, not drawn as a child.
     */
    private val binding: MosaicViewBinding

    private var verticalDividerDrawable: Drawable? = null
    private var horizontalDividerDrawable: Drawable? = null

    /**
     * The amount of rounded corners radius
     */
    private var roundedCornersRadius: Float = 0.toFloat()
    /**
     * Bit mask of SHOW_DIVIDER_OUTER and SHOW_DIVIDER_INNER, translated into LinearLayout flags in
     * setShowDivider.
     */
    private var showDivider: Int = 0

    /**
     * Drawable resource id from mosaicDefaultSrcDrawable; 0 means none was given.
     */
    private var defaultImage: Int = 0

    /**
     * Set whenever cell content or the corner radius changes. onDraw consumes it to rebuild the
     * drawable once per change.
     */
    private var isViewDirty = false
    /**
     * True after a non-empty list reaches setCellsContent, even if its items carry no content.
     * False after a null or empty list. setImageBitmap and setImageResource leave it unchanged.
     */
    var hasAtLeastOneCellContent: Boolean = false
        private set

    constructor(context: Context) : super(context) {
        binding = MosaicViewBinding.inflate(LayoutInflater.from(context))
        initIfNeeded(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = MosaicViewBinding.inflate(LayoutInflater.from(context))
        initIfNeeded(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        binding = MosaicViewBinding.inflate(LayoutInflater.from(context))
        initIfNeeded(context, attrs, defStyleAttr)
    }

    @UiThread
    private fun drawContent() {
        // Does nothing before layout, since there is no size yet to render the layout at.
        if (measuredWidth > 0 && measuredHeight > 0) {
            if (isInEditMode) {
                setImageBitmap(BitmapFactory.decodeResource(resources, android.R.drawable.sym_def_app_icon))
            } else {
                val bmp = ViewUtils.getBitmapFromView(binding.root, measuredWidth, measuredHeight)
                // Uses setImageDrawable rather than the overridden setImageBitmap, which would
                // feed the bitmap back into the cells.
                setImageDrawable(RoundedCornersDrawable(resources, bmp, roundedCornersRadius))
            }
        }
    }

    @UiThread
    private fun resetContent() {
        // Empties the four cells and hides both columns. Callers then reveal only the cells and
        // columns they fill.
        binding.topLeftImageView.setImageBitmap(null)
        binding.topRightImageView.setImageBitmap(null)
        binding.bottomLeftImageView.setImageBitmap(null)
        binding.bottomRightImageView.setImageBitmap(null)

        binding.leftContainer.visibility = View.GONE
        binding.rightContainer.visibility = View.GONE

        isViewDirty = true

        invalidate()
    }

    private fun setHorizontalDividerDrawable(value: Drawable?) {
        horizontalDividerDrawable = value
        // Applied to both column containers, while the vertical divider goes on the root only.
        binding.leftContainer.dividerDrawable = value
        binding.rightContainer.dividerDrawable = value
    }

    private fun setShowDivider(value: Int) {
        showDivider = value
        var dividers = 0

        // For example, a mask of 3 gives MIDDLE, BEGINNING and END; a mask of 2 gives MIDDLE only;
        // 0 hides all dividers. The same flags go to both columns and the root.
        if ((showDivider and SHOW_DIVIDER_INNER) != 0) {
            dividers = dividers or LinearLayout.SHOW_DIVIDER_MIDDLE
        }

        if ((showDivider and SHOW_DIVIDER_OUTER) != 0) {
            dividers = dividers or LinearLayout.SHOW_DIVIDER_BEGINNING
            dividers = dividers or LinearLayout.SHOW_DIVIDER_END
        }

        binding.leftContainer.showDividers = dividers
        binding.rightContainer.showDividers = dividers
        binding.root.showDividers = dividers
    }

    private fun setVerticalDividerDrawable(value: Drawable?) {
        verticalDividerDrawable = value
        binding.root.dividerDrawable = value
    }

    fun initIfNeeded(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (isInitialize) {
            return
        }
        isInitialize = true

        // Each corner cell gets the same text colour with its own background colour.
        binding.topLeftImageView.setTextColors(0xFFFFFFFF.toInt(), -0x1BC9B)
        binding.topRightImageView.setTextColors(0xFFFFFFFF.toInt(), -0xC0360B)
        binding.bottomLeftImageView.setTextColors(0xFFFFFFFF.toInt(), -0x44CD)
        binding.bottomRightImageView.setTextColors(0xFFFFFFFF.toInt(), -0x663400)

        roundedCornersRadius = resources.getDimension(R.dimen.com_dormezo_default_rounded_corners_radius)

        // Attributes fall back to defStyleAttr. The typed array is recycled once all four values
        // are read.
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MosaicView, defStyleAttr, 0)

        setVerticalDividerDrawable(styledAttributes.getDrawable(R.styleable.MosaicView_mosaicVerticalDividerDrawable))
        setHorizontalDividerDrawable(styledAttributes.getDrawable(R.styleable.MosaicView_mosaicHorizontalDividerDrawable))
        setShowDivider(styledAttributes.getInt(R.styleable.MosaicView_mosaicShowDividers, 0))
        defaultImage = styledAttributes.getResourceId(R.styleable.MosaicView_mosaicDefaultSrcDrawable, 0) //default to 0

        styledAttributes.recycle()

        // At runtime the view starts on the default image, or on empty content if there is none.
        // The layout editor gets a stock icon instead.
        if (!isInEditMode) {
            resetToDefaultImageIfPossible()
        } else {
            setImageResource(android.R.drawable.sym_def_app_icon)
        }
    }

    @UiThread
    override fun onDraw(canvas: Canvas) {
        // When dirty, the pass rebuilds the drawable through drawContent and skips super.onDraw.
        // Otherwise the current drawable is drawn as usual. The edit-mode path never uses the
        // cells.
        if (isInEditMode) {
            super.onDraw(canvas)
        } else {
            if (isViewDirty) {
                isViewDirty = false
                drawContent()
            } else {
                super.onDraw(canvas)
            }
        }
    }

    /**
     * Reset view to its default image.
     */
    @UiThread
    fun resetToDefaultImageIfPossible() {
        // A positive id shows that image in the top-left cell through setImageResource; otherwise
        // all cells are cleared. Both paths mark the view dirty.
        if (defaultImage > 0) {
            setImageResource(defaultImage)
        } else {
            resetContent()
        }
    }

    @UiThread
    fun setCellsContent(cellsContent: ArrayList<MosaicCellView.ImageOrText>?) {
        // Empty input clears the dirty flag and renders the default or blank content at once
        // through drawContent. The reset sets the flag again, so the next onDraw renders once
        // more.
        if (cellsContent == null || cellsContent.isEmpty()) {
            hasAtLeastOneCellContent = false
            isViewDirty = false
            resetToDefaultImageIfPossible()
            drawContent()
        } else {
            hasAtLeastOneCellContent = true
            resetContent()

            // Placement by count: 1 uses top-left only, 2 fills the top row, and 3 adds
            // bottom-right. With 4 or more, items 0 to 3 go to top-left, top-right, bottom-right
            // and bottom-left, and items past index 3 are ignored.
            when (cellsContent.size) {
                1 -> {
                    binding.topLeftImageView.setContent(cellsContent[0])
                    binding.topLeftImageView.visibility = View.VISIBLE
                    binding.leftContainer.visibility = View.VISIBLE
                }

                2 -> {
                    binding.topLeftImageView.setContent(cellsContent[0])
                    binding.topRightImageView.setContent(cellsContent[1])

                    binding.topLeftImageView.visibility = View.VISIBLE
                    binding.topRightImageView.visibility = View.VISIBLE

                    binding.leftContainer.visibility = View.VISIBLE
                    binding.rightContainer.visibility = View.VISIBLE
                }

                3 -> {
                    binding.topLeftImageView.setContent(cellsContent[0])
                    binding.topRightImageView.setContent(cellsContent[1])
                    binding.bottomRightImageView.setContent(cellsContent[2])

                    binding.topLeftImageView.visibility = View.VISIBLE
                    binding.topRightImageView.visibility = View.VISIBLE
                    binding.bottomRightImageView.visibility = View.VISIBLE

                    binding.leftContainer.visibility = View.VISIBLE
                    binding.rightContainer.visibility = View.VISIBLE
                }

                else -> {
                    binding.topLeftImageView.setContent(cellsContent[0])
                    binding.topRightImageView.setContent(cellsContent[1])
                    binding.bottomRightImageView.setContent(cellsContent[2])
                    binding.bottomLeftImageView.setContent(cellsContent[3])

                    binding.topLeftImageView.visibility = View.VISIBLE
                    binding.topRightImageView.visibility = View.VISIBLE
                    binding.bottomLeftImageView.visibility = View.VISIBLE
                    binding.bottomRightImageView.visibility = View.VISIBLE

                    binding.leftContainer.visibility = View.VISIBLE
                    binding.rightContainer.visibility = View.VISIBLE
                }
            }

            // Rendering waits for the next onDraw, which rebuilds the drawable from the filled
            // cells.
            isViewDirty = true
            invalidate()
        }
    }

    @UiThread
    override fun setImageBitmap(image: Bitmap?) {
        // Outside edit mode, the bitmap is placed in the top-left cell instead of being shown by
        // ImageView directly, then rendered through the dirty-flag path. Null leaves all cells
        // empty.
        if (isInEditMode) {
            super.setImageBitmap(image)
        } else {
            resetContent()

            if (image != null) {
                binding.topLeftImageView.setImageBitmap(image)
                binding.topLeftImageView.visibility = View.VISIBLE
                binding.leftContainer.visibility = View.VISIBLE
            }
        }
    }

    @UiThread
    override fun setImageResource(@DrawableRes imageResId: Int) {
        if (isInEditMode) {
            super.setImageResource(imageResId)
        } else {
            // Resets first so earlier multi-cell content does not remain beside the single image.
            resetContent()

            binding.topLeftImageView.setImageResource(imageResId)
            binding.topLeftImageView.visibility = View.VISIBLE
            binding.leftContainer.visibility = View.VISIBLE
        }
    }

    @UiThread
    fun setImages(images: ArrayList<Bitmap>?) {
        // Wraps each bitmap as an ImageOrText and delegates, so the same placement rules apply.
        // Null or empty input takes setCellsContent's empty path.
        if (images == null || images.isEmpty()) {
            setCellsContent(null)
        } else {
            val cellsContent = ArrayList<MosaicCellView.ImageOrText>(images.size)
            for (bitmap in images) {
                cellsContent.add(MosaicCellView.ImageOrText(bitmap))
            }

            setCellsContent(cellsContent)
        }
    }

    /**
     * Set the amount of rounded corners radius
     */
    @UiThread
    fun setRoundedCornersRadius(radius: Float) {
        // Only marks the view dirty; the new radius takes effect when onDraw rebuilds the
        // drawable.
        this.roundedCornersRadius = radius

        isViewDirty = true
        invalidate()
    }

    companion object {
        /**
         * Bit flags for mosaicShowDividers. OUTER and INNER can be combined with or.
         */
        const val SHOW_DIVIDER_NONE = 0
        const val SHOW_DIVIDER_OUTER = 1
        const val SHOW_DIVIDER_INNER = 1 shl 1
    }
}
