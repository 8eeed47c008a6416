/*
 * Extension helpers that show or add a DialogFragment through an activity's manager, a fragment's
 * child manager or a given FragmentManager.
 */
package com.dormezo.syncmecore.ui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

infix fun DialogFragment.showInActivity(activity: FragmentActivity) {
  showWithFragmentManager(activity.supportFragmentManager)
}

fun DialogFragment.showWithFragmentManager(fragmentManager: FragmentManager) {
  // The tag passed is null, so findFragmentByTag cannot locate this dialog.
  show(fragmentManager, null)
}

/**
 * commitAllowingStateLoss lets the add go ahead even after state is saved, but the fragment may be
 * lost on restore. The expression always yields true.
 */
fun DialogFragment.addToChildFragmentManager(fragment: Fragment, tag: String? = null) =
  fragment.childFragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss().let { true }

fun DialogFragment.addToActivity(activity: FragmentActivity, tag: String? = null) =
  activity.supportFragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss().let { true }

fun DialogFragment.addToFragmentManager(fragmentManager: FragmentManager, tag: String? = null) =
  fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss().let { true }
