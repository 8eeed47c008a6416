/*
 * Builds an on-screen phone dial pad as a vertical LinearLayout of four rows of three keys: 1 to
 * 9, then *, 0 and #. Each key writes its label into editTextToPutCharactersInto, replacing the
 * current selection if there is one. The 0 key also enters + on a long press. All three
 * constructors funnel into init, which creates the keys in order and then slices that list into
 * rows.
 */
package com.dormezo.activities.search

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import app.ui.binding.ActivitySearchGridTextButtonBinding
import app.ui.binding.GridTwoTextButtonBinding
import app.util.KeyboardUtils
import app.util.resolveThemeColor
import com.dormezo.syncmeapp.R

class QueryKeyboard : LinearLayout {

    /**
     * Target of every key press. It can be set or changed at any time, and while it is null the
     * keys do nothing.
     */
    var editTextToPutCharactersInto : EditText? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        orientation = VERTICAL
        // Clipping is turned off here and in each row, so key views may draw beyond their bounds.
        clipChildren = false
        clipToPadding = false

        val digitsToShowAlphabetsUnderThem = (1..9).map { it.toString() }
        // Keys are collected in reading order so the row loop below can pick them by index.
        val allKeys = mutableListOf<View>()

        //setup 1 to 9 numeric keys
        digitsToShowAlphabetsUnderThem.forEach { digit ->
            val digitView = createDigitKey(digit).root
            allKeys.add(digitView)
        }

        //insert * after 9
        val starDigitView = createDigitKey("*")
        // * and # are drawn in the theme's secondary text color, unlike the digit keys.
        starDigitView.textView.setTextColor(context.resolveThemeColor(android.R.attr.textColorSecondary))
        allKeys.add(starDigitView.root)

        //insert 0 after *
        val zeroDigitView = createWideKey("0", "+").root
        allKeys.add(zeroDigitView)

        //insert # after 0
        val hashDigitView = createDigitKey("#")
        hashDigitView.textView.setTextColor(context.resolveThemeColor(android.R.attr.textColorSecondary))
        allKeys.add(hashDigitView.root)

        // Checked once, before any row is added. If the layout already holds children, each new
        // row goes just before the last of them while keeping row order: with one existing child C
        // the result is R0, R1, R2, R3, C.
        val isAlreadyHasParent = childCount > 0

        //create 4 3-columned rows
        for (i in 0..3) {
            val currentRow = createRow(this.context)
            for (j in 0..2) {
                // Index 3 * i + j walks the list row by row. Row 2, column 1 is index 7, the 8
                // key, and row 3 holds indices 9 to 11: *, 0 and #.
                val digitView = allKeys[3 * i + j]
                // Zero width with weight 1 splits each row into three equal columns.
                currentRow.addView(digitView, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).also { it.weight = 1f })
            }
            if (isAlreadyHasParent) {
                addView(currentRow, (childCount - 1).coerceAtLeast(0))
            } else {
                addView(currentRow)
            }
        }

    }

    /**
     * Inflated through an app-theme wrapper around the context, unlike the wide key, and not
     * attached; the caller adds it to a row.
     */
    private fun createDigitKey(textToShowAndAddUponClick: CharSequence) =
            ActivitySearchGridTextButtonBinding
                    .inflate(LayoutInflater.from(ContextThemeWrapper(context, R.style.AppTheme_Material_NoActionBar)), this, false)
                    .apply {
                        textView.text = textToShowAndAddUponClick
                        root.setOnClickListener {
                            editTextToPutCharactersInto?.let {
                                // A selection is replaced by the label; otherwise KeyboardUtils
                                // inserts it.
                                if (it.hasSelection()) it.text.replace(it.selectionStart, it.selectionEnd, textToShowAndAddUponClick)
                                else KeyboardUtils.insertText(it, textToShowAndAddUponClick)
                            }
                        }
                    }

    private fun createWideKey(textToShowAndAddUponClick: CharSequence, textToShowAndAddUponLongClick: CharSequence) =
            GridTwoTextButtonBinding
                    .inflate(LayoutInflater.from(context), this, false)
                    .apply {
                        textView.text = textToShowAndAddUponClick
                        root.setOnClickListener {
                            editTextToPutCharactersInto?.let {
                                if (it.hasSelection()) it.text.replace(it.selectionStart, it.selectionEnd, textToShowAndAddUponClick)
                                else KeyboardUtils.insertText(it, textToShowAndAddUponClick)
                            }
                        }
                        smallTextView.text = textToShowAndAddUponLongClick
                        // Returning true consumes the long press, so the short-click label is not
                        // inserted as well.
                        root.setOnLongClickListener {
                            editTextToPutCharactersInto?.let {
                                if (it.hasSelection()) it.text.replace(it.selectionStart, it.selectionEnd, textToShowAndAddUponLongClick)
                                else KeyboardUtils.insertText(it, textToShowAndAddUponLongClick)
                            }
                            true
                        }
                    }


    private fun createRow(context: Context) = LinearLayout(context).run {
        clipToPadding = false
        clipChildren = false
        // Zero height with weight 1 gives the four rows equal shares of the keyboard's height.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0).also { it.weight = 1f }
        orientation = HORIZONTAL
        return@run this
    }
}
