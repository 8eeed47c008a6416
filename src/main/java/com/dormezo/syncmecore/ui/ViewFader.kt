package com.dormezo.syncmecore.ui

import android.animation.ObjectAnimator
import android.view.View
import app.util.KeyboardUtils

object ViewFader {

  fun fadeIn(view: View, duration: Int = 600) {
    // Alpha always restarts from 0, even if the view was already visible.
    view.visibility = View.VISIBLE
    ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(duration.toLong()).start()
  }

  /** Fades alpha to 0; visibility is left as it is. */
  fun fadeOut(view: View, duration: Int = 600) {
    ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 0f).setDuration(duration.toLong()).start()
  }

  fun fadeOutAndHide(view: View, endVisibility: Int) {
    fadeOutWithDuration(view, 600, endVisibility)
  }

  fun fadeOutWithDuration(view: View, duration: Int, endVisibility: Int) {
    // Made visible first so a hidden view still shows the fade; endVisibility is applied only when
    // the animation ends.
    view.visibility = View.VISIBLE

    ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(duration.toLong()).apply {
      KeyboardUtils.runOnAnimationEnd(this) {
        applyVisibility(view, endVisibility)
      }
    }.start()
  }

  /**
   * Apply visibility on the view
   *
   * @param view The view to apply on
   * @param visibility Must be one of {@link View#VISIBLE}, {@link View#INVISIBLE}, {@link View#GONE}
   */
  private fun applyVisibility(view: View, visibility: Int) {
    view.visibility = visibility
  }
}
