/*
 * Exposes DormeZoCheckableLinearLayout under this class name, passing each of the three standard
 * view constructors straight to it, so layouts can refer to it by this name.
 */
package com.dormezo.activities.custom_views;

import android.content.Context;
import android.util.AttributeSet;

/** The checkable LinearLayout under the name the layouts use. */
public class CheckableLinearLayout extends DormeZoCheckableLinearLayout {
    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
