package com.dormezo.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Shrinks its text to fit the measured area, searching sizes between minTextSize and the requested
 * textSize.
 */
public class AutoResizeEditText extends AppCompatEditText {

    /**
     * Interface for determining whether the suggested size fits.
     */
    private interface SizeTester {
        /**
         * @param suggestedSize Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer
         *         < 0 if  when proposed |size| is too small,
         *         0   if when proposed |size| is just right
         *         > 0 if when proposed |size| is too big
         */
        int onTestSize(int suggestedSize, RectF availableSpace);
    }

    private final RectF availableArea = new RectF();
    private TextPaint textPaint;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private int maxLines;
    private boolean initialized = false;
    /**
     * Tests whether a text size fits the available space.
     */
    private final SizeTester sizeTester;
    private int availableWidth;
    private float minTextSize;
    private float textSize;

    public AutoResizeEditText(Context context) {
        this(context, null, 0);
    }

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context the context used in order to get the display metrics
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @param defStyle
     *        An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     */
    public AutoResizeEditText(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default lower bound of 12sp in pixels, e.g. 24px at density 2.0.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        textSize = getTextSize();
        textPaint = new TextPaint(getPaint());

        // maxLines has no initializer, so it is 0 unless an overridden line setter ran during the
        // superclass constructor; -1 means no line limit.
        if (maxLines == 0) {
            // no value was assigned during construction
            maxLines = -1;
        }

        sizeTester = new SizeTester() {
            final RectF bounds = new RectF();

            @Override
            public int onTestSize(int suggestedSize, RectF availableSPace) {
                textPaint.setTextSize(suggestedSize);
                final TransformationMethod transformationMethod = getTransformationMethod();

                String text;

                if (transformationMethod != null) {
                    // Measures the transformed text so, for example, all-caps width is what gets
                    // tested.
                    text = transformationMethod.getTransformation(getText(), AutoResizeEditText.this).toString();
                }
                else {
                    text = getText().toString();
                }

                // Single line: no wrapping, height is one line of font spacing and width is the
                // full text width.
                boolean singleLineMode = getMaxLines() == 1;
                if (singleLineMode) {
                    bounds.bottom = textPaint.getFontSpacing();
                    bounds.right = textPaint.measureText(text);
                }
                else {
                    // Wraps at availableWidth, which autoFit sets before searching.
                    final StaticLayout layout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                            lineSpacingMultiplier, lineSpacingExtra, true);
                    // return early if we have more lines
                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    }
                    bounds.bottom = layout.getHeight();
                    // Width is the widest wrapped line, truncated to whole pixels.
                    int maxWidth = -1;
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        if (maxWidth < layout.getLineRight(i) - layout.getLineLeft(i)) {
                            maxWidth = (int)layout.getLineRight(i) - (int)layout.getLineLeft(i);
                        }
                    }

                    bounds.right = maxWidth;
                }

                // Keeps bounds anchored at the origin, like availableArea, so contains() compares
                // sizes only.
                bounds.offsetTo(0, 0);

                if (availableSPace.contains(bounds)) {
                    return -1;
                }
                return 1;
            }
        };
        // Set last: autoFit calls triggered by the superclass constructor return early while
        // sizeTester is still null.
        initialized = true;
    }

    /**
     * Adjust text size to fit within the text box.
     */
    private void autoFit() {
        // Do not resize before initialization or if the view has no width.
        if (!initialized) {
            return;
        }
        // Truncates the minimum, e.g. 24.5px becomes 24.
        final int targetTextSize = (int)minTextSize;
        final int heightLimit =
                getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();

        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Width is 0 before the first measure; fitting then waits for onSizeChanged.
        if (availableWidth <= 0) {
            return;
        }
        // A fresh copy picks up typeface and other paint changes made since construction.
        textPaint = new TextPaint(getPaint());
        availableArea.right = availableWidth;
        availableArea.bottom = heightLimit;

        applyTextSize(targetTextSize);
    }

    /**
     * Use a binary search to efficiently find the largest text size that will fit within the bounds
     *
     * @param start search range start
     * @param end   search range end
     * @param sizeTester callback to determine if text size fits
     * @param availableSpace space to fit the text in
     * @return the text size that fits
     */
    private int binarySearchTextSize(int start, final int end, final SizeTester sizeTester,
            final RectF availableSpace) {
        int lastBest = start;
        int low = start;
        int high = end;
        int mid = 0;
        while (low <= high) {
            // Unsigned shift keeps the midpoint correct even if low + high overflows int.
            mid = (low + high) >>> 1;
            final int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = low;
                low = mid + 1;
            }
            else if (midValCmp > 0) {
                high = mid - 1;
                lastBest = Math.max(high, start);
            }
            else {
                return mid;
            }
        }
        // make sure to return last best
        // this is what should always be returned
        return lastBest;
    }

    private void applyTextSize(final int targetTextSize) {
        // Upper bound is the requested size truncated to whole pixels.
        int size = binarySearchTextSize(targetTextSize, (int) textSize, sizeTester, availableArea);
        // Calls super so the overridden setTextSize does not overwrite textSize with the fitted
        // size, which would stop later fits from growing back.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            autoFit();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before,
            final int after) {
        super.onTextChanged(text, start, before, after);
        autoFit();
    }

    @Override
    public void setAllCaps(final boolean allCaps) {
        super.setAllCaps(allCaps);
        autoFit();
    }

    @Override
    public void setLines(final int lines) {
        super.setLines(lines);
        maxLines = lines;
        autoFit();
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        autoFit();
    }

    public void setMinTextSize(final float minTextSize) {
        this.minTextSize = minTextSize;
        autoFit();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        autoFit();
    }

    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);

        if (singleLine) {
            maxLines = 1;
        }
        else {
            maxLines = -1;
        }
        autoFit();
    }

    @Override
    public void setTextSize(float size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        autoFit();
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        final Context c = getContext();
        Resources r;

        // Falls back to system metrics when there is no context.
        if (c == null) {
            r = Resources.getSystem();
        }
        else {
            r = c.getResources();
        }
        textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        autoFit();
    }

    @Override
    public void setTypeface(final Typeface tf) {
        super.setTypeface(tf);
        autoFit();
    }

}
