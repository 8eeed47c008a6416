package util

import android.content.Context
import android.view.MenuItem
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import app.util.setIconWithAttrTint

object MenuUtils {
    /** Sets the item's icon tinted with the theme color of [colorAttr]; returns the item. */
    @JvmStatic
    fun setIconWithAttrTint(item: MenuItem, context: Context, @DrawableRes drawableResId: Int, @AttrRes colorAttr: Int): MenuItem =
        item.setIconWithAttrTint(context, drawableResId, colorAttr)
}
