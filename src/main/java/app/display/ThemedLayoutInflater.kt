package app.display

import android.content.Context
import android.view.LayoutInflater
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper

/** Inflaters that apply a theme of their own, e.g. for views shown outside an activity. */
object ThemedLayoutInflater {

    @JvmStatic
    fun create(context: Context, @StyleRes themeResId: Int): LayoutInflater =
        LayoutInflater.from(ContextThemeWrapper(context, themeResId))
}
