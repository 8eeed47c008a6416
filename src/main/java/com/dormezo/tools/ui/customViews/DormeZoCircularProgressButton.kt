package com.dormezo.tools.ui.customViews

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

/** The app's action button of the forms (e.g. the code screen's "try again"). */
class DormeZoCircularProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr)
