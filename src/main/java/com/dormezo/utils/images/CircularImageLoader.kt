package com.dormezo.utils.images

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.ui.CircularContactView

/**
 * Loads contact photos into a [CircularViewHolder]: shows the initials (or a placeholder icon) on a
 * color picked from the contact, then replaces it with the photo once it is loaded in the background.
 */
class CircularImageLoader {

    /**
     * Cancels the holder's previous task, shows the placeholder and starts loading the photo. A
     * result is shown only if the holder was not bound to another load meanwhile.
     */
    @JvmOverloads
    fun load(
        contactImagesManager: ContactImagesManager,
        asyncTaskManager: AsyncTaskManager,
        phoneNumber: String?,
        contactKey: String?,
        thumbnailPath: String?,
        contactName: String?,
        size: Int,
        holder: CircularViewHolder,
        @DrawableRes placeholderResId: Int = DEFAULT_IMAGE_PLACEHOLDER
    ) {
        holder.updateTask?.cancel(true)
        holder.updateTask = null
        holder.cachedBitmap = null

        setLoadingImageAndText(phoneNumber, contactKey, thumbnailPath, contactName, holder,
            getBackgroundColorToUse(phoneNumber, contactKey, thumbnailPath, contactName), Color.WHITE, placeholderResId)

        if (contactKey.isNullOrEmpty() && thumbnailPath.isNullOrEmpty()) {
            return
        }

        val task = object : AsyncTaskEx<Void, Void, Bitmap?>() {
            override fun doInBackground(vararg params: Void): Bitmap? =
                loadImage(true, true, true, contactImagesManager, contactKey, thumbnailPath, size)

            override fun onPostExecute(result: Bitmap?) {
                if (holder.updateTask !== this) {
                    return
                }
                holder.updateTask = null
                if (result != null && !isCancelled) {
                    holder.cachedBitmap = result
                    holder.circularContactView.setImageBitmap(result)
                }
            }
        }
        holder.updateTask = task
        asyncTaskManager.submit(task)
    }

    abstract class CircularViewHolder(itemView: View, circularContactView: CircularContactView) : RecyclerView.ViewHolder(itemView) {
        @JvmField
        val circularContactView: CircularContactView = circularContactView

        /** The load running for this holder, if any. */
        @JvmField
        var updateTask: AsyncTaskEx<*, *, *>? = null

        /** The photo last loaded into this holder, or null while a placeholder is shown. */
        @JvmField
        var cachedBitmap: Bitmap? = null

        fun getCircularContactView(): CircularContactView = circularContactView

        fun getCachedBitmap(): Bitmap? = cachedBitmap
    }

    /**
     * A holder whose photo flips to a selection mark ([selectionView] holding [selectionVView])
     * when selected. [unselectedView] is what the selection mark replaces; the photo by default.
     */
    abstract class SpinningCheckableCircularViewHolder @JvmOverloads constructor(
        itemView: View,
        circularContactView: CircularContactView,
        @JvmField val selectionView: View,
        @JvmField val selectionVView: View,
        unselectedView: View? = null
    ) : CircularViewHolder(itemView, circularContactView) {
        @JvmField
        val unselectedView: View = unselectedView ?: circularContactView

        var isSelected: Boolean = false
            private set

        fun setSelected(selected: Boolean, animate: Boolean) {
            val changed = selected != isSelected
            isSelected = selected
            val shown = if (selected) selectionView else unselectedView
            val hidden = if (selected) unselectedView else selectionView
            shown.animate().cancel()
            hidden.animate().cancel()
            if (!animate || !changed) {
                hidden.rotationY = 0f
                shown.rotationY = 0f
                hidden.visibility = View.INVISIBLE
                shown.visibility = View.VISIBLE
                selectionVView.visibility = if (selected) View.VISIBLE else View.INVISIBLE
                return
            }
            // First half turns the current view edge-on, second half turns the other one in.
            hidden.rotationY = 0f
            hidden.animate().rotationY(90f).setDuration(SPIN_HALF_DURATION_MS).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    hidden.animate().setListener(null)
                    hidden.visibility = View.INVISIBLE
                    hidden.rotationY = 0f
                    selectionVView.visibility = if (selected) View.VISIBLE else View.INVISIBLE
                    shown.rotationY = -90f
                    shown.visibility = View.VISIBLE
                    shown.animate().rotationY(0f).setDuration(SPIN_HALF_DURATION_MS).setListener(null).start()
                }
            }).start()
        }
    }

    companion object {
        @JvmField
        @DrawableRes
        val DEFAULT_IMAGE_PLACEHOLDER: Int = R.drawable.ic_identity_white

        private const val SPIN_HALF_DURATION_MS = 120L

        private val BACKGROUND_COLORS = intArrayOf(
            -0xeebe9c, -0xe09966, -0xd57c3b, -0xd46d23, -0xe86609, -0xc63f07,
            -0x43ccc7, -0x5fbfb1, -0x8bc38e, -0x11c9b3, -0x7c5a3c, -0x3ab8d7
        )

        /**
         * A color kept stable per contact: picked from the first of contact key, phone number,
         * picture reference and name that is not empty.
         */
        @JvmStatic
        @ColorInt
        fun getBackgroundColorToUse(phoneNumber: String?, contactKey: String?, thumbnail: String?, name: String?): Int {
            val seed = listOf(contactKey, phoneNumber, thumbnail, name).firstOrNull { !it.isNullOrEmpty() }
                ?: return BACKGROUND_COLORS[0]
            return BACKGROUND_COLORS[Math.floorMod(seed.hashCode(), BACKGROUND_COLORS.size)]
        }

        /**
         * Shows the name's initials on [backgroundColor], or the placeholder icon when the name has
         * no letter or digit to show.
         */
        @JvmStatic
        @JvmOverloads
        fun setLoadingImageAndText(
            phoneNumber: String?,
            contactKey: String?,
            thumbnail: String?,
            name: String?,
            holder: CircularViewHolder,
            @ColorInt backgroundColor: Int,
            @ColorInt textColor: Int,
            @DrawableRes placeholderResId: Int = DEFAULT_IMAGE_PLACEHOLDER
        ) {
            val view = holder.circularContactView
            val initials = getInitials(name)
            if (initials.isEmpty()) {
                view.setImageResource(placeholderResId, backgroundColor)
            } else {
                view.setTextAndBackgroundColor(initials, backgroundColor)
                view.setTextColor(textColor)
            }
        }

        /** First letters of the first and last words, e.g. "John Ronald Smith" gives "JS". */
        private fun getInitials(name: String?): String {
            val words = name?.trim()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() && it[0].isLetterOrDigit() }
            if (words.isNullOrEmpty()) {
                return ""
            }
            val first = words.first().substring(0, Character.charCount(words.first().codePointAt(0)))
            if (words.size == 1) {
                return first
            }
            val last = words.last().substring(0, Character.charCount(words.last().codePointAt(0)))
            return first + last
        }

        /**
         * Loads a contact's photo through [contactImagesManager], at [size] pixels square. Blocks:
         * call it off the main thread.
         */
        @JvmStatic
        fun loadImage(
            useCache: Boolean,
            downloadIfNeeded: Boolean,
            loadFromContacts: Boolean,
            contactImagesManager: ContactImagesManager,
            contactKey: String?,
            reference: String?,
            size: Int
        ): Bitmap? = contactImagesManager.getProfileImage(
            contactKey, reference, useCache, downloadIfNeeded, false, loadFromContacts, size, size, false, false
        )
    }
}
