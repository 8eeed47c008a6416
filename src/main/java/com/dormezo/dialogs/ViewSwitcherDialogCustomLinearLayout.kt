/*
 * A vertical layout that holds a ViewSwitcher, moving between a profile card and a rich dialog
 * with title, content and positive/negative buttons. Each constructor gives it the rounded
 * background, match-parent width and wrap-content height, inflates the binding into itself and
 * sets the slide animations. setData fills both views from a Bundle and images, stores the click
 * listener and registers this view as the click handler of the four buttons. Until setData runs,
 * no button has a handler. onClick then forwards each button to the matching listener method.
 * switchView moves forward to the rich dialog.
 */
package com.dormezo.dialogs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import app.ui.binding.BounceDialogBinding
import com.dormezo.syncmeapp.R
import app.display.displayChildView
import drawables.BitmapDrawableWrapper
import app.util.resolveThemeColor
import app.util.setDrawablesRelativeRes

/**
 * Content of a custom bounce dialog: a view switcher between the profile info view and a rich dialog view.
 */
class ViewSwitcherDialogCustomLinearLayout : LinearLayout, View.OnClickListener, CustomBounceDialog.DialogCallback {
    /**
     * This is null until setData runs, and onClick ignores clicks while it is null.
     */
    private var clickListener: ViewSwitcherDialogClickListener? = null
    private val binding: BounceDialogBinding

    companion object TransitionNames

    /**
     * The dialog-created callback is deliberately a no-op here.
     */
    override fun onDialogCreated(bounceDialog: CustomBounceDialog) {}

    /**
     * All three constructors repeat the same setup, so any change to it must be made in each of
     * them.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.drawable.dialog_rounded_corners)
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        // Inflating with this as parent attaches the layout's views directly to this layout.
        binding = BounceDialogBinding.inflate(LayoutInflater.from(context), this)

        // The view being shown slides in from the right and the previous one slides out to the
        // left.
        binding.viewSwitcher.setInAnimation(context, R.anim.slide_in_from_right)
        binding.viewSwitcher.setOutAnimation(context, R.anim.slide_out_to_left)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.drawable.dialog_rounded_corners)
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        binding = BounceDialogBinding.inflate(LayoutInflater.from(context), this)

        binding.viewSwitcher.setInAnimation(context, R.anim.slide_in_from_right)
        binding.viewSwitcher.setOutAnimation(context, R.anim.slide_out_to_left)
    }

    constructor(context: Context) : super(context) {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.drawable.dialog_rounded_corners)
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        binding = BounceDialogBinding.inflate(LayoutInflater.from(context), this)

        binding.viewSwitcher.setInAnimation(context, R.anim.slide_in_from_right)
        binding.viewSwitcher.setOutAnimation(context, R.anim.slide_out_to_left)
    }

    /**
     * Always targets the rich dialog root. No method in this class switches back to the profile
     * card.
     */
    fun switchView(animate: Boolean = true) {
        binding.viewSwitcher.displayChildView(binding.richDialog.root, animate)
    }

    /** Disabled: the wrong-profile button, which leads to the rich dialog, is hidden. */
    fun setViewSwitchingEnabled(enabled: Boolean) {
        // GONE also removes the button from layout, not only from view.
        binding.actionButtons.wrongProfileButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun onClick(view: View) {
        val clickListener = clickListener ?: return

        // Matching is by view instance. Clicks from any other view fall through and do nothing.
        when (view) {
            binding.actionButtons.viewProfileButton -> clickListener.onViewProfileClick(view)
            binding.actionButtons.wrongProfileButton -> clickListener.onWrongProfileClick(view)
            binding.richDialog.positiveButton -> clickListener.onPositiveClick(view)
            binding.richDialog.negativeButton -> clickListener.onNegativeClick(view)
        }
    }

    fun setData(data: Bundle, cachedImage: Bitmap?, blurredThumbBitmap: Bitmap?, viewSwitcherDialogClickListener: ViewSwitcherDialogClickListener) {
        clickListener = viewSwitcherDialogClickListener

        // Without a blurred thumbnail, the frame shows the theme's primary color and its
        // foreground is removed. With one, the foreground is left as it is.
        if (blurredThumbBitmap == null) {
            binding.profileDialog.blurImage.setImageDrawable(ColorDrawable(context.resolveThemeColor(androidx.appcompat.R.attr.colorPrimary)))
            binding.profileDialog.blurImageFrame.foreground = null
        } else {
            binding.profileDialog.blurImage.setImageBitmap(blurredThumbBitmap)
        }

        // LayerDrawable draws its array in order, first layer at the bottom. A cached photo sits
        // under the stroke and is stretched with FIT_XY. Otherwise the white identity icon is
        // drawn over the stroke with CENTER_INSIDE.
        if (cachedImage != null) {
            binding.profileDialog.imagePerson.scaleType = ImageView.ScaleType.FIT_XY
            binding.profileDialog.imagePerson.setImageDrawable(LayerDrawable(arrayOf(BitmapDrawableWrapper(cachedImage), AppCompatResources.getDrawable(context, R.drawable.caller_photo_stroke))))
        } else {
            binding.profileDialog.imagePerson.scaleType = ImageView.ScaleType.CENTER_INSIDE
            binding.profileDialog.imagePerson.setImageDrawable(LayerDrawable(arrayOf(AppCompatResources.getDrawable(context, R.drawable.caller_photo_stroke), AppCompatResources.getDrawable(context, R.drawable.ic_identity_white))))
        }

        // These keys are read from the Bundle as is. A missing int key yields 0 and a missing
        // string key yields null.
        binding.profileDialog.socialNetwork.setImageResource(data.getInt("param_network_logo"))
        binding.profileDialog.personName.text = data.getString("param_person_name")
        binding.actionButtons.wrongProfileButton.text = data.getString("param_wrong_profile_or_logout")

        binding.richDialog.titleTextView.text = data.getString("param_title")
        binding.richDialog.contentTextView.text = data.getString("param_content")
        binding.richDialog.positiveButton.text = data.getString("param_positive_button_text")
        binding.richDialog.negativeButton.text = data.getString("param_negative_button_text")

        // The icon from the positive-button key is placed on the view-profile button, not on the
        // rich dialog's positive button.
        binding.actionButtons.viewProfileButton.setDrawablesRelativeRes(data.getInt("param_positive_button_icon"))

        // The same handler serves all four buttons, and onClick tells them apart.
        binding.actionButtons.viewProfileButton.setOnClickListener(this)
        binding.actionButtons.wrongProfileButton.setOnClickListener(this)
        binding.richDialog.positiveButton.setOnClickListener(this)
        binding.richDialog.negativeButton.setOnClickListener(this)
    }

    /**
     * The owner implements this interface to receive the four button clicks forwarded by onClick.
     */
    interface ViewSwitcherDialogClickListener {
        fun onViewProfileClick(view: View)
        fun onWrongProfileClick(view: View)
        fun onPositiveClick(view: View)
        fun onNegativeClick(view: View)
    }
}
