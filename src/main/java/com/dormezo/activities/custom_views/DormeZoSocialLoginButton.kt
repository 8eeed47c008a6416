/*
 * Shows a clickable social-network sign-in tile built from an inflated layout with a network logo,
 * a round avatar and a status icon. Every constructor runs the same setup and ends in the
 * logged-out state. setIsLoggedIn clears any avatar, so call setAvatar after it for the picture to
 * stay.
 */
package com.dormezo.activities.custom_views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import app.ui.binding.SocialLoginButtonBinding
import com.dormezo.syncmeapp.R

class DormeZoSocialLoginButton : LinearLayout {
    /**
     * Null until the constructors' first setIsLoggedIn call, so that call always applies its
     * branch, even for false.
     */
    private var isLoggedIn: Boolean? = null
    private val binding: SocialLoginButtonBinding

    constructor(context: Context) : super(context) {
        this.isClickable = true
        // Inflated without attaching and then added as the only child, so the layout root sits
        // inside this LinearLayout.
        this.binding = SocialLoginButtonBinding.inflate(LayoutInflater.from(context), this, false)
        addView(binding.root)
        binding.avatarImageView.setOval(true)
        setIsLoggedIn(false)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.isClickable = true
        this.binding = SocialLoginButtonBinding.inflate(LayoutInflater.from(context), this, false)
        addView(binding.root)
        binding.avatarImageView.setOval(true)
        setIsLoggedIn(false)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.isClickable = true
        this.binding = SocialLoginButtonBinding.inflate(LayoutInflater.from(context), this, false)
        addView(binding.root)
        binding.avatarImageView.setOval(true)
        setIsLoggedIn(false)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        this.isClickable = true
        this.binding = SocialLoginButtonBinding.inflate(LayoutInflater.from(context), this, false)
        addView(binding.root)
        binding.avatarImageView.setOval(true)
        setIsLoggedIn(false)
    }

    /**
     * A non-null bitmap hides the status icon. Passing null shows the status icon again and blanks
     * the avatar. The optional fade-in starts before the image is swapped.
     */
    fun setAvatar(bitmap: Bitmap?, enableAnimation: Boolean) {
        if (enableAnimation) {
            binding.avatarImageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in))
        }

        val hasAvatar = bitmap != null
        binding.statusImageView.visibility = if (hasAvatar) View.GONE else View.VISIBLE
        binding.avatarImageView.setImageBitmap(bitmap)
    }

    fun setIsLoggedIn(isLoggedIn: Boolean): Boolean {
        // Returns false without touching the views when the state is unchanged. The constructors
        // have already consumed the null state, so setIsLoggedIn(false) on a fresh button returns
        // false, while setIsLoggedIn(true) returns true.
        if (this.isLoggedIn != null && this.isLoggedIn == isLoggedIn) return false
        this.isLoggedIn = isLoggedIn
        // Both branches show the status icon and clear the avatar; only the drawable differs.
        if (isLoggedIn) {
            binding.statusImageView.visibility = View.VISIBLE
            binding.statusImageView.setImageResource(R.drawable.signed_in_social)
            binding.avatarImageView.setImageBitmap(null)
        } else {
            binding.statusImageView.visibility = View.VISIBLE
            binding.statusImageView.setImageResource(R.drawable.add_social)
            binding.avatarImageView.setImageBitmap(null)
        }

        return true
    }

    fun setLogo(@DrawableRes logoResId: Int) {
        binding.networkLogoImageView.setImageResource(logoResId)
    }
}
